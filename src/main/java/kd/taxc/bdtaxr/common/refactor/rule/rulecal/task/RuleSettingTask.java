/*
 * Computes single rules for one set of business parameters and keys each result by rule id. Each
 * call to the shared calculation receives the rule's condition JSON, its group fields, one
 * function and one distinct field. Like the batch task, it splits into one task per rule, so each
 * rule runs separately in the shared pool.
 */
package kd.taxc.bdtaxr.common.refactor.rule.rulecal.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.business.rulecalculate.BatchRuleSetBusiness;
import kd.taxc.bdtaxr.common.threadpools.ThreadPoolsService;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

/**
 * 规则计算任务：对 bdtaxr_rule_set 的规则逐条计算，结果为 规则id -> 值（无分组时为单值，否则为各分组行）
 */
public class RuleSettingTask implements Callable<Object>, ThreadPoolsService.SplitTask {

    private final BussinessParamsVo bussinessParams;
    private final List<DynamicObject> rules;

    public RuleSettingTask(BussinessParamsVo bussinessParams, List<DynamicObject> rules) {
        this.bussinessParams = bussinessParams;
        this.rules = rules;
    }

    @Override
    public Map<Long, Object> call() {
        Map<Long, Object> result = new HashMap<>(rules.size());
        for (DynamicObject rule : rules) {
            // Func and the distinct field are each wrapped in a one-element list. The value is
            // stored as returned, not turned into text as the batch task does.
            result.put(rule.getLong("id"), BatchRuleSetBusiness.value(BatchRuleSetBusiness.calculate(bussinessParams, null,
                    rule.getString("conditionjson"), rule.getString("groupfields"),
                    Collections.singletonList(rule.getString("func")), Collections.singletonList(rule.get("distinctfield.id")))));
        }
        return result;
    }

    @Override
    public List<Callable<Object>> split() {
        List<Callable<Object>> tasks = new ArrayList<>();
        rules.forEach(rule -> tasks.add(new RuleSettingTask(bussinessParams, Collections.singletonList(rule))));
        return tasks;
    }
}
