package kd.taxc.bdtaxr.common.dto;

/**
 * 通用结果：成功标志、编码、信息与数据
 */
public class TaxResult<T> {

    private boolean success;
    private String code;
    private String message;
    private T data;

    public static <T> TaxResult<T> success(T data) {
        TaxResult<T> result = new TaxResult<>();
        result.setSuccess(true);
        result.setCode("0");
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
