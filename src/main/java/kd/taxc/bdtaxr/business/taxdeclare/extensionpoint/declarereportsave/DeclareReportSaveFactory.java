/*
 * Maps a template type to an after-save handler; the only one, for "zzsybnsr", reads the saved
 * report's stored cells back and copies its ynse cell onto the report's main row, then saves that
 * row.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service.DeclareReportSaveService;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;

/**
 * 按模板类型取保存处理器；没有处理器的类型返回 null
 */
public class DeclareReportSaveFactory {

    /** 增值税一般纳税人：保存后把主表应纳税额（tcvat_ybnsr_zb#1#ynse）写到申报表主表 ynse */
    private static final DeclareReportSaveService YBNSR = (paramMap, resultMap) -> {
        // resultMap must hold the saved report id under "id"; String.valueOf lets a Long or a
        // String parse alike, while a missing id becomes "null" and throws NumberFormatException.
        long id = Long.parseLong(String.valueOf(resultMap.get("id")));
        DynamicObject main = BusinessDataServiceHelper.loadSingle(id, DeclareServiceHelper.MAIN);
        // queryCells reloads the persisted cells, so the value copied is what was stored, not any
        // value still held in memory.
        main.set("ynse", DeclareServiceHelper.queryCells(id).get("tcvat_ybnsr_zb#1#ynse"));
        SaveServiceHelper.save(new DynamicObject[]{main});
    };
    private static final Map<String, DeclareReportSaveService> HANDLERS = Map.of("zzsybnsr", YBNSR);

    public static DeclareReportSaveService createHandler(String templateType) {
        // Null for types without a handler; a null type throws NullPointerException from the
        // Map.of lookup.
        return HANDLERS.get(templateType);
    }
}
