/*
 * Produces the counts for a property-and-behaviour-tax skill report over the start and end times
 * of the run context. The draft count sums the records created in nine tax-source entities. The
 * declare count is the number of "ccxws" rows in tcvat_nsrxx. The risk count adds the declarations
 * whose riskstatus is "1" to the risk results that riskDataService returns for "ccxws" in the same
 * window.
 */
package kd.taxc.bdtaxr.mservice.fi.handler;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.service.taxdeclare.RiskDataService;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.RiskDataServiceImpl;

/**
 * 财产和行为税：生成税源数据、申报、风险
 */
public class TcretSkillHandler extends AbstractSkillHandler {
    /**
     * One instance is shared by every handler object, because it is static.
     */
    private static RiskDataService riskDataService = new RiskDataServiceImpl();

    @Override
    protected void getParamMap1(List<Map<String, String>> data, SkillRunContext skillRunContext) {
        // The report item carries a display name, the count as text, value type "0" and the code
        // "scsysj".
        Map<String, String> param1Map = new HashMap<>();
        param1Map.put("name", ResManager.loadKDString("生成税源数据", "TcretSkillHandler_0", "taxc-bdtaxr-mservice", new Object[0]));
        param1Map.put("value", this.doCountDraft(skillRunContext));
        param1Map.put("valueType", "0");
        param1Map.put("number", "scsysj");
        data.add(param1Map);
    }

    @Override
    protected String doCountDraft(SkillRunContext skillRunContext) {
        // Each of these runs its own query, so one draft count issues nine queries over the same
        // time window.
        int fcsBasic = doCountFcsBasic(skillRunContext);
        int fcsRent = doCountFcsRent(skillRunContext);
        int tds = doCountTds(skillRunContext);
        int yhs = doCountYhs(skillRunContext);
        int cc = doCountCar(skillRunContext);
        int cb = doCountShip(skillRunContext);
        int air = doCountAir(skillRunContext);
        int solid = doCountSolid(skillRunContext);
        int qs = doCountQs(skillRunContext);
        // For example, 3 rental-house rows, 2 stamp-tax rows and zero rows elsewhere give "5".
        int count = fcsBasic + fcsRent + tds + yhs + cc + cb + air + solid + qs;
        return String.valueOf(count);
    }

    @Override
    protected String doCountDeclare(SkillRunContext skillRunContext) {
        DynamicObjectCollection declareList = doQueryDeclareList(skillRunContext);
        // A null or empty result is reported as "0" rather than failing on size().
        if (CollectionUtils.isEmpty(declareList)){
            return "0";
        }else {
            return String.valueOf(declareList.size());
        }
    }

    @Override
    protected String doCountDeclareRisk(SkillRunContext skillRunContext) {
        DynamicObjectCollection declareList = doQueryDeclareList(skillRunContext);
        // Only rows whose riskstatus is exactly "1" count, and an empty declaration list gives 0.
        long declareCount = CollectionUtils.isEmpty(declareList) ? 0 : declareList.stream().filter(d -> "1".equals(d.getString("riskstatus"))).count();
        List<Map<String, String>> maps = riskDataService.queryTctrcResultByTax("ccxws", skillRunContext.getStartTime(), skillRunContext.getEndTime());
        int riskCount = maps.size();
        // For example, 2 risky declarations and 3 risk results give "5".
        return String.valueOf(declareCount + riskCount);
    }
    private DynamicObjectCollection doQueryDeclareList(SkillRunContext skillRunContext){
        Date startTime = skillRunContext.getStartTime();
        Date endTime = skillRunContext.getEndTime();
        // Both ends are inclusive, so records created exactly at the start or end time are
        // counted.
        QFilter createTimeFilter = new QFilter("createtime", ">=", startTime).and(new QFilter("createtime", "<=", endTime));
        QFilter typeFilter = new QFilter("type", "=", "ccxws");
        // Only riskstatus is selected, because the callers count rows or test that one field.
        return QueryServiceHelper.query("tcvat_nsrxx", "riskstatus", new QFilter[]{createTimeFilter, typeFilter});

    }
    /**
     * 契税
     */
    private int doCountQs(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_qishui_dj");
    }

    /**
     * 固废
     */
    private int doCountSolid(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_solid_waste_info");
    }

    /**
     * 大气水
     */
    private int doCountAir(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_pollution_air_water");
    }

    /**
     * 船舶
     */
    private int doCountShip(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_ship_tax_fund_info");
    }

    /**
     * 车船 交强等
     */
    private int doCountCar(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_car_tax_fund_info");
    }

    /**
     * 印花税
     */
    private int doCountYhs(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tcret_yhs_tax_source_info");
    }

    /**
     * 土地使用
     */
    private int doCountTds(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_tds_basic_info");
    }

    /**
     * 房产税租金
     */
    private int doCountFcsRent(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_house_rental_info");
    }

    /**
     * 房产税面积
     */
    private int doCountFcsBasic(SkillRunContext skillRunContext) {
        return doCountByCreateTime(skillRunContext, "tdm_fcs_basic_info");
    }

    /**
     * Shared by the nine per-entity counters. It selects only id and counts the returned rows
     * within the inclusive createtime window.
     */
    private int doCountByCreateTime(SkillRunContext skillRunContext, String meta) {
        Date startTime = skillRunContext.getStartTime();
        Date endTime = skillRunContext.getEndTime();
        QFilter createTimeFilter = new QFilter("createtime", ">=", startTime).and(new QFilter("createtime", "<=", endTime));
        // The entity name is passed in as meta, so every counter applies the same time filter
        // without any other condition.
        DynamicObjectCollection result = QueryServiceHelper.query(meta, "id", new QFilter[]{createTimeFilter});
        if (CollectionUtils.isEmpty(result)){
            return 0;
        }else {
            return result.size();
        }
    }
}
