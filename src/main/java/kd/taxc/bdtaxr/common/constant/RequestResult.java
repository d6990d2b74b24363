/*
 * Holds the outcome of a service request; build it with success or ex, which set the flag together
 * with either the data or the message.
 */
package kd.taxc.bdtaxr.common.constant;

import kd.bos.util.ExceptionUtils;

/**
 * 服务请求结果：成功时带数据，异常时带异常信息
 */
public class RequestResult {

    private boolean success;
    private Object data;
    private String message;

    /**
     * data is kept as given, including null; message stays null.
     */
    public static RequestResult success(Object data) {
        RequestResult result = new RequestResult();
        result.setSuccess(true);
        result.setData(data);
        return result;
    }

    public static RequestResult ex(Exception e) {
        RequestResult result = new RequestResult();
        result.setSuccess(false);
        // A failure whose exception has no message still gets text, taken from ExceptionUtils, so
        // message is not null in that case.
        result.setMessage(e.getMessage() != null ? e.getMessage() : ExceptionUtils.getExceptionStackTraceMessage(e));
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
