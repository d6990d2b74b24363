package kd.taxc.bdtaxr.mservice.api.rulecalculate;

import java.util.List;
import java.util.Map;

/**
 * Rule calculation service. Results are keyed by Long id, by String rule number, or returned as a
 * list of maps for one batch rule.
 */
public interface RuleCalculateService {

    /**
     * 规则公式计算
     * @param bussinessParamsStr
     * @param ruleIds
     * @return
     */
    public Map<Long, Object> ruleCalService(String bussinessParamsStr, List<Long> ruleIds);

    /**
     * 根据规则编号执行规则计算
     * @param bussinessParamsStr
     * @param ruleNumbers
     * @return
     */
    public Map<String, String> ruleCalServiceByRuleNumbers(String bussinessParamsStr, List<String> ruleNumbers);

    /**
     * 批量规则公式计算
     * @param bussinessParamsStr
     * @param ruleId
     * @return
     */
    public List<Map<String, Object>> batchRuleCalService(String bussinessParamsStr, Long ruleId);
}
