// Stand-in for Verax NMS's interface of a monitoring plug-in: what the host calls on it.
package com.veraxsystems.eNetworkManagementSystem.module;

import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;

import java.util.Collection;

public interface IPluginApplication {
    String getDeviceClass();

    String getDeviceType();

    String getJarFile();

    IPluginApplication discoverDevice(String ipAddress);

    Collection<Object> loadManagedObjectPropertiesData(ManagedObjectDTO managedObject);

    Collection<Object> loadManagedObjectPropertiesData(ManagedObjectDTO managedObject, Object param);
}
