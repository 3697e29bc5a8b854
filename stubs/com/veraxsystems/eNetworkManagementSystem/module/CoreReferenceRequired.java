// Stand-in for Verax NMS's interface of a module to which the host hands its core reference.
package com.veraxsystems.eNetworkManagementSystem.module;

public interface CoreReferenceRequired {
    void setCoreReference(ICoreModule coreReference);
}
