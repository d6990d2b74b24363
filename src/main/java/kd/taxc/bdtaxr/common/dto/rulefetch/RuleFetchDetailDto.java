/*
 * Holds one rule entry's fetch settings together with its two amounts. The settings say which data
 * source and amount field to read, the fetch type and direction, a pair of dates, and the
 * condition and advanced configuration as text. originAmount is the raw total and fetchAmount the
 * converted one. The class converts nothing itself; callers fill both amounts.
 */
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 规则取数明细：一条规则分录的取数结果
 */
public class RuleFetchDetailDto {

    private String bizName;
    /** 数据源 tctb_custom_datasource */
    private Long dataSource;
    /** 金额字段 tctb_datasource_entry */
    private Long amountField;
    /**
     * Kept as free text; the class places no restriction on its values.
     */
    private String amountType;
    /** 取数类型 DataType */
    private String fetchType;
    /** 取数方向 DataDirection */
    private String fetchDirection;
    /**
     * A flag kept as a String rather than a boolean, so its accepted values are set by whoever
     * writes it.
     */
    private String absolute;
    /**
     * Advanced configuration kept as raw JSON text; nothing in this class parses it.
     */
    private String advancedconfjson;
    /**
     * conditionJson and filterCondition are two separate condition strings, and neither is
     * validated here.
     */
    private String conditionJson;
    private String filterCondition;
    /**
     * skssqq and skssqz form a date pair; the class does not check that the first is not after the
     * second.
     */
    private Date skssqq;
    private Date skssqz;
    /** 取数合计 */
    private BigDecimal originAmount;
    /** 按方向、取数类型与税率换算后的金额 */
    private BigDecimal fetchAmount;

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public Long getDataSource() {
        return dataSource;
    }

    public void setDataSource(Long dataSource) {
        this.dataSource = dataSource;
    }

    public Long getAmountField() {
        return amountField;
    }

    public void setAmountField(Long amountField) {
        this.amountField = amountField;
    }

    public String getAmountType() {
        return amountType;
    }

    public void setAmountType(String amountType) {
        this.amountType = amountType;
    }

    public String getFetchType() {
        return fetchType;
    }

    public void setFetchType(String fetchType) {
        this.fetchType = fetchType;
    }

    public String getFetchDirection() {
        return fetchDirection;
    }

    public void setFetchDirection(String fetchDirection) {
        this.fetchDirection = fetchDirection;
    }

    public String getAbsolute() {
        return absolute;
    }

    public void setAbsolute(String absolute) {
        this.absolute = absolute;
    }

    public String getAdvancedconfjson() {
        return advancedconfjson;
    }

    public void setAdvancedconfjson(String advancedconfjson) {
        this.advancedconfjson = advancedconfjson;
    }

    public String getConditionJson() {
        return conditionJson;
    }

    public void setConditionJson(String conditionJson) {
        this.conditionJson = conditionJson;
    }

    public String getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(String filterCondition) {
        this.filterCondition = filterCondition;
    }

    public Date getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(Date skssqq) {
        this.skssqq = skssqq;
    }

    public Date getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(Date skssqz) {
        this.skssqz = skssqz;
    }

    public BigDecimal getOriginAmount() {
        return originAmount;
    }

    public void setOriginAmount(BigDecimal originAmount) {
        this.originAmount = originAmount;
    }

    public BigDecimal getFetchAmount() {
        return fetchAmount;
    }

    /**
     * Holds the converted amount. For example, with DataDirection NEGATIVE and DataType JSFLQS at
     * a 0.13 rate, an origin of 113 would become -100, as those enums describe.
     */
    public void setFetchAmount(BigDecimal fetchAmount) {
        this.fetchAmount = fetchAmount;
    }
}
