// Stand-in for Verax NMS's device record, which the host passes to counters and sensors; this plug-in reads
// nothing from it.
package com.veraxsystems.eNetworkManagementSystem.core.dto;

public class DeviceDTO {
}
