/*
 * Serializable holder for a compensation call: which application and microservice to invoke, the
 * parameters as a JSON string, and the route key for the database that keeps the idempotency
 * record. It only stores the four strings and leaves parsing and routing to whoever reads it.
 */
package kd.taxc.bdtaxr.common.dto;

import java.io.Serializable;

/**
 * 分布式事务补偿参数：目标应用、微服务名、参数JSON与幂等记录的数据库路由
 */
public class TaxcParamDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;
    private String mServiceName;
    private String paramJson;
    private String dbRouteKey;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMServiceName() {
        return mServiceName;
    }

    public void setMServiceName(String mServiceName) {
        this.mServiceName = mServiceName;
    }

    public String getParamJson() {
        return paramJson;
    }

    public void setParamJson(String paramJson) {
        this.paramJson = paramJson;
    }

    public String getDbRouteKey() {
        return dbRouteKey;
    }

    public void setDbRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }
}
