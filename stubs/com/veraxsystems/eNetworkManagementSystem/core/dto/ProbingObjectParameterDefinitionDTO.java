// Stand-in for Verax NMS's description of one parameter of a counter or sensor.
package com.veraxsystems.eNetworkManagementSystem.core.dto;

public class ProbingObjectParameterDefinitionDTO {
    private final String name;
    private final String type;
    private final String defaultValue;
    private final boolean required;

    public ProbingObjectParameterDefinitionDTO(String name, String type, String defaultValue, boolean required) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
