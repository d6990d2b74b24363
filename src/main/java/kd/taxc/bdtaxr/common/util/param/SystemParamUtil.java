/*
 * Reads and saves application parameters per organisation through AppParameterHelper. Note that
 * the helper takes the orgId before the key.
 */
package kd.taxc.bdtaxr.common.util.param;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.parameter.AppParameterHelper;

/**
 * 应用参数读写
 */
public class SystemParamUtil {

    public static Object getAppParameter(String appId, String key, Long orgId) {
        return AppParameterHelper.getAppParameter(appId, orgId, key);
    }

    /**
     * 布尔参数，未设置时为false
     */
    public static boolean getZeroDeclareParameter(String appId, String key, long orgId) {
        // An unset parameter comes back as null, and String.valueOf turns it into "null", which
        // parseBoolean reads as false. Only a case-insensitive "true" gives true.
        return Boolean.parseBoolean(String.valueOf(AppParameterHelper.getAppParameter(appId, orgId, key)));
    }

    /**
     * 保存到当前请求组织的应用参数
     */
    public static void saveAppParameter(String appId, Map<String, Object> values) {
        AppParameterHelper.saveAppParameter(appId, RequestContext.get().getOrgId(), values);
    }
}
