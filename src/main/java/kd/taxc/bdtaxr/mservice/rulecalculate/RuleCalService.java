/*
 * Exposes three rule-calculation entry points that check the incoming rule ids or numbers, load
 * the matching rule rows, parse the JSON business parameters into a BussinessParamsVo and then
 * calculate. Rules looked up by id list or by number list are wrapped in a task and submitted to
 * the shared thread pool. The map from each returned future is merged into one result. A single
 * batch rule id is instead calculated in the calling thread by BatchRuleSetBusiness, and midnight
 * timestamps in its rows are cut down to date text. Missing or unmatched input gives an empty map
 * or list rather than an exception.
 */
package kd.taxc.bdtaxr.mservice.rulecalculate;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.business.rulecalculate.BatchRuleSetBusiness;
import kd.taxc.bdtaxr.common.refactor.rule.rulecal.task.BatchRuleSettingTask;
import kd.taxc.bdtaxr.common.refactor.rule.rulecal.task.RuleSettingTask;
import kd.taxc.bdtaxr.common.threadpools.ThreadPoolsService;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.bdtaxr.mservice.api.rulecalculate.RuleCalculateService;

/**
* @Description: 规则计算执行服务
 */
public class RuleCalService implements RuleCalculateService {

    private static Log logger = LogFactory.getLog(RuleCalService.class);
    /**
     * Columns read from bdtaxr_rule_set, while the batch list reads from bdtaxr_batch_rule_set and
     * includes the distinctfield and func columns of its fields entry.
     */
    private static final String SELECTED_FIELDS = "id,conditionjson,func,distinctfield,groupfields";
    private static final String BATCH_SELECTED_FIELDS = "id,number,conditionjson,isbatch,fields.distinctfield,fields.func,groupfields,datasourcetype";
    private static final String IS_BATCH = "isbatch";


    @Override
    public Map<Long, Object> ruleCalService(String bussinessParamsStr, List<Long> ruleIds) {
        //校验传入的规则Id参数是否有效
        if (null == ruleIds || ruleIds.size() == 0) {
            logger.info("未传入规则Id.");
            return new HashMap<>();
        }
        // Ids with no matching row are dropped silently, so the result can hold fewer keys than
        // ruleIds.
        DynamicObject[] ruleObjs = BusinessDataServiceHelper.load("bdtaxr_rule_set", SELECTED_FIELDS, new QFilter[]{new QFilter("id", "in", ruleIds)});//获取规则数据
        if (null == ruleObjs || ruleObjs.length == 0) {
            logger.info("传入的规则Id均为无效值.");
            return new HashMap<>();
        }
        // The parameter string is parsed only after at least one rule row is found.
        BussinessParamsVo bussinessParams = JsonUtil.fromJson(bussinessParamsStr, BussinessParamsVo.class);
        return calculate(bussinessParams, ruleObjs);
    }

    @Override
    public Map<String, String> ruleCalServiceByRuleNumbers(String bussinessParamsStr, List<String> ruleNumbers){
        //校验传入的规则编码参数是否有效
        if (null == ruleNumbers || ruleNumbers.size() == 0) {
            logger.info("未传入规则编码.");
            return new HashMap<>();
        }
        // Rules are matched on number rather than id, and the calculated map is keyed by String.
        DynamicObject[] ruleObjs = BusinessDataServiceHelper.load("bdtaxr_batch_rule_set", BATCH_SELECTED_FIELDS, new QFilter[]{new QFilter("number", "in", ruleNumbers)});//获取规则数据
        if (null == ruleObjs || ruleObjs.length == 0) {
            logger.info("传入的规则编码均为无效值.");
            return new HashMap<>();
        }
        BussinessParamsVo bussinessParams = JsonUtil.fromJson(bussinessParamsStr, BussinessParamsVo.class);
        return batchCalculate(bussinessParams, ruleObjs);
    }

    @Override
    public List<Map<String, Object>> batchRuleCalService(String bussinessParamsStr, Long ruleId) {
        //校验传入的规则Id参数是否有效
        if (null == ruleId) {
            logger.info("未传入规则Id.");
            return new ArrayList<>();
        }
        DynamicObject[] ruleObj = BusinessDataServiceHelper.load("bdtaxr_batch_rule_set", BATCH_SELECTED_FIELDS, new QFilter[]{new QFilter("id", "=", ruleId)});//获取规则数据
        if (null == ruleObj || ruleObj.length == 0) {
            logger.info("传入的规则Id为无效值.");
            return new ArrayList<>();
        }
        //校验是否批量设置规则
        if (!ruleObj[0].getBoolean(IS_BATCH)) {
            logger.info("传入的Id非批量设置规则.");
            return new ArrayList<>();
        }
        BussinessParamsVo bussinessParams = JsonUtil.fromJson(bussinessParamsStr, BussinessParamsVo.class);
        List<Map<String, Object>> maps = BatchRuleSetBusiness.batchCalculate(bussinessParams, ruleObj[0]);
        formatValues(maps);
        return maps;
    }

