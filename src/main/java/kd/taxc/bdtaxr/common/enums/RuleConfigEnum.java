/*
 * Six period codes for rule fetching, read through getRuleConfigCode. RuleConfigUtils.period gives
 * special ranges only to sqqms and bnlj and treats every other code as the current period.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 规则取数的高级配置（取数期间）
 */
public enum RuleConfigEnum {
    /** 本期发生 */
    BQ("bq"),
    /** 上期期末数 */
    SQQMS("sqqms"),
    /** 本年累计 */
    BNLJ("bnlj"),
    /** 合计（不按期间拆分） */
    TOTAL("total"),
    /** 期初余额 */
    QCYE("qcye"),
    /** 期末余额 */
    QMYE("qmye");

    private final String ruleConfigCode;

    RuleConfigEnum(String ruleConfigCode) {
        this.ruleConfigCode = ruleConfigCode;
    }

    public String getRuleConfigCode() {
        return ruleConfigCode;
    }
}
