package kd.taxc.bdtaxr.mservice.api.rulecalculate;

import java.util.List;
import java.util.Map;

/**
 * Rule calculation service. Results are keyed by Long id, by String rule number, or returned as a
 * list of maps for one org.
 */
public interface RuleCalculateService {

    /**
     * 规则公式计算
     * @param ruleType
     * @param ids
     * @return
     */
    public Map<Long, Object> ruleCalService(String ruleType, List<Long> ids);

    /**
     * 根据规则编号执行规则计算
     * @param bizType
     * @param ruleNumbers
     * @return
     */
    public Map<String, String> ruleCalServiceByRuleNumbers(String bizType, List<String> ruleNumbers);

    /**
     * 批量规则公式计算
     * @param ruleType
     * @param orgId
     * @return
     */
    public List<Map<String, Object>> batchRuleCalService(String ruleType, Long orgId);
}
