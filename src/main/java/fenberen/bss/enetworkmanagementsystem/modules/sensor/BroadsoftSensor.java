/*
 * Measures how long a single SNMP get of a configured OID takes and returns that time in
 * milliseconds as the sensor sample. probe reads the host, port, community password, version and
 * oid from params, sets the SNMPClient timeout and times one SNMPClient.getValue call. A null or
 * "0" answer becomes a TimeoutException; other failures become a VxGeneralException.
 * setCoreReference stores the core module handed in and getCoreReference returns it, and no other
 * code in this class reads it. getDefinition and validateParam handle parameters the same way as
 * the counter module.
 */
package fenberen.bss.enetworkmanagementsystem.modules.sensor;

import com.veraxsystems.eNetworkManagementSystem.core.discovery.engine.SNMPClient;
import com.veraxsystems.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.exception.TimeoutException;
import com.veraxsystems.eNetworkManagementSystem.core.exception.VxGeneralException;
import com.veraxsystems.eNetworkManagementSystem.enums.CredentialType;
import com.veraxsystems.eNetworkManagementSystem.module.CoreReferenceRequired;
import com.veraxsystems.eNetworkManagementSystem.module.ICoreModule;
import com.veraxsystems.eNetworkManagementSystem.probing.SelfDescribing;
import com.veraxsystems.eNetworkManagementSystem.probing.sensor.SensorProbingModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

public class BroadsoftSensor implements SensorProbingModule, CoreReferenceRequired, SelfDescribing {

	private static final String sensorName = "Broadsoft Sensor";
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(BroadsoftSensor.class);

	/**
	 * Null until setCoreReference is called.
	 */
	private ICoreModule coreReference = null;

	public static String getName() {
		return sensorName;
	}

	public CredentialType getCredentialType() {
		return CredentialType.NO_CREDENTIAL;
	}

	public void setCoreReference(ICoreModule coreReference) {
		this.coreReference = coreReference;

	}

	public ICoreModule getCoreReference() {
		return coreReference;
	}

	public Float probe(DeviceDTO device, Long parentMoId, Map<String, Object> params, Integer timeout,
			boolean discoveryLauncher, boolean acquireSingleSample) throws TimeoutException {
		long start = 0;
		long timeElapsed = 0;
		// Lets the single catch block tell a no-response case apart from any other failure.
		boolean timeoutException = false;
		try {
			String host = (String) params.get("host");
			String system_port = (String) params.get("system_port");
			String system_password = (String) params.get("system_password");
			String snmp_version = (String) params.get("snmp_version");
			String oid = (String) params.get("oid");

			String snmpSystemTarget = "udp:" + host + "/" + system_port;
			int snmpVersion;
			try {
				// A null or non-numeric version makes parseInt throw, so the version falls back to
				// 1.
				snmpVersion = Integer.parseInt(snmp_version);
			} catch (Throwable t) {
				snmpVersion = 1;
			}
			// The timeout is set before timing starts, and its value is reused in the
			// TimeoutException message.
			SNMPClient.setTimeout(timeout);
			logger.info("BroadsoftEMS sensor started");
			start = System.currentTimeMillis();
			String snmpResult = SNMPClient.getValue(snmpSystemTarget, system_password, oid, snmpVersion);
			// A null reply and the text "0" both count as no response. The flag is set before
			// throwing so the catch raises a TimeoutException.
			if (snmpResult == null || snmpResult.equals("0")) {
				timeoutException = true;
				throw new Exception("Broadsoft sensor does not respond.");
			} else {
				// Elapsed time is taken only after a usable reply, so it covers the SNMP get
				// alone.
				timeElapsed = System.currentTimeMillis() - start;
			}
			logger.info("Broadsoft sensor finished");
		} catch (Throwable t) {
			if (!timeoutException) {
				// Other failures are rewrapped with the original message and the throwable's
				// cause.
				throw new VxGeneralException(t.getMessage(), t.getCause());
			} else {
				throw new TimeoutException("Broadsoft sensor does not respond in " + timeout + "ms.");
			}
		}
		// A reply within the same millisecond measures 0 and is raised to 1, so a 0 ms get reports
		// 1.0 and a successful sample is never zero.
		if (timeElapsed == 0) {
			timeElapsed = 1;
		}
		return Float.valueOf(timeElapsed);
	}

	public Map<String, Object> getParams(Long managedObjectId, Map<String, Object> queryContext) {
		return null;
	}

	public ProbingObjectDefinitionDTO getDefinition(String lang, Long managedObjectId, String address,
			boolean populateParameters) {
		ProbingObjectDefinitionDTO result = new ProbingObjectDefinitionDTO();
		result.setCredentialType(getCredentialType());
		result.setName(sensorName);
		result.setType(sensorName);

		if (populateParameters) {
			Collection<ProbingObjectParameterDefinitionDTO> params = new ArrayList<ProbingObjectParameterDefinitionDTO>();
			ProbingObjectParameterDefinitionDTO param;
			param = new ProbingObjectParameterDefinitionDTO("oid", "String", ".1.3.6.1.4.1.2162.4.1.7.0", true);
			params.add(param);
			result.setParameters(params);
		}

		return result;
	}

	/**
	 * Returns "" when the value is present, the name when the value is null or empty, and for an
	 * unknown name its hashCode as text, for example "42".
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
}
