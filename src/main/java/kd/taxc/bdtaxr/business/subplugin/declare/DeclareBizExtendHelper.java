package kd.taxc.bdtaxr.business.subplugin.declare;

import java.util.List;
import java.util.Map;

import kd.sdk.taxc.bdtaxr.BdtaxrInitializer;

/**
 * 申报业务扩展
 */
public class DeclareBizExtendHelper {

    /**
     * 批量缴款：经 SDK 缴款扩展点执行（应用启动时注册）
     */
    public static List<Long> batchPay(List<Map<String, Object>> paramList) {
        return BdtaxrInitializer.declarePayExtService.batchPay(paramList);
    }

    /**
     * 保存扩展业务数据（如备注）到已保存的申报表
     */
    public static void saveBusinessData(Map<String, Object> paramMap, Map<String, Object> resultMap) {
        throw new UnsupportedOperationException("pending");
    }
}
