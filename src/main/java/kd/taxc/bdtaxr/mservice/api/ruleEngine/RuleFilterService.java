package kd.taxc.bdtaxr.mservice.api.ruleEngine;

import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;

/**
 * 规则取数时间过滤
 */
public interface RuleFilterService {

    /**
     * 按高级配置给取数条件加上期间过滤，并回写调整后的起止日期
     */
    void setRuleConfigTimeFilter(RuleTimeFilterDto ruleTimeFilterDto);
}
