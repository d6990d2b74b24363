/*
 * Entry points for declaration extensions. batchPay delegates payment to the SDK's registered pay
 * extension. saveBusinessData copies non-null parameters onto the saved declaration's main row and
 * saves it, skipping id and any key the row lacks.
 */
package kd.taxc.bdtaxr.business.subplugin.declare;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.taxc.bdtaxr.BdtaxrInitializer;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;

/**
 * 申报业务扩展
 */
public class DeclareBizExtendHelper {

    /**
     * 批量缴款：经 SDK 缴款扩展点执行（应用启动时注册）
     */
    public static List<Long> batchPay(List<Map<String, Object>> paramList) {
        // Relies on the pay extension having been registered on the SDK initializer before this
        // call.
        return BdtaxrInitializer.declarePayExtService.batchPay(paramList);
    }

    /**
     * 保存扩展业务数据：参数中申报表主表有的字段（如备注 remarks）写到已保存的申报表（resultMap 的 id）
     */
    public static void saveBusinessData(Map<String, Object> paramMap, Map<String, Object> resultMap) {
        // The id may be a Long or a numeric string, since it is parsed from its string form.
        DynamicObject main = BusinessDataServiceHelper.loadSingle(Long.valueOf(String.valueOf(resultMap.get("id"))), DeclareServiceHelper.MAIN);
        paramMap.forEach((key, value) -> {
            // Null values are skipped, id is never overwritten, and keys that are not properties
            // of the main row are ignored.
            if (value != null && !"id".equals(key) && main.containsProperty(key)) {
                main.set(key, value);
            }
        });
        SaveServiceHelper.save(new DynamicObject[]{main});
    }
}
