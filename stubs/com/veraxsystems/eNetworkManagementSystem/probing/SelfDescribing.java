// Stand-in for Verax NMS's interface of a probing module that describes and checks its own parameters.
package com.veraxsystems.eNetworkManagementSystem.probing;

import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;

public interface SelfDescribing {
    ProbingObjectDefinitionDTO getDefinition(String lang, Long managedObjectId, String address,
            boolean populateParameters);

    /** "" when the value is good, else what names the bad field. */
    String validateParam(String paramName, Object paramValue);
}
