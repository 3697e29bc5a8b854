// Stand-in for Verax NMS's plug-in base class (the host is not to be had): it keeps the plug-in's name, the
// host's core reference, and the sensors and counters the plug-in registers, for the host to find by name.
package com.veraxsystems.eNetworkManagementSystem.module;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Plugin implements Serializable {
    private static final long serialVersionUID = 1L;

    public final ModuleManager sensorManager = new ModuleManager();
    public final ModuleManager counterManager = new ModuleManager();
    private String pluginName;
    private ICoreModule coreReference;

    public Plugin() {
    }

    public Plugin(String name, String description, String swf, String localeSwf, String icon, String smallIcon,
            ICoreModule coreReference) {
        this.pluginName = name;
        this.coreReference = coreReference;
    }

    public String getPluginName() {
        return pluginName;
    }

    public ICoreModule getCoreReference() {
        return coreReference;
    }

    /** Sensors or counters of one plug-in, each under its name and category. */
    public static class ModuleManager implements Serializable {
        private static final long serialVersionUID = 1L;
        private final Map<String, Object> modules = new LinkedHashMap<>();
        private final Map<String, String> categories = new LinkedHashMap<>();

        public void add(String category, Object module, String name) {
            modules.put(name, module);
            categories.put(name, category);
        }

        public Object get(String name) {
            return modules.get(name);
        }

        /** Each registered name with its category. */
        public Map<String, String> getCategories() {
            return categories;
        }
    }
}
