/*
 * After the upgrade SQL runs, delegates to DeclareMainTableSyncBusiness to upgrade the 3.0-model
 * declaration entry data. A failure is logged with its stack trace and rethrown, so the result
 * object is built and returned only on success, carrying SUCCESS_INFO as both log and error info.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.business.taxdeclare.update.DeclareMainTableSyncBusiness;

public class DeclareEntryTableUpgradeService implements IUpgradeService {

    private Log logger = LogFactory.getLog(DeclareEntryTableUpgradeService.class);

    private static final String SUCCESS_INFO = "DeclareMainTableUpgrade Data Upgrade SUCCESS!";

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        boolean success = true;
        String log = SUCCESS_INFO;
        String info = SUCCESS_INFO;

        try {
            this.doUpgrade();
        } catch (Exception e) {
            success = false;
            log = ExceptionUtils.getExceptionStackTraceMessage(e);
            info = log;
            logger.error("DeclareEntryTableUpgradeService error:{}",info);
            // Rethrowing ends the method here, so the failure values set above never reach a
            // returned result.
            throw e;
        }
        result.setLog(log);
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }

    /**
     * 升级3.0模型申报表分录数据
     */
    private void doUpgrade() {
        DeclareMainTableSyncBusiness.upgradeModel3EntryData();
    }

}
