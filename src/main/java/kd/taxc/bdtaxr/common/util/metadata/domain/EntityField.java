package kd.taxc.bdtaxr.common.util.metadata.domain;

/**
 * 实体字段：所属实体、字段标识与字段类型
 */
public class EntityField {

    private String entity;
    private String fieldName;
    private String fieldType;

    public EntityField() {
    }

    public EntityField(String entity, String fieldName, String fieldType) {
        this.entity = entity;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
