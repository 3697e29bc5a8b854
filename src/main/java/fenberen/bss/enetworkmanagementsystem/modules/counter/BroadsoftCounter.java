/*
 * Computes a counter value from an arithmetic expression written over SNMP OIDs. probeStatistics
 * reads the host, port, community password, SNMP version and expression from the params map and
 * builds a UDP target from them. evaluate then finds each distinct OID in the expression and
 * renames it to a variable. It fetches their values with one SNMPClient.getValues call and
 * evaluates the rewritten expression with the parser library. getDefinition and validateParam
 * describe and check the parameters passed in.
 */
package fenberen.bss.enetworkmanagementsystem.modules.counter;

import com.veraxsystems.eNetworkManagementSystem.core.discovery.engine.SNMPClient;
import com.veraxsystems.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.exception.VxGeneralException;
import com.veraxsystems.eNetworkManagementSystem.enums.CredentialType;
import com.veraxsystems.eNetworkManagementSystem.probing.SelfDescribing;
import com.veraxsystems.eNetworkManagementSystem.probing.counter.CounterProbingModule;

import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import parser.EnvironmentImpl;
import parser.Node;
import parser.Parser;

public class BroadsoftCounter implements CounterProbingModule, SelfDescribing {

	private static final String counterName = "Broadsoft Counter";
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(BroadsoftCounter.class);

	public static String getName() {
		return counterName;
	}

	public Map<String, Object> getParams(Long managedObjectId, Map<String, Object> queryContext) {
		return null;
	}

	public CredentialType getCredentialType() {
		return CredentialType.NO_CREDENTIAL;
	}

	public String[] probeStatisticsGroup(DeviceDTO device, Long managedObjectId, Map<String, Object> params,
			Integer timeout) throws Throwable {
		throw new RuntimeException("not implemented");
	}

	public String probeStatistics(DeviceDTO device, Long managedObjectId, Map<String, Object> params, Integer timeout)
			throws Throwable {
		String value = null;
		try {
			String host = (String) params.get("host");
			String system_port = (String) params.get("system_port");
			String system_password = (String) params.get("system_password");
			String snmp_version = (String) params.get("snmp_version");
			String oid = (String) params.get("oid");

			// Target text is udp:host/port; for example, host h and system_port 161 give
			// udp:h/161. Neither part is checked here.
			String snmpSystemTarget = "udp:" + host + "/" + system_port;
			int snmpVersion;
			// parseInt throws on null or non-numeric text, so a missing or bad snmp_version falls
			// back to version 1.
			try {
				snmpVersion = Integer.parseInt(snmp_version);
			} catch (Throwable t) {
				snmpVersion = 1;
			}
			logger.info("BroadsoftEMS counter started");
			// The oid parameter is used as the whole expression, so it may hold one OID or a
			// formula such as .1.2.3 / 100.
			value = evaluate(oid, snmpSystemTarget, system_password, snmpVersion);
			logger.info("BroadsoftEMS counter finished");
			return value;
		} catch (Throwable t) {
			// Any failure, including the VxGeneralException thrown by evaluate, is rewrapped with
			// the original message and that throwable's cause.
			throw new VxGeneralException(t.getMessage(), t.getCause());
		}
	}

	public ProbingObjectDefinitionDTO getDefinition(String lang, Long managedObjectId, String address,
			boolean populateParameters) {
		ProbingObjectDefinitionDTO result = new ProbingObjectDefinitionDTO();
		result.setCredentialType(getCredentialType());
		result.setName(counterName);
		result.setType(counterName);

		if (populateParameters) {
			Collection<ProbingObjectParameterDefinitionDTO> params = new ArrayList<ProbingObjectParameterDefinitionDTO>();
			ProbingObjectParameterDefinitionDTO param;
			// Declares a single parameter, oid, whose default is one bare OID.
			param = new ProbingObjectParameterDefinitionDTO("oid", "String", ".1.3.6.1.4.1.2162.4.1.7.0", true);
			params.add(param);
			result.setParameters(params);
		}

		return result;
	}

