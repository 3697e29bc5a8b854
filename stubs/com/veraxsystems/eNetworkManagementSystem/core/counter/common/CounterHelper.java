// Stand-in for Verax NMS's counter helper: builds a counter template from the plug-in's arguments, keeping
// its name, the counter type that runs it, its params and its unit. The thresholds, severities, intervals
// and flags are the host's business and are not kept.
package com.veraxsystems.eNetworkManagementSystem.core.counter.common;

import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;

import java.util.Map;

public class CounterHelper {

    public static CounterTemplateDTO makeCounterTemplateMultiParams(String name, Integer deviceId,
            Integer applicationId, Integer thresholdType, Integer warningSeverity, Integer criticalSeverity,
            Float minValue, Float maxValue, Float warningValue, Float criticalValue, Integer groupId,
            String samples, String unit, Integer interval, String counterType, Map<String, String> params,
            Boolean alarming, Boolean shared) {
        return makeCounterTemplateMultiParams(name, deviceId, applicationId, thresholdType, minValue, maxValue,
                warningValue, criticalValue, groupId, samples, unit, interval, counterType, params, alarming,
                shared);
    }

    public static CounterTemplateDTO makeCounterTemplateMultiParams(String name, Integer deviceId,
            Integer applicationId, Integer thresholdType, Float minValue, Float maxValue, Float warningValue,
            Float criticalValue, Integer groupId, String samples, String unit, Integer interval,
            String counterType, Map<String, String> params, Boolean alarming, Boolean shared) {
        return new CounterTemplateDTO(name, counterType, params, unit);
    }
}
