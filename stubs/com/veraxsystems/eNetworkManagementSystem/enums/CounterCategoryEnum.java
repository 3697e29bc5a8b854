// Stand-in for Verax NMS's counter categories: the one this plug-in uses.
package com.veraxsystems.eNetworkManagementSystem.enums;

public enum CounterCategoryEnum {
    APPLICATION_COUNTERS;

    public String getToken() {
        return name();
    }
}
