/*
 * Lists the balance-table columns whose default advanced configuration is the opening or closing
 * balance; getDefaultValue scans them and falls back to the current-period code.
 */
package kd.taxc.bdtaxr.common.constant;

import kd.taxc.bdtaxr.common.enums.RuleConfigEnum;

/**
 * 数据源字段的默认高级配置：余额表的期初、期末列取期初、期末余额，其余字段取本期发生
 */
public enum AdvanceConfDefaultsEnum {
    GL_BALANCE_BEGIN("gl_balance", "beginlocal", RuleConfigEnum.QCYE),
    GL_BALANCE_END("gl_balance", "endlocal", RuleConfigEnum.QMYE),
    TDM_BALANCE_BEGIN("tdm_balance_new", "beginlocal", RuleConfigEnum.QCYE),
    TDM_BALANCE_END("tdm_balance_new", "endlocal", RuleConfigEnum.QMYE);

    private final String tableName;
    private final String colName;
    private final RuleConfigEnum config;

    AdvanceConfDefaultsEnum(String tableName, String colName, RuleConfigEnum config) {
        this.tableName = tableName;
        this.colName = colName;
        this.config = config;
    }

    public static String getDefaultValue(String tableName, String colName) {
        for (AdvanceConfDefaultsEnum value : values()) {
            // Both table and column must match exactly, e.g. gl_balance with endlocal yields the
            // QMYE code, while gl_balance with any other column, or null input, yields BQ.
            if (value.tableName.equals(tableName) && value.colName.equals(colName)) {
                return value.config.getRuleConfigCode();
            }
        }
        return RuleConfigEnum.BQ.getRuleConfigCode();
    }
}
