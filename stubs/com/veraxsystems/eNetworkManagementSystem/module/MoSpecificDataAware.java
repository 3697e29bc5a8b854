// Stand-in for Verax NMS's interface of a plug-in that has its own managed-object fields.
package com.veraxsystems.eNetworkManagementSystem.module;

import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;

import java.util.Collection;

public interface MoSpecificDataAware {
    Collection<ManagedObjectSpecificDataDTO> getMoSpecificData();
}
