package kd.taxc.bdtaxr.business.taxdeclare.update;

/**
 * 草稿跟随：源单据（申报表）同步到草稿主表
 */
public class BillSyncBusiness {

    public static void upgradeSyncData(String targetEntity, String sourceEntity) {
        throw new UnsupportedOperationException("pending");
    }
}
