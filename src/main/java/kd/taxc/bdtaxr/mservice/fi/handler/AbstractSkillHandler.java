/*
 * Base for skill handlers that the host queries for a short list of name/value rows. getSkillData
 * first lets the subclass append its own rows through getParamMap1. It then adds a
 * declaration-count row and a risk-count row built by row. Subclasses supply only the counts and
 * the first rows; the order of the rows and the row layout are fixed here.
 */
package kd.taxc.bdtaxr.mservice.fi.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;

/**
 * 技能数据：宿主调用 getSkillData，依次给出 生成税源数据（getParamMap1）、申报、风险 三行，
 * 每行含 name/value/valueType/number。
 */
public abstract class AbstractSkillHandler {

    /**
     * getParamMap1 runs first, so the subclass rows always come before the "sb" and "fx" rows. The
     * initial capacity of 3 assumes that the subclass adds one row.
     */
    public List<Map<String, String>> getSkillData(SkillRunContext skillRunContext) {
        List<Map<String, String>> data = new ArrayList<>(3);
        getParamMap1(data, skillRunContext);
        // loadKDString returns the localised text stored under the resource key, and the Chinese
        // text is the default. The number "sb" or "fx" tells the rows apart for the host whatever
        // the language.
        data.add(row(ResManager.loadKDString("申报", "AbstractSkillHandler_0", "taxc-bdtaxr-mservice", new Object[0]),
                doCountDeclare(skillRunContext), "sb"));
        data.add(row(ResManager.loadKDString("风险", "AbstractSkillHandler_1", "taxc-bdtaxr-mservice", new Object[0]),
                doCountDeclareRisk(skillRunContext), "fx"));
        return data;
    }

    /**
     * Every row has valueType fixed at "0". The value is the count string exactly as the subclass
     * returned it, null included.
     */
    private static Map<String, String> row(String name, String value, String number) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("value", value);
        map.put("valueType", "0");
        map.put("number", number);
        return map;
    }

    protected abstract void getParamMap1(List<Map<String, String>> data, SkillRunContext skillRunContext);

    protected abstract String doCountDraft(SkillRunContext skillRunContext);

    protected abstract String doCountDeclare(SkillRunContext skillRunContext);

    protected abstract String doCountDeclareRisk(SkillRunContext skillRunContext);
}
