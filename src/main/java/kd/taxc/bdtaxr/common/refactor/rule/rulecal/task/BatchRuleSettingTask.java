/*
 * Computes the rules of a batch rule set for one set of business parameters and collects each
 * result under the rule's number. When submitted to ThreadPoolsService, it is split into one task
 * per rule. Each rule then runs on its own in the pool, and each future holds a one-entry map that
 * callers combine.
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
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

/**
 * 批量规则计算任务：对 bdtaxr_batch_rule_set 的规则逐条计算，结果为 规则编码 -> 值（单值的文本，或各分组行的JSON）
 */
public class BatchRuleSettingTask implements Callable<Object>, ThreadPoolsService.SplitTask {

    private final BussinessParamsVo bussinessParams;
    private final List<DynamicObject> rules;

    public BatchRuleSettingTask(BussinessParamsVo bussinessParams, List<DynamicObject> rules) {
        this.bussinessParams = bussinessParams;
        this.rules = rules;
    }

    @Override
    public Map<String, String> call() {
        Map<String, String> result = new HashMap<>(rules.size());
        for (DynamicObject rule : rules) {
            Object value = BatchRuleSetBusiness.value(BatchRuleSetBusiness.batchCalculate(bussinessParams, rule));
            // A list result becomes JSON text, null stays null, and anything else becomes its
            // toString, so every value in the map is a String.
            result.put(rule.getString("number"), value instanceof List ? JsonUtil.toJson(value) : value == null ? null : value.toString());
        }
        return result;
    }

    @Override
    public List<Callable<Object>> split() {
        List<Callable<Object>> tasks = new ArrayList<>();
        rules.forEach(rule -> tasks.add(new BatchRuleSettingTask(bussinessParams, Collections.singletonList(rule))));
        return tasks;
    }
}
