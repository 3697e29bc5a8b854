/*
 * Tests the BroadsoftEMS plug-in end to end against two BroadsoftAgent instances started from the
 * EMS and system data files. Setup builds the plug-in with a core whose lookup returns one shared
 * field list for every managed object, then points those fields at the two agents' ports. The
 * tests cover discovery and the properties with the alarm poll, the per-object alarm cache,
 * counter templates and their equations, sensor timing and timeouts, and parameter validation. The
 * counter and sensor tests also have the same module probe a second agent partway through a probe,
 * and check that the first answer is not disturbed.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.exception.TimeoutException;
import com.veraxsystems.eNetworkManagementSystem.core.exception.VxGeneralException;
import com.veraxsystems.eNetworkManagementSystem.enums.CounterCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.enums.SensorCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.probing.SelfDescribing;
import com.veraxsystems.eNetworkManagementSystem.probing.counter.CounterProbingModule;
import com.veraxsystems.eNetworkManagementSystem.probing.sensor.SensorProbingModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import broadsoft.BroadsoftAgent;
import fenberen.bss.enetworkmanagementsystem.modules.counter.BroadsoftCounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.BroadsoftSensor;

/** The plug-in as the host joins it, against the agent stand-in serving the data files in stubs/broadsoft. */
public class BroadsoftEMSTest {
    /**
     * The core lambda returns this same list for any moId, so setting a field's value changes what
     * the plug-in reads on its next call; a test that does so must restore the value.
     */
    private static final List<ManagedObjectSpecificDataDTO> fields = new ArrayList<>();
    /**
     * Code-to-value snapshot taken once in setup, after the rewrites; later changes to the field
     * objects do not reach it, so the probe helpers always use the original ports.
     */
    private static final Map<String, Object> moParams = new HashMap<>();
    private static BroadsoftEMS plugin;

    @BeforeClass
    public static void startAgentsAndLoadPlugin() throws IOException {
        BroadsoftAgent emsAgent = new BroadsoftAgent(0, "stubs/broadsoft/ems.txt");
        BroadsoftAgent systemAgent = new BroadsoftAgent(0, "stubs/broadsoft/system.txt");
        // The lambda reads fields lazily, so it may still be empty here and be filled from the
        // plug-in's own getMoSpecificData just after.
        plugin = new BroadsoftEMS(moId -> fields, null, null);
        fields.addAll(plugin.getMoSpecificData());
        for (ManagedObjectSpecificDataDTO field : fields) {
            // The %IP% check runs first, so a field holding that value gets the loopback address
            // whatever its code; only other fields are matched on the port codes.
            if ("%IP%".equals(field.getValue())) {
                field.setValue("127.0.0.1");
            } else if ("ems_port".equals(field.getCode())) {
                field.setValue(String.valueOf(emsAgent.getPort()));
            } else if ("system_port".equals(field.getCode())) {
                field.setValue(String.valueOf(systemAgent.getPort()));
            }
            moParams.put(field.getCode(), field.getValue());
        }
    }

    /**
     * A null mode calls the one-argument overload, and any other value is passed on as the mode;
     * each entry is an Object[] flattened with deepToString, so nested tables compare as strings,
     * e.g. "[general, , serverType, EMS]".
     */
    private static List<String> properties(BroadsoftEMS device, long moId, Integer mode) {
        ManagedObjectDTO mo = new ManagedObjectDTO();
        mo.setId(moId);
        Collection<Object> entries = mode == null ? device.loadManagedObjectPropertiesData(mo)
                : device.loadManagedObjectPropertiesData(mo, mode);
        return entries.stream().map(entry -> Arrays.deepToString((Object[]) entry)).collect(Collectors.toList());
    }

