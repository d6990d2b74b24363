package kd.taxc.bdtaxr.mservice.api.ruleEngine;

public interface DefaultAdvanceConfService {

    /**
     *
     * @param advancedName bdtaxr_taxcalr_advancedconf高级模板名称，不能重复
     * @param type 配置字段的类型 如CK/TZX/ML/DM等
     * @param value 配置字段的名称
     * @param dynHead 动态请求参数名如id
     * @return
     */
    String getDefaultValue(String advancedName, String type, String value, String dynHead);


    /**
     * The column's value allowed by the data source's config: an allowed edited value, else (when
     * an edited value is given) an allowed default of getDefaultValue, else the first configured
     * value.
     */
    String getValue(String advancedName, String type, String value, String dynHead,Long datasourceId, String editedValue);

}
