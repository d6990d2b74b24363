/*
 * Looks up a microservice by app id and service name, then runs its TaxcDtxService.execute with
 * the JSON parameters, logging the app and service first.
 */
package kd.taxc.bdtaxr.business.dtx;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.DispatchServiceHelper;

/**
 * 分布式事务补偿：按应用与服务名找到微服务，执行其 TaxcDtxService.execute
 */
public class DistributedTransactionBusiness {

    private static final Log LOGGER = LogFactory.getLog(DistributedTransactionBusiness.class);

    public static void doDistributedTransaction(String appId, String mServiceName, String paramJson) {
        LOGGER.info("doDistributedTransaction appId:{}, mServiceName:{}", appId, mServiceName);
        // The looked-up service must implement TaxcDtxService, or this cast throws
        // ClassCastException.
        TaxcDtxService service = (TaxcDtxService) DispatchServiceHelper.getService(appId, mServiceName);
        service.execute(paramJson);
    }
}