	/**
	 * Returns "" when the value is present, the parameter name when the value is null or empty,
	 * and for an unknown name a non-empty hash string.
	 */
	public String validateParam(String paramName, Object paramValue) {
		String result = "";

		if (paramName.compareTo("host") == 0) {
			if (paramValue == null || paramValue.toString().length() == 0) {
				result = paramName;
			}
		} else if (paramName.compareTo("system_port") == 0) {
			if (paramValue == null || paramValue.toString().length() == 0) {
				result = paramName;
			}
		} else if (paramName.compareTo("system_password") == 0) {
			if (paramValue == null || paramValue.toString().length() == 0) {
				result = paramName;
			}
		} else if (paramName.compareTo("snmp_version") == 0) {
			if (paramValue == null || paramValue.toString().length() == 0) {
				result = paramName;
			}
		} else if (paramName.compareTo("oid") == 0) {
			if (paramValue == null || paramValue.toString().length() == 0) {
				result = paramName;
			}
		} else {
			result = String.valueOf(paramName.hashCode());
		}
		return result;
	}

	/**
	 * Returns "" when no values come back or the expression yields null; otherwise it returns the
	 * evaluated value's text.
	 */
	private String evaluate(String equation, String snmpSystemTarget, String snmpSystemComunity, int snmpVersion) {
		String result = "";
		String[] oidsArray;
		try {
			String prefix = "oid";
			int counter;

			List<String> oids = new ArrayList<String>();

			// Matches at least three dot-separated numbers with an optional leading dot, so .1.2.3
			// matches but plain numbers like 2 or 1.5 stay literals.
			Pattern p = Pattern.compile("\\.?(\\d+\\.){2,}\\d+");
			Matcher m = p.matcher(equation);
			while (m.find()) {
				// Duplicates are kept once, so an OID used twice is fetched and bound only once.
				if (!oids.contains(equation.substring(m.start(), m.end()))) {
					oids.add(equation.substring(m.start(), m.end()));
				}
			}

			// replace each distinct OID in the equation with a variable oid0, oid1, ..., longest first so that
			// an OID is not replaced inside a longer one that it begins
			oids.sort((a, b) -> b.length() - a.length());
			// Example: (.1.2.3 + .1.2.3.4) / 2 sorts to [.1.2.3.4, .1.2.3] and becomes (oid1 +
			// oid0) / 2. The counter ends equal to the number of distinct OIDs.
			counter = 0;
			for (String oid : oids) {
				equation = equation.replace(oid, prefix + counter);
				counter++;
			}

			oidsArray = new String[counter];

			// The array keeps the sorted order, so oidsArray[i] is exactly the OID renamed to oid
			// i.
			oids.toArray(oidsArray);

			// The loop below reads oidsValues[i] as the value of oidsArray[i], so it relies on
			// results coming back in request order.
			String[] oidsValues = SNMPClient.getValues(snmpSystemTarget, snmpSystemComunity, oidsArray, null,
					snmpVersion);

			Parser parser = new Parser(MathContext.DECIMAL64);
			EnvironmentImpl env = new EnvironmentImpl();
			EnvironmentImpl environment = new EnvironmentImpl();
			Node[] arguments = new Node[counter];
			Object[] argumentsValues = new Object[counter];

			// A null result array leaves the result as "".
			if (oidsValues != null) {

				for (int i = 0; i < counter; i++) {
					if (oidsValues[i] != null) {
						// Each returned value text is parsed and evaluated as an expression under
						// the name oid i, then bound in environment. A null value leaves that
						// variable unbound.
						arguments[i] = parser.parse(oidsValues[i], env, prefix + i, true);
						argumentsValues[i] = arguments[i].getValue(environment);
						environment.put(prefix + i, argumentsValues[i]);
					}
				}

				// Continuing the example, oid1 = 200 and oid0 = 50 give (200 + 50) / 2 = 125,
				// computed under DECIMAL64, which is 16 digits with half-even rounding.
				Node x = parser.parse(equation, env, "x", true);
				if (x != null) {
					Object vx = x.getValue(environment);

					if (vx != null) {
						result = vx.toString();
					}
				}
			}
		} catch (Throwable t) {
			logger.error(t, t);
			// Logs the full throwable before wrapping it, so the stack trace is kept even though
			// the caller rewraps.
			throw new VxGeneralException("Error in evaluator occured.", t);
		}
		return result;
	}

}
