/*
 * Chooses the advanced-configuration value for a rule field. A default comes from a few hard-coded
 * entity and table cases, or otherwise from AdvanceConfDefaultsEnum. The allowed values are the
 * comma list stored in the accesslogic of the datasource entry for the column. The edited value is
 * used if it is allowed, then the default if it is allowed, and otherwise the first non-empty
 * allowed item.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.constant.AdvanceConfDefaultsEnum;
import kd.taxc.bdtaxr.common.enums.RuleConfigEnum;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.DefaultAdvanceConfService;

public class DefaultAdvanceConfServiceImpl implements DefaultAdvanceConfService {
    @Override
    public String getDefaultValue(String entityName, String number, String tableName,String colName) {
        // 获取特殊规则的默认值
        String advancedconf="";

        // Rule numbers "021" and "022" of tccit_profits_rule get SQQMS unless the table is
        // tdm_balance_new.
        if ("tccit_profits_rule".equals(entityName) && Lists.newArrayList("021", "022").contains(number) && !"tdm_balance_new".equals(tableName)) {
            advancedconf= RuleConfigEnum.SQQMS.getRuleConfigCode();

        }else if( "tccit_other_rule".equals(entityName) && ("tcret_ccxws_zb_hb".equals(tableName))
                || "totf_rule_waterfund".equals(entityName) && ("tcvat_ybnsr_zb".equals(tableName) || "tcvat_xgm_zb".equals(tableName))){
            // Because && binds tighter than ||, TOTAL applies to tccit_other_rule with
            // tcret_ccxws_zb_hb, or to totf_rule_waterfund with either VAT main table.
            advancedconf= RuleConfigEnum.TOTAL.getRuleConfigCode();
            }else {
                // All other cases look up the default by table and column, so the entity name and
                // number play no part here.
                advancedconf = AdvanceConfDefaultsEnum.getDefaultValue(tableName, colName);
            }

        return advancedconf;
    }

    @Override
    public String getValue(String entityName, String number, String tableName, String colName,Long datasourceId,String editedValue){
        // The default is computed even when it ends up unused, which happens when editedValue is
        // empty or the allowed list is empty.
        String defaultValue = getDefaultValue(entityName, number, tableName, colName);
        String configs = getFromDatasource(datasourceId, colName);//填报说明从数据源存配置
        // With no allowed list, the result is null whatever the edited value or the default is.
        if(configs==null || configs.length()==0 ){ // 如果未配置可使用数据, 返回空
            return null;
        }
        // The default is checked only when an edited value is present. With an empty editedValue
        // the first allowed item wins, even over an allowed default.
        if(StringUtil.isNotEmpty(editedValue)){
            // Only whole items of the comma list match, so "A" does not match inside "AB,C".
            if(Arrays.asList(configs.split(",")).contains(editedValue)){//编辑值可以使用，就应用
                return editedValue;
            }
            if(Arrays.asList(configs.split(",")).contains(defaultValue)){//编辑值不可用，检查默认值可用就用
                return defaultValue;
            }
        }
        //否则拿配置值第一个
        Optional<String> op = Arrays.stream(configs.split(",")).filter(item -> StringUtil.isNotEmpty(item)).findFirst();
        // With configs "A,,B", an edited value "C" and a default "B", the result is "B"; with no
        // edited value it is "A"; and configs ",," gives null.
        return op.isPresent()?op.get():null;
    }

    /**
     * Returns the accesslogic of the first entry whose fieldname equals column, or null when none
     * matches.
     */
    private String getFromDatasource(Long datasourceId,String column){
        // The datasource is read from cache by id, and its "entryentity" rows map field names to
        // their accesslogic lists.
        DynamicObject dyn = BusinessDataServiceHelper.loadSingleFromCache(datasourceId, "tctb_custom_datasource");
        DynamicObjectCollection configs = dyn.getDynamicObjectCollection("entryentity");
        // 取字段名匹配的第一行
        Optional<DynamicObject> op = configs.stream().filter(item -> item.getString("fieldname").equals(column)).findFirst();
        if(!op.isPresent()){
            return null;
        }
        return op.get().getString("accesslogic");
    }
}
