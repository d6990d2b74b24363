/*
 * Before the upgrade SQL runs, fills ftaxsystem and ftaxareagroup on t_bdtaxr_rulefetch_main rows
 * whose ftaxsystem is 0 or null. The run is skipped when that table or any of three metadata
 * entities is absent. Rows whose template is not one of the listed template types get the fixed
 * TAXSYSTEM and TAXAREAGROUP values. Rows with a listed template copy both values from the single
 * tpo_declare_main_tsd row that matches them on org, period start, period end, template and
 * purpose. All updates run as one batch in a new transaction, and exceptions are caught and
 * reported in the result.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.upgrade.AbstractUpgradeFormPlugin;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.db.DBUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;

/**
 *
 * 取数下钻弹窗主表数据处理
 *
 */
public class RuleFetchMainUpgradeService extends AbstractUpgradeFormPlugin {

    private Log LOGGER = LogFactory.getLog(RuleFetchMainUpgradeService.class);
    private static final String BDTAXR_RULE_FETCH_MAIN = "bdtaxr_rule_fetch_main";
    private static final String TPO_DECLARE_MAIN_TSD = "tpo_declare_main_tsd";
    private static final String TPO_TEMPLATE = "tpo_template";
    private static final String T_BDTAXR_RULEFETCH_MAIN = "t_bdtaxr_rulefetch_main";
    /**
     * Fixed tax system and area group written to rows whose template is not in GTCP_TEMPLATETYPES.
     */
    private static final Long TAXSYSTEM = 1L;
    private static final Long TAXAREAGROUP = 1708040530098667520L;
    /**
     * Parameter order is tax system, area group, then row id, matching each Object[] built in
     * update.
     */
    private static final String UPDATE_SQL = "update " + T_BDTAXR_RULEFETCH_MAIN + " set ftaxsystem=?,ftaxareagroup=? where fid = ?;";
    /**
     * Picks the rows still lacking a tax system, which limits the update to those rows.
     */
    private static final String RANGE_QUERY_SQL = "select fid from t_bdtaxr_rulefetch_main  where ftaxsystem = 0 or ftaxsystem is null;";

    /**
     * Template types whose rows take their values from a matching declaration row instead of the
     * fixed constants.
     */
    private static final List<String> GTCP_TEMPLATETYPES = Arrays.asList("Overseas_VAT",
            "Overseas_CIT",
            "USA_CIT",
            "Overseas_VAT_RTA",
            "USA_CIT_RTA",
            "Overseas_CIT_RTA");

    @Override
    protected IUpgradeService getService() {
        // Hands this instance to the AbstractUpgradeFormPlugin base class.
        return this;
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        result.setLog(ResManager.loadKDString("取数下钻弹窗主表数据处理成功。", "RuleFetchMainUpgradeService_0", "taxc-bdtaxr-mservice", new Object[0]));
        try {

            LOGGER.info("开始执行通用：取数下钻弹窗主表数据升级处理===>>>>>>");
            //判断数据库中是否存在表
            List<String> tables = Collections.singletonList(T_BDTAXR_RULEFETCH_MAIN);
            for (String table : tables) {
                // TAXC is inherited rather than declared here; a missing table returns a result
                // that still reports success, with a log saying nothing was run.
                if (!DB.exitsTable(DBRoute.of(TAXC), table)) {
                    result.setLog("Not exist table,no run process," + JsonUtil.toJson(tables));
                    return result;
                }

            }

            //判断数据库中是否存在元数据
            List<String> metas = Arrays.asList(TPO_DECLARE_MAIN_TSD, BDTAXR_RULE_FETCH_MAIN,TPO_TEMPLATE);
            for (String meta : metas) {
                if (!metaIsExist(meta)) {
                    LOGGER.info(">>>>>>元数据不存在");
                    result.setLog("Not exist metadata,no run process," + JsonUtil.toJson(metas));
                    return result;
                }
            }

            LOGGER.info(">>>>>>开始升级");
            update();
            LOGGER.info(">>>>>>升级结束");
        } catch (Exception e) {
            result.setLog(ResManager.loadKDString("取数下钻弹窗主表数据处理失败。", "RuleFetchMainUpgradeService_1", "taxc-bdtaxr-mservice", new Object[0]));
            LOGGER.error("RuleFetchMainUpgradeService FAILURE", e);
            // Failure shows only in the log text and the stack trace in error info, since success
            // stays true.
            result.setSuccess(true);
            result.setErrorInfo(this.getStackTraceMessage(e));
        }
        return result;
    }