    /**
     * Rewrites each row map in place; a Timestamp whose text after the first space is exactly "
     * 00:00:00.0" becomes the date text before that space, and every other timestamp stays a
     * Timestamp.
     */
    private void formatValues(List<Map<String, Object>> maps) {
        for (Map<String, Object> map : maps) {
            Set<Map.Entry<String, Object>> entries = map.entrySet();

            for (Map.Entry<String, Object> objectEntry : entries) {
                Object value = objectEntry.getValue();

                if (value instanceof Timestamp) {
                    String timestampStr = value.toString();
                    // Timestamp.toString prints the date, a space and then the time, so the space
                    // index separates the date part from the time part.
                    int beginIndex = timestampStr.indexOf(" ");
                    String substring = timestampStr.substring(beginIndex);
                    if (substring.equals(" 00:00:00.0")) {
                        map.put(objectEntry.getKey(), timestampStr.substring(0, beginIndex));
                    }
                }
            }
        }
    }

    /**
     * 通过传入的业务参数对象计算规则
     *
     * @param bussinessParams
     * @param ruleObjs
     * @return
     */
    private Map<Long, Object> calculate(BussinessParamsVo bussinessParams, DynamicObject[] ruleObjs) {
        // All loaded rules go into one task; submitReturnFuture returns a list of futures, and
        // their maps are combined below.
        RuleSettingTask ruleSettingTask = new RuleSettingTask(bussinessParams, new ArrayList<>(Arrays.asList(ruleObjs)));
        // 提交异步线程执行计算
        List<Future<Object>> futures = ThreadPoolsService.getInstance().submitReturnFuture(ruleSettingTask);
        // 收集所有线程结果
        Map<Long, Object> idToResult = new HashMap<>(ruleObjs.length);
        for (Future<Object> future : futures) {
            try {
                // get blocks until that future finishes; a later map overwrites any key already
                // present, and a failed future is only logged, so the result can be partial.
                idToResult.putAll((Map<Long, Object>) future.get());
            } catch (Exception e) {
                logger.info("部分规则取数失败：" + e.getLocalizedMessage());
            }
        }
        return idToResult;
    }

    private Map<String, String> batchCalculate(BussinessParamsVo bussinessParams, DynamicObject[] ruleObjs) {
        // Same collection scheme as calculate, except that results are String-to-String maps keyed
        // by rule number.
        BatchRuleSettingTask ruleSettingTask = new BatchRuleSettingTask(bussinessParams, new ArrayList<>(Arrays.asList(ruleObjs)));
        // 提交异步线程执行计算
        List<Future<Object>> futures = ThreadPoolsService.getInstance().submitReturnFuture(ruleSettingTask);
        // 收集所有线程结果
        Map<String, String> result = new HashMap<String, String>(ruleObjs.length);
        for (Future<Object> future : futures) {
            try {
                result.putAll((Map<String, String>) future.get());
            } catch (Exception e) {
                logger.info("部分规则取数失败：" + e.getLocalizedMessage());
            }
        }
        return result;
    }



    /**
     * Returns localized error texts for a null parameter object (then stops at once), or for a
     * missing orgId, startDate or endDate; an empty list means all four checks passed.
     */
    private List<String> checkParams(BussinessParamsVo bussinessParams) {
        List<String> errors = new ArrayList<>();

        if (null == bussinessParams) {
            errors.add(ResManager.loadKDString("业务参数对象不能为空。", "RuleCalService_0", "taxc-bdtaxr-mservice", new Object[0]));
            return errors;
        }
        if (StringUtil.isEmpty(bussinessParams.getOrgId())) {
            errors.add(ResManager.loadKDString("业务参数中不包含orgId。", "RuleCalService_1", "taxc-bdtaxr-mservice", new Object[0]));
        }
        if (null == bussinessParams.getStartDate()) {
            errors.add(ResManager.loadKDString("业务参数中不包含startDate。", "RuleCalService_2", "taxc-bdtaxr-mservice", new Object[0]));


        }
        if (null == bussinessParams.getEndDate()) {
            errors.add(ResManager.loadKDString("业务参数中不包含endDate。", "RuleCalService_3", "taxc-bdtaxr-mservice", new Object[0]));


        }
        return errors;
    }

}
