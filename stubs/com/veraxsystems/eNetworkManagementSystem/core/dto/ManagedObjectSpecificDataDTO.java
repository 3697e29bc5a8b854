// Stand-in for Verax NMS's record of one plug-in field of a managed object.
package com.veraxsystems.eNetworkManagementSystem.core.dto;

public class ManagedObjectSpecificDataDTO {
    private int dataOrder;
    private String name;
    private String code;
    private String value;
    private boolean displayAsPassword;
    private String config;
    private String type;

    public int getDataOrder() {
        return dataOrder;
    }

    public void setDataOrder(int dataOrder) {
        this.dataOrder = dataOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDisplayAsPassword(boolean displayAsPassword) {
        this.displayAsPassword = displayAsPassword;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setType(String type) {
        this.type = type;
    }
}
