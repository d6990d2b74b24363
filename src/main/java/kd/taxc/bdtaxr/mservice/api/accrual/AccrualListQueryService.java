package kd.taxc.bdtaxr.mservice.api.accrual;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 *
 * <br>
 * <p>
 * 应交税费台账接口
 * </p>
 */
public interface AccrualListQueryService {
    /**
     * These values match the interface name and its query method. Keep them in step if either is
     * renamed.
     */
    String SERVICE_NAME = "AccrualListQueryService";
    /**
     * This names query only. The other methods have no matching constant.
     */
    String METHOD_NAME = "query";



    /**
     * 获取应交税费台账数据
     * @param orgList
     * @param baseTaxIds
     * @param accrualDate
     * @return List<Map<String, Object>>
     */
    List<Map<String,Object>>  query( List<Long> orgList,List<String> baseTaxIds,Date accrualDate);

    /**
     * @Description: 应交增值税-》计征
     * @param queryList
     * @param accrualDate
     * @return List<Map<String, Object>>
     */
    List<Map<String,Object>> queryTaxableList(List<Map<String,Object>> queryList, Date accrualDate);
    /**
     * @Description: 维护应交税费台账
     */
    void updateAccrualListToDB();



    /**
     * 生成台账数据
     * @param declareDate
     * @param orgs
     * @param sbbCategories
     * @return
     */
    String updateToDBByCondition(Date declareDate,List<Long> orgs,List<String> sbbCategories);
}
