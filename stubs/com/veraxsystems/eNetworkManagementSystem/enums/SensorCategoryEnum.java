// Stand-in for Verax NMS's sensor categories: the one this plug-in uses.
package com.veraxsystems.eNetworkManagementSystem.enums;

public enum SensorCategoryEnum {
    MODULE_SPECIFIC_SENSORS;

    public String getToken() {
        return name();
    }
}