    @Test(timeout = 20000)
    public void discoveredDeviceLoadsAllPropertiesWithTheAlarmPoll() throws IOException {
        assertEquals(SensorCategoryEnum.MODULE_SPECIFIC_SENSORS.getToken(),
                plugin.sensorManager.getCategories().get(BroadsoftSensor.getName()));
        assertEquals(CounterCategoryEnum.APPLICATION_COUNTERS.getToken(),
                plugin.counterManager.getCategories().get(BroadsoftCounter.getName()));
        // dictionary words for the states, table rows in index order (3 before 12), alarms from the GETNEXT walk
        assertEquals(Arrays.asList(
                "[general, , softwarePatchTable, [[EMS.22.0.1123.ap368421, Alarm table fix, active, 2026-07-01], "
                        + "[EMS.22.0.1123.ap370115, Poller restart fix, installed pending active, 2026-09-20]]]",
                "[general, , softwareVersionTable, [[1, Rel_21.sp1_1.551, 2025-03-02, installed], "
                        + "[2, Rel_22.0_1.1123, 2026-06-14, active]]]",
                "[general, , softwareThirdPartyTable, [[1, jdk, 1.8.0_431, active], [2, tomcat, 9.0.98, active]]]",
                "[general, , serverType, EMS]",
                "[general, , softwareVersion, Rel_22.0_1.1123]",
                "[general, , redundancyType, primary]",
                "[general, , adminState, unlock]",
                "[general, , operationalState, enabled]",
                "[system, , parameters, [12 days, 03:14:07, 17, 25, 8000000, 2000000, 3, running, running, running, "
                        + "127.0.0.1, 127.0.0.2, active, standby, 120, 2, 40, 2, 5, 4, 7]]",
                "[system, , alarms, [[critical, 1], [major, 1], [minor, 0]]]",
                "[alarms, , list, [as1.example.net, DatabaseReplication, critical, 2026-12-10 22:41:03, database]]",
                "[alarms, , list, [ps1.example.net, DiskUsage, major, 2026-12-11 04:05:59, system]]"),
                properties(plugin.discoverDevice("127.0.0.1"), 1L, 1));

        // no alarms, and the system agent serves nothing after the alarm table: the v2c walk ends at endOfMibView
        Path noAlarms = Files.write(Files.createTempFile("system", ".txt"),
                Files.readAllLines(Paths.get("stubs/broadsoft/system.txt")).stream()
                        .takeWhile(line -> !line.startsWith("1.3.6.1.4.1.2162.4.3.11")).collect(Collectors.toList()));
        // The copy keeps every line before the first line of the alarm-table OIDs, so this agent
        // has no alarms and nothing after them.
        noAlarms.toFile().deleteOnExit();
        // The field object itself is changed, not moParams, because the plug-in reads its
        // connection through the core lambda.
        ManagedObjectSpecificDataDTO systemPort = fields.stream().filter(field -> "system_port".equals(field.getCode()))
                .findFirst().get();
        String served = systemPort.getValue();
        systemPort.setValue(String.valueOf(new BroadsoftAgent(0, noAlarms.toString()).getPort()));
        try {
            // Uses moId 4, which no other test polls.
            assertTrue(properties(plugin, 4L, 1).stream().noneMatch(entry -> entry.startsWith("[alarms")));
        } finally {
            // Restored in finally, so the shared field points back at the full system agent even
            // if the assertion fails, since other tests depend on it.
            systemPort.setValue(served);
        }
    }

    @Test
    public void cachedAlarmsBelongToTheManagedObjectThatPolledThem() {
        // Mode 1 polls the alarms for moId 2; the one-argument call must give the same list,
        // alarms included, from the cache.
        List<String> polled = properties(plugin, 2L, 1);
        assertEquals(polled, properties(plugin, 2L, null));
        // moId 3 never polled, so it must get the same entries minus every alarms entry.
        assertEquals(polled.stream().filter(entry -> !entry.startsWith("[alarms")).collect(Collectors.toList()),
                properties(plugin, 3L, null));
    }

    /**
     * moParams go in first and the template's params override them on shared keys; a non-null oid
     * then replaces the template's expression, and the probe runs for moId 1 with a 2000 ms
     * timeout.
     */
    private static String count(CounterTemplateDTO template, String oid) throws Throwable {
        Map<String, Object> params = new HashMap<>(moParams);
        params.putAll(template.getParams());
        if (oid != null) {
            params.put("oid", oid);
        }
        // The template's counter type is the name the counter module is registered under in
        // counterManager.
        return ((CounterProbingModule) plugin.counterManager.get(template.getCounterType()))
                .probeStatistics(new DeviceDTO(), 1L, params, 2000);
    }

    /** As the module's next probe starts, the same module probes another device (the EMS agent's port). */
    private static void probeAnotherDeviceMeanwhile(Class<?> module, ThrowingRunnable otherProbe) {
        // The appender fires on the first event from the module's logger whose message ends with
        // "started", and it runs the other probe synchronously on the logging thread, inside the
        // probe that logged it.
        Logger logger = Logger.getLogger(module);
        logger.addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                if (event.getRenderedMessage().endsWith("started")) {
                    // The appender is removed before the nested probe runs, so that probe's own
                    // "started" message cannot set it off again.
                    logger.removeAppender(this);
                    try {
                        // A failure of the nested probe is swallowed; only the outer probe's
                        // result is asserted.
                        otherProbe.run();
                    } catch (Throwable answerOfTheOtherDevice) {
                    }
                }
            }

