package kd.taxc.bdtaxr.mservice.ruleEngine;

import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleFilterService;

public class RuleFilterServiceImpl implements RuleFilterService {

    @Override
    public void setRuleConfigTimeFilter(RuleTimeFilterDto ruleTimeFilterDto) {
        throw new UnsupportedOperationException("pending");
    }
}
