/*
 * Generic result that adds a success flag and a typed payload to the code and message of
 * BaseResult. Each factory sets the flag and the code together, so callers can test isSuccess
 * instead of comparing codes. fail leaves data null, and success leaves the message unset.
 */
package kd.taxc.bdtaxr.common.dto;

import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

/**
 * 通用结果：在编码与信息之外带成功标志与数据
 */
public class TaxResult<T> extends BaseResult {

    private boolean success;
    private T data;

    public static <T> TaxResult<T> success(T data) {
        TaxResult<T> result = new TaxResult<>();
        result.setSuccess(true);
        result.setCode(OK);
        result.setData(data);
        return result;
    }

    public static <T> TaxResult<T> fail(String code, String message) {
        TaxResult<T> result = new TaxResult<>();
        result.setSuccess(false);
        result.setCode(code);
        result.setMessage(message);
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
