/*
 * Exposes the accrual (tax payable) ledger as a service by passing every call to one
 * AccrualListingService, which each instance creates for itself. The two query methods log the
 * sizes of their input lists and the size of the result around the delegate call, and return the
 * delegate's list unchanged. The conditional update catches any Exception and returns its outcome
 * as a JSON EngineResponse instead of throwing, while the parameterless update returns nothing and
 * lets failures propagate.
 */
package kd.taxc.bdtaxr.mservice.accrual;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.accrual.AccrualListingService;
import kd.taxc.bdtaxr.common.vo.EngineResponse;
import kd.taxc.bdtaxr.mservice.api.accrual.AccrualListQueryService;

public class AccrualListQueryServiceImpl implements AccrualListQueryService {

    private static final Log LOGGER = LogFactory.getLog(AccrualListQueryServiceImpl.class);
    private AccrualListingService accrualListingService = new AccrualListingService();

    @Override
    public List<Map<String, Object>> query(List<Long> orgList, List<String> categoryList, Date accrualDate) {
        // Only list sizes are logged, never the ids themselves; because size() is called here, a
        // null orgList or categoryList throws a NullPointerException before the query runs.
        LOGGER.info("AccrualListQueryServiceImpl-query 请求参数：orgList:{},baseTaxIds:{},accrualDate:{}", orgList.size(), categoryList.size(), accrualDate);
        List<Map<String, Object>> result = accrualListingService.query(orgList, categoryList, accrualDate);
        // The result count is logged, so the delegate must return a non-null list.
        LOGGER.info("AccrualListQueryServiceImpl-query 结果：{}", result.size());
        return result;
    }

    @Override
    public List<Map<String, Object>> queryTaxableList(List<Map<String, Object>> categoryOrgList, Date accrualDate) {
        // As in query, a null categoryOrgList fails at size() before the delegate is reached.
        LOGGER.info("AccrualListQueryServiceImpl-query 请求参数：categoryOrgList:{},accrualDate:{}", categoryOrgList.size(), accrualDate);
        List<Map<String, Object>> result = accrualListingService.queryTaxableList(categoryOrgList, accrualDate);
        LOGGER.info("AccrualListQueryServiceImpl-query 结果：{}", result.size());
        return result;
    }

    @Override
    public void updateAccrualListToDB() {
        // Calls the parameterless overload; unlike updateToDBByCondition, this method does not
        // catch exceptions.
        accrualListingService.updateAccrualListToDB();
    }

    @Override
    public String updateToDBByCondition(Date declareDate, List<Long> orgList, List<String> sbbCategories) {
        // Used only on the failure path; success builds a separate response through
        // EngineResponse.success.
        EngineResponse engineResponse = new EngineResponse();
        try {
            accrualListingService.updateAccrualListToDB(declareDate, orgList, sbbCategories);
            return SerializationUtils.toJsonString(EngineResponse.success("success", null));
        } catch (Exception e) {
            LOGGER.error("yjtqd updateToDBByCondition Error!", e);
            // The caller gets success false plus the exception's message, which is null for
            // exceptions thrown without one; Errors are not caught here.
            engineResponse.setSuccess(Boolean.FALSE);
            engineResponse.setMessage(e.getMessage());
            return SerializationUtils.toJsonString(engineResponse);
        }

    }
}
