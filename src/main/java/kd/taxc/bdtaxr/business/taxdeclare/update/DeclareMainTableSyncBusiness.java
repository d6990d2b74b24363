package kd.taxc.bdtaxr.business.taxdeclare.update;

/**
 * 申报主表数据同步
 */
public class DeclareMainTableSyncBusiness {

    /**
     * 升级3.0模型申报表分录数据
     */
    public static void upgradeModel3EntryData() {
        throw new UnsupportedOperationException("pending");
    }
}
