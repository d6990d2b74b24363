package kd.taxc.bdtaxr.common.refactor.rule.rulecal.task;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

/**
 * 规则计算任务：对 bdtaxr_rule_set 的规则逐条计算，结果为 规则id -> 值
 */
public class RuleSettingTask implements Callable<Object> {

    private final BussinessParamsVo bussinessParams;
    private final List<DynamicObject> rules;

    public RuleSettingTask(BussinessParamsVo bussinessParams, List<DynamicObject> rules) {
        this.bussinessParams = bussinessParams;
        this.rules = rules;
    }

    @Override
    public Map<Long, Object> call() {
        throw new UnsupportedOperationException("pending");
    }
}
