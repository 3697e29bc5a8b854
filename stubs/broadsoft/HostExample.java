// Example: plays the part of the Verax NMS host (which is not to be had) for the plug-in, and no more. It loads
// BroadsoftEMS through the host's constructor with its own ICoreModule, whose managed object has the plug-in's
// fields with %IP% set to the first argument, calls on it, in order, what the host calls, and prints what comes back.
// Usage: HostExample HOST, with BroadsoftAgent serving the EMS and system data on the fields' ports.
package broadsoft;

import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.module.CoreReferenceRequired;
import com.veraxsystems.eNetworkManagementSystem.module.Plugin.ModuleManager;
import com.veraxsystems.eNetworkManagementSystem.probing.SelfDescribing;
import com.veraxsystems.eNetworkManagementSystem.probing.counter.CounterProbingModule;
import com.veraxsystems.eNetworkManagementSystem.probing.sensor.SensorProbingModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fenberen.bss.enetworkmanagementsystem.modules.BroadsoftEMS;

public class HostExample {
    private static final Integer TIMEOUT = 3000;

    public static void main(String[] args) throws Throwable {
        List<ManagedObjectSpecificDataDTO> fields = new ArrayList<>();
        BroadsoftEMS plugin = new BroadsoftEMS(moId -> fields, null, null);
        fields.addAll(plugin.getMoSpecificData());
        Map<String, Object> moParams = new HashMap<>();
        for (ManagedObjectSpecificDataDTO field : fields) {
            if ("%IP%".equals(field.getValue())) {
                field.setValue(args[0]);
            }
            moParams.put(field.getCode(), field.getValue());
        }
        ManagedObjectDTO mo = new ManagedObjectDTO();
        mo.setId(1L);

        System.out.println("== Load and register");
        System.out.println("pluginInitialize: " + BroadsoftEMS.pluginInitialize());
        System.out.println(plugin.getPluginName() + ": class " + plugin.getDeviceClass() + ", type "
                + plugin.getDeviceType() + ", jar " + plugin.getJarFile());
        System.out.println("sensors: " + plugin.sensorManager.getCategories());
        System.out.println("counters: " + plugin.counterManager.getCategories());
        System.out.println("discoverDevice(" + args[0] + "): " + plugin.discoverDevice(args[0]).getDeviceType());

        System.out.println("== Connection fields");
        for (ManagedObjectSpecificDataDTO field : fields) {
            System.out.println(field.getDataOrder() + ". " + field.getName() + " (" + field.getCode() + ") = "
                    + field.getValue() + (field.getConfig() != null ? " [" + field.getConfig() + "]" : ""));
        }

        System.out.println("== Properties, mode 1 (with the alarm poll)");
        for (Object entry : plugin.loadManagedObjectPropertiesData(mo, 1)) {
            System.out.println(Arrays.deepToString((Object[]) entry));
        }

        System.out.println("== Properties, mode 0: the alarms from the cache");
        for (Object entry : plugin.loadManagedObjectPropertiesData(mo)) {
            if ("alarms".equals(((Object[]) entry)[0])) {
                System.out.println(Arrays.deepToString((Object[]) entry));
            }
        }

        System.out.println("== Counter templates, each probed by its counter");
        System.out.println("common templates: " + plugin.getCommonCounterTemplatesV2());
        for (CounterTemplateDTO template : plugin.getDeviceCounterTemplatesV2()) {
            CounterProbingModule counter = (CounterProbingModule) plugin.counterManager.get(template.getCounterType());
            Map<String, Object> params = new HashMap<>(moParams);
            params.putAll(template.getParams());
            System.out.println(template.getName() + " = "
                    + counter.probeStatistics(new DeviceDTO(), mo.getId(), params, TIMEOUT) + " "
                    + template.getUnit() + "    (" + template.getParams().get("oid") + ")");
        }

        System.out.println("== Sensors, with their forms' defaults");
        for (String name : plugin.sensorManager.getCategories().keySet()) {
            Object sensor = plugin.sensorManager.get(name);
            ((CoreReferenceRequired) sensor).setCoreReference(plugin.getCoreReference());
            Map<String, Object> params = new HashMap<>(moParams);
            for (ProbingObjectParameterDefinitionDTO param : ((SelfDescribing) sensor)
                    .getDefinition("en", mo.getId(), args[0], true).getParameters()) {
                params.put(param.getName(), param.getDefaultValue());
            }
            System.out.println(name + ": " + ((SensorProbingModule) sensor).probe(new DeviceDTO(), mo.getId(), params,
                    TIMEOUT, false, true) + " ms");
        }

        System.out.println("== Parameter forms");
        for (ModuleManager manager : Arrays.asList(plugin.counterManager, plugin.sensorManager)) {
            for (String name : manager.getCategories().keySet()) {
                SelfDescribing module = (SelfDescribing) manager.get(name);
                ProbingObjectDefinitionDTO definition = module.getDefinition("en", mo.getId(), args[0], true);
                for (ProbingObjectParameterDefinitionDTO param : definition.getParameters()) {
                    System.out.println(definition.getName() + ": " + param.getName() + ", default "
                            + param.getDefaultValue());
                }
                System.out.println(name + ": validateParam(host, \"\") = " + module.validateParam("host", ""));
            }
        }
        System.out.println("pluginFinalize: " + BroadsoftEMS.pluginFinalize());
    }
}
