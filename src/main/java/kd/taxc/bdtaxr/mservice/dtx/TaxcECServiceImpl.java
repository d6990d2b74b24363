/*
 * Runs a distributed-transaction compensation step by passing the app id, service name and
 * parameter JSON of a TaxcParamDto to the business layer. Idempotency settings come from this
 * class name and the same argument.
 */
package kd.taxc.bdtaxr.mservice.dtx;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.tx.ec.provider.BaseEcService;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.bos.kdtx.common.idemponent.service.IdempotentService;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.dtx.DistributedTransactionBusiness;
import kd.taxc.bdtaxr.common.dto.TaxcParamDto;

/**
 * 分布式事务补偿机制
 * 该服务可能被重试，因此所有方法必须保证幂等性。
 *
 */
public class TaxcECServiceImpl extends BaseEcService implements IdempotentService {
    private static final Log LOGGER = LogFactory.getLog(TaxcECServiceImpl.class);

    @Override
    protected DtxResponse doExecute(Object param, Object lastReturn) {
        // Any other argument type, including null, is logged and ends the call without doing any
        // work.
        if (!(param instanceof TaxcParamDto)) {
            LOGGER.error("===kd.taxc.bdtaxr.mservice.dtx.TaxcECServiceImpl.doExecute==参数不正确：{}", SerializationUtils.toJsonString(param));
            return null;
        }
        TaxcParamDto taxcParam = (TaxcParamDto)param;
        DistributedTransactionBusiness.doDistributedTransaction(taxcParam.getAppId(), taxcParam.getMServiceName(),
            taxcParam.getParamJson());
        // Null is returned on success too, and any exception from the business call is not caught
        // here, so it leaves this method.
        return null;
    }

    @Override
    public IdempotentProperties getIdempotentProperties(Object param, Object lastReturn) {
        // The runtime class name is used, so a subclass gets its own idempotency keys for the same
        // argument.
        return DefaultEcServiceIdempotentProperties.generate(this.getClass().getName(), param);
    }

}