    /**
     * Builds every update parameter row in memory first, then writes them all at once.
     */
    private void update() {
        List<Object[]> paramList = new ArrayList<>(256);
        DynamicObjectCollection templates = QueryServiceHelper.query(TPO_TEMPLATE,
                "id ",
                new QFilter("type", "in", GTCP_TEMPLATETYPES).toArray());
        // Ids of templates whose type is in the listed types; later lookups on this list are
        // linear scans.
        List<Long> tempIds = templates.stream().map(row -> row.getLong("id")).collect(Collectors.toList());

        List<Long> rangePks = queryRangePk();
        DynamicObjectCollection mains = QueryServiceHelper.query(BDTAXR_RULE_FETCH_MAIN,
                "id,org,skssqq,skssqz,templateid,purpose",
                new QFilter[]{new QFilter("templateid", ">", 0L), new QFilter("id", "in", rangePks)});
        ArrayList<DynamicObject> gtcpList = new ArrayList<>();
        for (DynamicObject main : mains) {
            Long templateid = main.getLong("templateid");
            // Non-listed template: the fixed constants are queued at once and the row goes no
            // further.
            if (!tempIds.contains(templateid)) {
                paramList.add(new Object[]{TAXSYSTEM, TAXAREAGROUP, main.getLong("id")});
                continue;
            }
            gtcpList.add(main);
        }

        DynamicObjectCollection tsds = QueryServiceHelper.query(TPO_DECLARE_MAIN_TSD,
                "id,org,skssqq,skssqz,templateid,draftpurpose,taxsystem,taxareagroup",
                new QFilter[]{
                        new QFilter("templateid", "in", tempIds),
                        QFilter.isNotNull("skssqq"),
                        QFilter.isNotNull("skssqz")});
        // The key joins org, formatted start date, formatted end date, template id and
        // draftpurpose with no separator; org 12 with template 34 gives "12" + start + end + "34"
        // + purpose, and a null purpose becomes the text "null".
        Map<String, List<DynamicObject>> map = tsds.stream().collect(Collectors.groupingBy(row -> row.getLong("org") + "" +
                DateUtils.format(row.getDate("skssqq")) + "" +
                DateUtils.format(row.getDate("skssqz")) + "" +
                row.getLong("templateid") + "" +
                row.getString("draftpurpose")));
        for (DynamicObject main : gtcpList) {
            // Built in the same order from the main row, using its purpose field where the
            // declaration rows use draftpurpose.
            String key = main.getLong("org") + "" + DateUtils.format(main.getDate("skssqq")) + "" +
                    DateUtils.format(main.getDate("skssqz")) + "" + main.getLong("templateid") + "" + main.getString("purpose");
            // Only an exact, unique match is used; rows with zero or several matching declarations
            // are left unchanged.
            if (map.containsKey(key) && map.get(key).size() == 1) {
                DynamicObject tsd = map.get(key).get(0);
                paramList.add(new Object[]{tsd.getLong("taxsystem"), tsd.getLong("taxareagroup"), main.getLong("id")});
            }
        }

        // A separately named new transaction, so a failed batch rolls back only these updates.
        try (TXHandle h = TX.requiresNew("RuleFetchMainUpgradeService")) {
            try {
                LOGGER.info(">>>>>>更新数据{}条", paramList.size());
                if (EmptyCheckUtils.isNotEmpty(paramList)) {
                    // The batch is skipped when nothing qualified.
                    DBUtils.executeBatch(TAXC, UPDATE_SQL, paramList);
                }
            } catch (Throwable ex) {
                // 标记回滚
                h.markRollback();
                throw ex;
            }
        }
    }

    /**
     * Runs RANGE_QUERY_SQL directly and collects each FID into the outer list; the handler's own
     * return value is an empty list.
     */
    private List<Long> queryRangePk() {
        List<Long> list = new ArrayList<>(16);
        // required joins a current transaction if there is one, so a rollback mark here also
        // affects that caller.
        try (TXHandle h = TX.required()) {
            try {
                DB.query(DBRoute.of(TAXC), RANGE_QUERY_SQL, rs -> {
                    List<Map<String, Object>> resultRows = new ArrayList<>(16);
                    while (rs.next()) {
                        list.add(rs.getLong("FID"));
                    }
                    return resultRows;
                });
            } catch (Exception ex) {
                // 标记回滚
                h.markRollback();
                throw ex;
            }
        }
        return list;
    }
}
