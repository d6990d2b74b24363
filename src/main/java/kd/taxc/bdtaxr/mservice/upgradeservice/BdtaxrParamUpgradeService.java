/*
 * Before the upgrade SQL runs, reads the importisaudit flag from the tcvat application's
 * parameters for the current request's org and saves it as a bdtaxr application parameter. When an
 * exception occurs, the stack trace is written to the result, which is never returned, and the
 * exception is rethrown to the upgrade framework. On success SUCCESS_INFO fills both the log and
 * the error info.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;

public class BdtaxrParamUpgradeService implements IUpgradeService {
    private static final String SUCCESS_INFO = "BdtaxrParamUpgradeService Data Upgrade SUCCESS!";


    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            doUpgrade();
        }catch (Exception e){
            result.setSuccess(false);
            String log = ExceptionUtils.getExceptionStackTraceMessage(e);
            result.setLog(log);
            result.setErrorInfo(log);
            throw e;
        }
        result.setLog(SUCCESS_INFO);
        result.setSuccess(true);
        result.setEl("");
        result.setErrorInfo(SUCCESS_INFO);
        return result;
    }

    private void doUpgrade() {
        // 将tcvat的importisaudit参数值保存到bdtaxr
        boolean zeroDeclareParameter = SystemParamUtil.getZeroDeclareParameter("tcvat", "importisaudit",
                RequestContext.get().getOrgId());
        // The map holds only the one copied key, so saveAppParameter receives just importisaudit.
        Map<String, Object> map = new HashMap<>(1);
        map.put("importisaudit", zeroDeclareParameter);
        SystemParamUtil.saveAppParameter("bdtaxr", map);
    }
}
