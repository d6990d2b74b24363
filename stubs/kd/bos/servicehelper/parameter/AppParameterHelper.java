// Stand-in for the host platform's app parameter service: parameters per app and org (org 0 holds the default).
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AppParameterHelper {
    private static final Map<String, Map<String, Object>> PARAMS = new TreeMap<>();

    public static synchronized Map<String, Object> loadAppParameter(String appId, long orgId) {
        Map<String, Object> values = new HashMap<>(PARAMS.getOrDefault(appId + "#0", new HashMap<>()));
        values.putAll(PARAMS.getOrDefault(appId + "#" + orgId, new HashMap<>()));
        return values;
    }

    public static Object getAppParameter(String appId, long orgId, String key) {
        return loadAppParameter(appId, orgId).get(key);
    }

    public static synchronized void saveAppParameter(String appId, long orgId, Map<String, Object> values) {
        PARAMS.computeIfAbsent(appId + "#" + orgId, k -> new HashMap<>()).putAll(values);
    }

    public static synchronized Map<String, Map<String, Object>> all() {
        return PARAMS;
    }
}
