// Stand-in for Verax NMS's counter template: what CounterHelper keeps of it.
package com.veraxsystems.eNetworkManagementSystem.core.dto;

import java.util.Map;

public class CounterTemplateDTO {
    private final String name;
    private final String counterType;
    private final Map<String, String> params;
    private final String unit;

    public CounterTemplateDTO(String name, String counterType, Map<String, String> params, String unit) {
        this.name = name;
        this.counterType = counterType;
        this.params = params;
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    /** The name under which the counter that runs this template is registered. */
    public String getCounterType() {
        return counterType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getUnit() {
        return unit;
    }
}
