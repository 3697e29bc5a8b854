// Stand-in for the SNMP agents of a Broadsoft EMS server (a device that is not to be had): serves one data
// file on 127.0.0.1 at one UDP port, answering GET, GETNEXT and GETBULK in SNMP v1 and v2c. The file has one
// "OID value" pair a line; digits are served as an integer, anything else as a string.
// Usage: BroadsoftAgent PORT FILE [PORT FILE ...]; it runs until stopped.
package broadsoft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Loads the pairs of a file into an OID-sorted map, then answers each request from that map.
 * processPdu splits a GETBULK into non-repeaters and repeated bindings, and resolves each binding
 * through answer. answer looks up the exact OID for GET and takes the next higher OID otherwise.
 * In v1 the first failed binding is reported as noSuchName; in v2c the exception values are
 * returned inline. main starts one agent per pair of arguments and then waits forever, so the
 * listeners keep running.
 */
public class BroadsoftAgent implements CommandResponder {
    private final TreeMap<OID, Variable> values = new TreeMap<>();
    private final DefaultUdpTransportMapping transport;

    /** Serves the file at the port (0: a free one). */
    public BroadsoftAgent(int port, String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] pair = line.trim().split("\\s+", 2);
            if (pair.length == 2) {
                values.put(new OID(pair[0]), pair[1].matches("\\d+") ? new Integer32(Integer.parseInt(pair[1]))
                        : new OctetString(pair[1]));
            }
        }
        transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port));
        Snmp snmp = new Snmp(transport);
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    public int getPort() {
        return transport.getListenAddress().getPort();
    }

    public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        List<? extends VariableBinding> asked = request.getVariableBindings();
        boolean get = request.getType() == PDU.GET;
        boolean bulk = request.getType() == PDU.GETBULK;
        int single = bulk ? Math.min(request.getNonRepeaters(), asked.size()) : asked.size();
        List<VariableBinding> answer = new ArrayList<>();
        for (int i = 0; i < single; i++) {
            answer.add(answer(asked.get(i).getOid(), !get));
        }
        List<VariableBinding> repeated = new ArrayList<>(asked.subList(single, asked.size()));
        for (int r = 0; bulk && r < request.getMaxRepetitions() && !repeated.isEmpty(); r++) {
            repeated.replaceAll(vb -> answer(vb.getOid(), true));
            answer.addAll(repeated);
        }
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        int failed = 0;
        while (failed < answer.size() && !answer.get(failed).isException()) {
            failed++;
        }
        if (failed < answer.size() && event.getMessageProcessingModel() == MessageProcessingModel.MPv1) {
            response.setErrorStatus(PDU.noSuchName);
            response.setErrorIndex(failed + 1);
        } else {
            response.setErrorStatus(PDU.noError);
            response.setErrorIndex(0);
            response.setVariableBindings(answer);
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            e.printStackTrace();
        }
        event.setProcessed(true);
    }

    /** The binding of the OID itself, or of the one after it. */
    private VariableBinding answer(OID oid, boolean next) {
        if (!next) {
            Variable value = values.get(oid);
            return new VariableBinding(oid, value != null ? value : Null.noSuchObject);
        }
        Map.Entry<OID, Variable> found = values.higherEntry(oid);
        return found != null ? new VariableBinding(found.getKey(), found.getValue())
                : new VariableBinding(oid, Null.endOfMibView);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        for (int i = 0; i + 1 < args.length; i += 2) {
            BroadsoftAgent agent = new BroadsoftAgent(Integer.parseInt(args[i]), args[i + 1]);
            System.out.println("Serving " + args[i + 1] + " on 127.0.0.1/" + agent.getPort());
        }
        Thread.currentThread().join();
    }
}
