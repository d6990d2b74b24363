package kd.taxc.bdtaxr.mservice.api.declare;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Tax bureau declaration service. queryData is overloaded: one form takes string ids plus a
 * template type, the other an org, tax type and period range. Both save methods take a model
 * string plus extension parameters.
 */
public interface TaxBureauDeclareService {
    /**
     * 保存申报表
     * @param model
     * @return
     */
    public String saveData(String model, Map<String,String> extendParamMap);
    /**
     * 保存异常企业申请反馈表
     * @param model
     * @return
     */
    public String ybssFk(String model, Map<String,String> extendParamMap);
    /**
     * 提交申报表
     * @param sbbIdList
     * @return
     */
    public String compare(List<Long> sbbIdList);
    /**
     * 提交申报表
     * @param sbbIdList
     * @return
     */
    public String convert(List<Long> sbbIdList);
    /**
     * 查询申报数据
     * @param hzbIdList
     * @param templateType
     * @return
     */
    public List<Map<String, Object>> queryData(List<String> hzbIdList, String templateType);

    /**
     * 查询申报数据，查询条件：税控主体，税种，税款所属期开始时间和结束时间，查询主表数据
     * @param orgId 税控主体
     * @param taxType 税种
     * @param beginTime 税款所属期 开始时间
     * @param endTime 税款所属期 结束时间
     * @return 查询结果，主表数据
     */
    public List<Map<String, Object>> queryData(Long orgId, String taxType, Date beginTime, Date endTime);
}
