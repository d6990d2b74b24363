package kd.taxc.bdtaxr.common.enums;

/**
 * 申报表保存来源
 */
public enum DeclareSaveSourceEnum {
    /** 服务端自动生成 */
    SERVER
}
