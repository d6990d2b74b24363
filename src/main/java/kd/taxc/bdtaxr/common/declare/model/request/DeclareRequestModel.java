/*
 * Carries a declaration request, which identifies one report either by id or by org, template type
 * and period. It also passes business parameters and the template's report-code-to-entity map.
 * DeclareServiceHelper.queryMain prefers the id, and entities adds metaDataMap's entities to those
 * read or cleared.
 */
package kd.taxc.bdtaxr.common.declare.model.request;

import java.util.HashMap;
import java.util.Map;

/**
 * 申报请求：申报表id（已有时）、组织、模板、税款所属期（yyyy-MM-dd）与业务参数
 */
public class DeclareRequestModel {

    /**
     * When set, lookups use the id and ignore org, type and period.
     */
    private Long id;
    private Long orgId;
    private Long templateId;
    /** 模板类型，即申报表 tcvat_nsrxx 的 type */
    private String templateType;
    /**
     * Both period bounds are strings; DeclareServiceHelper parses them as yyyy-MM-dd, and they
     * must match the stored dates exactly.
     */
    private String skssqq;
    private String skssqz;
    /** 业务参数，如 declaredatatype、declareVersion、remarks */
    private Map<String, String> businessMap = new HashMap<>();
    private Map<String, Object> extendParams;
    /** 模板的报表编码 -> 实体标识 */
    private Map<String, String> metaDataMap = new HashMap<>();

    /**
     * Returns null for a null businessMap, which setBusinessMap allows.
     */
    public String getBusinessValue(String key) {
        return businessMap == null ? null : businessMap.get(key);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(String skssqq) {
        this.skssqq = skssqq;
    }

    public String getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(String skssqz) {
        this.skssqz = skssqz;
    }

    public Map<String, String> getBusinessMap() {
        return businessMap;
    }

    public void setBusinessMap(Map<String, String> businessMap) {
        this.businessMap = businessMap;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }

    public void setExtendParams(Map<String, Object> extendParams) {
        this.extendParams = extendParams;
    }

    public Map<String, String> getMetaDataMap() {
        return metaDataMap;
    }

    /**
     * Null is accepted; DeclareServiceHelper.entities then adds no extra entities.
     */
    public void setMetaDataMap(Map<String, String> metaDataMap) {
        this.metaDataMap = metaDataMap;
    }
}
