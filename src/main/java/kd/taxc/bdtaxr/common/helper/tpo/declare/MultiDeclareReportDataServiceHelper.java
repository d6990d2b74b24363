/*
 * Overwrites the cells of an existing declaration sheet. It rebuilds the request model from JSON,
 * finds the sheet's main record, and writes the given cell values under that record's id. It
 * returns that id, or a failure when no sheet matches.
 */
package kd.taxc.bdtaxr.common.helper.tpo.declare;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class MultiDeclareReportDataServiceHelper {

    /**
     * 用传入的单元格数据覆盖模型对应申报表的数据；申报表不存在时返回失败结果
     */
    public static TaxResult<Map> overrideDeclareReport(String declareModelJson, Map<String, String> data, Map<String, Object> extendParams) {
        DeclareRequestModel model = SerializationUtils.fromJsonString(declareModelJson, DeclareRequestModel.class);
        DynamicObject main = DeclareServiceHelper.queryMain(model);
        // When no sheet matches, the result has code "404", no data, and nothing is written.
        if (main == null) {
            return TaxResult.fail("404", "申报表不存在");
        }
        DeclareServiceHelper.writeCells(main.getLong("id"), data);
        return TaxResult.success(Collections.singletonMap("id", main.getLong("id")));
    }
}
