/*
 * Reply bean for engine services, holding a success flag, a message and an untyped data payload.
 * The static factory fills all three fields for a successful reply. An instance made through the
 * constructor keeps success null until setSuccess is called.
 */
package kd.taxc.bdtaxr.common.vo;

/**
 * 引擎服务的应答：是否成功、提示信息与数据
 */
public class EngineResponse {

    private Boolean success;
    private String message;
    private Object data;

    /**
     * The only place shown that sets success to TRUE. It stores message and data as given, nulls
     * included.
     */
    public static EngineResponse success(String message, Object data) {
        EngineResponse response = new EngineResponse();
        response.setSuccess(Boolean.TRUE);
        response.setMessage(message);
        response.setData(data);
        return response;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
