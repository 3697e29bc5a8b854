// Stand-in for Verax NMS's SNMP client: real SNMP over UDP through snmp4j, to a community target given as
// "udp:host/port". The version is snmp4j's number (0 = v1, 1 = v2c). Each call answers null where the agent
// does not answer or answers an error; a value the agent does not have is null (or left out of a map).
package com.veraxsystems.eNetworkManagementSystem.core.discovery.engine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SNMPClient {
    private static long timeout = 3000;

    /** The time in ms to wait for each answer. */
    public static void setTimeout(Integer timeout) {
        SNMPClient.timeout = timeout;
    }

    /** The values of the OIDs, in their order; options are not used here. */
    public static String[] getValues(String target, String community, String[] oids, Object options, int version)
            throws IOException {
        PDU response = send(target, community, version, PDU.GET, oids);
        if (response == null) {
            return null;
        }
        String[] values = new String[oids.length];
        for (int i = 0; i < values.length; i++) {
            VariableBinding vb = response.get(i);
            values[i] = vb.isException() ? null : vb.toValueString();
        }
        return values;
    }

    public static String getValue(String target, String community, String oid, int version) throws IOException {
        String[] values = getValues(target, community, new String[] { oid }, null, version);
        return values == null ? null : values[0];
    }

    /** Each OID (without a leading dot) that the agent has, with its value. */
    public static Map<String, String> getValueList(String target, String community, String[] oids, int version)
            throws IOException {
        PDU response = send(target, community, version, PDU.GET, oids);
        if (response == null) {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        for (VariableBinding vb : response.getVariableBindings()) {
            if (!vb.isException()) {
                values.put(vb.getOid().toString(), vb.toValueString());
            }
        }
        return values;
    }

    /** The binding that follows the OID, as the agent gives it. */
    public static VariableBinding getNextValue(String target, String community, String oid, int version)
            throws IOException {
        PDU response = send(target, community, version, PDU.GETNEXT, oid);
        return response == null ? null : response.get(0);
    }

    /** The table's rows by index ("3"), each row its cells by instance OID without a leading dot. */
    public static Map<String, Map<String, String>> getTable(String target, String community, String[] columnOids,
            OID lowerBoundIndex, OID upperBoundIndex, int version) throws IOException {
        OID[] columns = new OID[columnOids.length];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new OID(columnOids[i]);
        }
        Map<String, Map<String, String>> table = new HashMap<>();
        try (Snmp snmp = open()) {
            for (TableEvent row : new TableUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT))
                    .getTable(target(target, community, version), columns, lowerBoundIndex, upperBoundIndex)) {
                if (row.isError()) {
                    return null;
                }
                Map<String, String> cells = new HashMap<>();
                for (VariableBinding vb : row.getColumns()) {
                    if (vb != null) {
                        cells.put(vb.getOid().toString(), vb.toValueString());
                    }
                }
                table.put(row.getIndex().toString(), cells);
            }
        }
        return table;
    }

    private static PDU send(String target, String community, int version, int type, String... oids)
            throws IOException {
        PDU request = new PDU();
        request.setType(type);
        for (String oid : oids) {
            request.add(new VariableBinding(new OID(oid)));
        }
        try (Snmp snmp = open()) {
            PDU response = snmp.send(request, target(target, community, version)).getResponse();
            return response == null || response.getErrorStatus() != PDU.noError ? null : response;
        }
    }

    private static Snmp open() throws IOException {
        Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
        snmp.listen();
        return snmp;
    }

    private static CommunityTarget<Address> target(String target, String community, int version) {
        CommunityTarget<Address> result = new CommunityTarget<>(GenericAddress.parse(target),
                new OctetString(community));
        result.setVersion(version);
        result.setTimeout(timeout);
        return result;
    }
}
