/*
 * Returns the pre-save check for a template type from a fixed map, falling back to a check that
 * always passes.
 */
package kd.taxc.bdtaxr.common.refactor.declare.savecheck;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

/**
 * 按模板类型取保存前校验；没有专属校验的模板类型直接通过
 */
public class TaxDeclareCheckFactory {

    private static final TaxDeclareCheckService PASS = (params, data, responseModel) -> BaseResult.ok();
    /** 增值税一般纳税人：主表应纳税额不能为负数 */
    private static final TaxDeclareCheckService YBNSR = (params, data, responseModel) -> {
        // Reads row 1 of the main-table field ynse, using the entity#row#field key format of the
        // cell data.
        String ynse = data.get("tcvat_ybnsr_zb#1#ynse");
        // An absent or empty value passes. Otherwise the text is parsed as a BigDecimal, so
        // "-0.01" fails, "0" passes, and non-numeric text throws NumberFormatException.
        return ynse != null && !ynse.isEmpty() && new BigDecimal(ynse).signum() < 0
                ? BaseResult.fail(ResManager.loadKDString("主表应纳税额不能为负数。", "TaxDeclareCheckFactory_0", "taxc-bdtaxr-common"))
                : BaseResult.ok();
    };
    private static final Map<String, TaxDeclareCheckService> HANDLERS = Map.of("zzsybnsr", YBNSR);

    public static TaxDeclareCheckService createHandler(String templateType) {
        return HANDLERS.getOrDefault(templateType, PASS);
    }
}
