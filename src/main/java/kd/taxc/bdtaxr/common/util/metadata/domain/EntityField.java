package kd.taxc.bdtaxr.common.util.metadata.domain;

/**
 * 实体字段：申报表字段表（键为 实体#字段）的值
 */
public class EntityField {
}
