/*
 * Carries the result of querying or calculating a declaration report: the report id, its cell map
 * keyed entity#row#field, parameters, dynamic rows and an error message.
 */
package kd.taxc.bdtaxr.common.declare.model.response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申报应答：申报表id、单元格数据（实体#行号#字段 -> 值）、参数、动态行与错误信息
 */
public class DeclareResponseModel {

    /**
     * Stays null when no report was found.
     */
    private Long id;
    /**
     * Starts empty so cells can be read and put without a null check; getData returns this live
     * map, which handlers edit in place.
     */
    private Map<String, String> data = new HashMap<>();
    private Map<String, Object> paramMap = new HashMap<>();
    /** 动态行表的行数据 */
    private List<Map<String, Object>> dynRowList;
    private String errorMessage;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public List<Map<String, Object>> getDynRowList() {
        return dynRowList;
    }

    public void setDynRowList(List<Map<String, Object>> dynRowList) {
        this.dynRowList = dynRowList;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
