// Stand-in for Verax NMS's managed-object record.
package com.veraxsystems.eNetworkManagementSystem.core.dto;

public class ManagedObjectDTO {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
