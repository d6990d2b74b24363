/*
 * Reports a check outcome by code: ok() sets OK with no message, and fail sets ERROR together with
 * the reason.
 */
package kd.taxc.bdtaxr.common.declare.model.result;

/**
 * 校验结果：编码为 OK 表示通过，否则 message 为失败原因
 */
public class BaseResult {

    /**
     * Codes are strings, so compare them with equals, e.g. OK.equals(result.getCode()).
     */
    public static final String OK = "0";
    public static final String ERROR = "1";

    private String code;
    private String message;

    public static BaseResult ok() {
        BaseResult result = new BaseResult();
        result.setCode(OK);
        return result;
    }

    public static BaseResult fail(String message) {
        BaseResult result = new BaseResult();
        result.setCode(ERROR);
        result.setMessage(message);
        return result;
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
}
