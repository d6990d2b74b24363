package kd.taxc.bdtaxr.mservice.api.ruleEngine;

import java.math.BigDecimal;
import java.util.ArrayList;

import kd.taxc.bdtaxr.common.dto.RuleEngineDto;

public interface RuleEnginService {

    /**
    * @Description: 获取取数记录返回引擎接口
    * @return: java.lang.Object
    */
    default Object getRuleEnginDataOfDetailDto(RuleEngineDto ruleEngineDto) {
        // By default this returns an empty list, so implementations that do not override it return
        // no detail records.
        return new ArrayList<>(0);
    }

    /**
     * 获取取数记录返回引擎接口
     * @param ruleEngineDto
     * @return
     */
    Object getRuleEnginData(RuleEngineDto ruleEngineDto);

    /**
     * 获取金额
     * @param totalAmount 总金额
     * @param dataDirection
     * @param dataType
     * @param taxRate
     * @return
     */
    BigDecimal getAmount(BigDecimal totalAmount, String dataDirection, String dataType, BigDecimal taxRate);

    /**
     *
     * @param totalAmount
     * @param dataDirection
     * @param dataType
     * @param taxRate
     * @param yzTaxRate
     * @return
     */
    default BigDecimal getLvtYzAmount(BigDecimal totalAmount, String dataDirection, String dataType, BigDecimal taxRate, BigDecimal yzTaxRate){
        // By default this returns zero for every input. Only an overriding implementation computes
        // an amount.
        return BigDecimal.ZERO;
    }

}
