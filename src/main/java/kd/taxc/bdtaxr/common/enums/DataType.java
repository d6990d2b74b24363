/*
 * Four fetch types with lower-case text codes. For example, JSFLQS turns a tax-inclusive 113 at a
 * 0.13 rate into 113 / 1.13 = 100.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 取数类型
 */
public enum DataType {
    /** 价税分离取数：含税金额/(1+税率) */
    JSFLQS("jsflqs"),
    /** 初算税额反推：税额/税率 */
    CYSLDSQS("cysldsqs"),
    /** 税额换算含税收入：税额/税率*(1+税率) */
    SEHSHSJ("sehshsj"),
    /** 固定比例取数：金额*比例 */
    GJQS("gjqs");

    private final String code;

    DataType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
