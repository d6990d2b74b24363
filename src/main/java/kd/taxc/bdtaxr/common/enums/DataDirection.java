/*
 * Two fetch directions whose text codes, "1" and "-1", are what getCode returns and what string
 * fields store.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 取数方向：正向取原值，反向取相反数
 */
public enum DataDirection {
    POSITIVE("1"),
    NEGATIVE("-1");

    private final String code;

    DataDirection(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
