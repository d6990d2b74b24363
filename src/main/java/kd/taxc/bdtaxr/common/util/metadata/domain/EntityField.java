package kd.taxc.bdtaxr.common.util.metadata.domain;

/**
 * 实体字段：所属实体与字段标识
 */
public class EntityField {

    private final String entity;
    private final String fieldName;

    public EntityField(String entity, String fieldName) {
        this.entity = entity;
        this.fieldName = fieldName;
    }

    public String getEntity() {
        return entity;
    }

    public String getFieldName() {
        return fieldName;
    }
}
