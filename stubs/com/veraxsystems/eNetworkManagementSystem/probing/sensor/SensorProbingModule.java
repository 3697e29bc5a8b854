// Stand-in for Verax NMS's interface of a sensor that the host runs on a schedule.
package com.veraxsystems.eNetworkManagementSystem.probing.sensor;

import com.veraxsystems.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.veraxsystems.eNetworkManagementSystem.core.exception.TimeoutException;

import java.util.Map;

public interface SensorProbingModule {
    Float probe(DeviceDTO device, Long parentMoId, Map<String, Object> params, Integer timeout,
            boolean discoveryLauncher, boolean acquireSingleSample) throws TimeoutException;
}
