/*
 * Carries what the save step needs for one declaration sheet: its id, the request model it belongs
 * to, and the cell values keyed by entity, row and field. The class only holds values and checks
 * nothing, so any field can be null until a caller sets it.
 */
package kd.taxc.bdtaxr.common.dto;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

/**
 * 申报表保存数据：保存前预处理的结果，保存服务据此写主表与单元格行
 */
public class TaxDeclareSaveDataDto {

    private Long sbbId;
    private DeclareRequestModel declareRequestModel;
    /** 实体#行号#字段 -> 值 */
    private Map<String, String> data;

    public Long getSbbId() {
        return sbbId;
    }

    public void setSbbId(Long sbbId) {
        this.sbbId = sbbId;
    }

    public DeclareRequestModel getDeclareRequestModel() {
        return declareRequestModel;
    }

    public void setDeclareRequestModel(DeclareRequestModel declareRequestModel) {
        this.declareRequestModel = declareRequestModel;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
