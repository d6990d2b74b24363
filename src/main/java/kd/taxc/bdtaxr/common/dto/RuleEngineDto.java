/*
 * Carries one rule engine fetch request: organisations, tax category, period, the detail entity to
 * fill, flags and the rule entries to evaluate. Rule entries can be set directly or built from
 * maps through setRules, which appends to the entries already held. The collection and both maps
 * start empty, so callers can fill them in place without a null check.
 */
package kd.taxc.bdtaxr.common.dto;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 规则引擎取数请求：税务组织、期间、取数明细实体与规则分录
 */
public class RuleEngineDto {

    private Long orgId;
    private Long taxorgid;
    private Long taxCategoryId;
    private Date startdate;
    private Date enddate;
    /** 取数明细实体 */
    private String entityType;
    /**
     * A plain string that is not checked against RuleEnginEntityTypeEnum here.
     */
    private String ruleEnginEntityType;
    private String taxaccountserialno;
    private String rulePurpose;
    /**
     * Defaults to false.
     */
    private boolean enableGroupByMappingField;
    /** 规则分录，分录行的父对象是规则 */
    private DynamicObjectCollection ruleSetAccounting = new DynamicObjectCollection();
    /** 数据源 -> 项目编码 -> 追加过滤条件 */
    private Map<String, Map<String, List<QFilter>>> ruleFilterMap = new HashMap<>();
    /** 调用方预先算好的上下文（orgRelationMap、fiBdAccounts） */
    private Map<String, Object> cxtMap = new HashMap<>();

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getTaxorgid() {
        return taxorgid;
    }

    public void setTaxorgid(Long taxorgid) {
        this.taxorgid = taxorgid;
    }

    public Long getTaxCategoryId() {
        return taxCategoryId;
    }

    public void setTaxCategoryId(Long taxCategoryId) {
        this.taxCategoryId = taxCategoryId;
    }

    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getRuleEnginEntityType() {
        return ruleEnginEntityType;
    }

    public void setRuleEnginEntityType(String ruleEnginEntityType) {
        this.ruleEnginEntityType = ruleEnginEntityType;
    }

    public String getTaxaccountserialno() {
        return taxaccountserialno;
    }

    public void setTaxaccountserialno(String taxaccountserialno) {
        this.taxaccountserialno = taxaccountserialno;
    }

    public String getRulePurpose() {
        return rulePurpose;
    }

    public void setRulePurpose(String rulePurpose) {
        this.rulePurpose = rulePurpose;
    }

    public boolean getEnableGroupByMappingField() {
        return enableGroupByMappingField;
    }

    public void setEnableGroupByMappingField(boolean enableGroupByMappingField) {
        this.enableGroupByMappingField = enableGroupByMappingField;
    }

    public DynamicObjectCollection getRuleSetAccounting() {
        return ruleSetAccounting;
    }

    /**
     * Replacing the collection discards any entries already added through setRules.
     */
    public void setRuleSetAccounting(DynamicObjectCollection ruleSetAccounting) {
        this.ruleSetAccounting = ruleSetAccounting;
    }

    /**
     * 以JSON传入规则：每条规则是一行 bdtaxr_rule_setting（number、item、分录 entryentity），其分录行追加为规则分录，父对象是该规则
     */
    public void setRules(List<Map<String, Object>> rules) {
        // Each map becomes a new bdtaxr_rule_setting object whose entries are appended, and
        // earlier entries are kept, so calling twice accumulates; a null list throws
        // NullPointerException.
        for (Map<String, Object> rule : rules) {
            DynamicObject ruleObj = BusinessDataServiceHelper.newDynamicObject("bdtaxr_rule_setting");
            // Every key is passed to set as a property name, so the keys must name properties of
            // bdtaxr_rule_setting, with the entry rows under entryentity.
            rule.forEach(ruleObj::set);
            // The rule object itself is not stored in this DTO; only its entryentity rows are
            // added.
            ruleSetAccounting.addAll(ruleObj.getDynamicObjectCollection("entryentity"));
        }
    }

    public Map<String, Map<String, List<QFilter>>> getRuleFilterMap() {
        return ruleFilterMap;
    }

    public void setRuleFilterMap(Map<String, Map<String, List<QFilter>>> ruleFilterMap) {
        this.ruleFilterMap = ruleFilterMap;
    }

    public Map<String, Object> getCxtMap() {
        return cxtMap;
    }

    /**
     * Null is accepted and replaces the default empty map, so later reads see null.
     */
    public void setCxtMap(Map<String, Object> cxtMap) {
        this.cxtMap = cxtMap;
    }
}
