// Stand-in for Verax NMS's interface of a counter that the host runs on a schedule.
package com.veraxsystems.eNetworkManagementSystem.probing.counter;

import com.veraxsystems.eNetworkManagementSystem.core.dto.DeviceDTO;

import java.util.Map;

public interface CounterProbingModule {
    String probeStatistics(DeviceDTO device, Long managedObjectId, Map<String, Object> params, Integer timeout)
            throws Throwable;
}