            public void close() {
            }

            // No layout is needed because append reads only the rendered message.
            public boolean requiresLayout() {
                return false;
            }
        });
    }

    /**
     * The copy leaves the caller's map unchanged and points system_port at the EMS agent, so the
     * same module talks to a different agent.
     */
    private static Map<String, Object> otherDevice(Map<String, Object> params) {
        Map<String, Object> other = new HashMap<>(params);
        other.put("system_port", moParams.get("ems_port"));
        return other;
    }

    @Test
    public void counterEvaluatesATemplateEquationFromTheSystemAgent() throws Throwable {
        // This plug-in offers no common templates, only device ones.
        assertNull(plugin.getCommonCounterTemplatesV2());
        Collection<CounterTemplateDTO> templates = plugin.getDeviceCounterTemplatesV2();
        assertEquals(8, templates.size());
        CounterTemplateDTO memory = templates.stream().filter(t -> "EMS Memory Usage".equals(t.getName()))
                .findFirst().get();
        // used 2000000 / total 8000000 * 100, as in stubs/broadsoft/system.txt
        assertEquals("25.00", count(memory, null));
        // critical plus minor alarms, dashboard rows 1 and 10: the first OID is a prefix of the second
        assertEquals("1", count(memory, ".1.3.6.1.4.1.2162.4.3.10.1.2.1 + .1.3.6.1.4.1.2162.4.3.10.1.2.10"));
        Object counter = plugin.counterManager.get(BroadsoftCounter.getName());
        Map<String, Object> other = otherDevice(moParams);
        other.put("oid", ".1.3.6.1.4.1.2162.4.1.7.0");
        // The other device's probe of the same OID starts while this probe is starting, so the "3"
        // below must still be the system agent's value.
        probeAnotherDeviceMeanwhile(BroadsoftCounter.class,
                () -> ((CounterProbingModule) counter).probeStatistics(new DeviceDTO(), 2L, other, 2000));
        assertEquals("3", count(memory, ".1.3.6.1.4.1.2162.4.1.7.0"));
        // An OID the agent does not have inside an equation ends in the unchecked
        // VxGeneralException.
        assertThrows(VxGeneralException.class, () -> count(memory, ".1.3.6.1.4.1.2162.9.9.0 * 2"));
    }

    @Test
    public void sensorTimesAnAnswerAndTimesOutOnAMissingOid() throws Throwable {
        Object sensor = plugin.sensorManager.get(BroadsoftSensor.getName());
        Map<String, Object> params = new HashMap<>(moParams);
        // Each default from the sensor's parameter form overrides a moParams entry of the same
        // name.
        for (ProbingObjectParameterDefinitionDTO param : ((SelfDescribing) sensor)
                .getDefinition("en", 1L, "127.0.0.1", true).getParameters()) {
            params.put(param.getName(), param.getDefaultValue());
        }
        SensorProbingModule probing = (SensorProbingModule) sensor;
        probeAnotherDeviceMeanwhile(BroadsoftSensor.class,
                () -> probing.probe(new DeviceDTO(), 2L, otherDevice(params), 2000, false, true));
        // The result is only required to be at least 1, not an exact time.
        assertTrue(probing.probe(new DeviceDTO(), 1L, params, 2000, false, true) >= 1);
        params.put("oid", ".1.3.6.1.4.1.2162.9.9.0");
        // With an OID the agent lacks, the sensor throws TimeoutException rather than returning a
        // time.
        assertThrows(TimeoutException.class, () -> probing.probe(new DeviceDTO(), 1L, params, 2000, false, true));
    }

    @Test
    public void validateParamNamesAnEmptyField() {
        for (Object module : Arrays.asList(plugin.counterManager.get(BroadsoftCounter.getName()),
                plugin.sensorManager.get(BroadsoftSensor.getName()))) {
            // Both modules return the name of an empty parameter, and an empty string when the
            // value is accepted.
            assertEquals("host", ((SelfDescribing) module).validateParam("host", ""));
            assertEquals("", ((SelfDescribing) module).validateParam("host", "127.0.0.1"));
        }
    }
}
