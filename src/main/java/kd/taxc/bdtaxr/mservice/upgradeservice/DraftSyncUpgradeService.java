/*
 * After the upgrade SQL runs, syncs draft data from tctb_draft_main into the tcvat_nsrxx and
 * tpo_declare_main_tsd targets through BillSyncBusiness. Both syncs share one new transaction, and
 * any error rolls it back and propagates. Only a fully successful run builds and returns a result
 * with SUCCESS_INFO.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.business.taxdeclare.update.BillSyncBusiness;

/**
 *
 * @Description 草稿跟随升级服务
 */
public class DraftSyncUpgradeService implements IUpgradeService {
    private static final Log logger = LogFactory.getLog(DraftSyncUpgradeService.class);
    private static final String SUCCESS_INFO = "DraftSyncUpgradeService Data Upgrade SUCCESS!";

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
            throw e;
        }
        result.setLog(log);
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }

    /**
     * 草稿跟随
     */
    private void doUpgrade() {
        // requiresNew keeps this work apart from any caller transaction, so the two sync calls
        // commit or roll back together.
        try (TXHandle h = TX.requiresNew()) {
            try {
                BillSyncBusiness.upgradeSyncData("tctb_draft_main","tcvat_nsrxx");
                BillSyncBusiness.upgradeSyncData("tctb_draft_main","tpo_declare_main_tsd");
            } catch (Throwable ex) {
                // markRollback must come before the rethrow so that closing the handle undoes the
                // first sync when the second fails.
                logger.error("upgradeSyncData error",ex);
                // 标记回滚
                h.markRollback();
                throw ex;
            }
        }
    }
}
