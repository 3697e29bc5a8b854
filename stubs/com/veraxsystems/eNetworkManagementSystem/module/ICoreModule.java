// Stand-in for Verax NMS's core interface, which the host hands to the plug-in.
package com.veraxsystems.eNetworkManagementSystem.module;

import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;

import java.util.Collection;

public interface ICoreModule {
    /** The fields of getMoSpecificData() as set for one managed object. */
    Collection<ManagedObjectSpecificDataDTO> getManagedApplicationSpecificParameters(Long moId);
}
