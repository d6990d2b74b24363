/*
 * Builds a single-sheet Excel workbook from an import template's cells. Row 0 holds each cell's
 * header name and row 1 holds the declaration's value for that cell key, with columns ordered by
 * seq. The workbook bytes are saved as a temporary file and its URL is returned.
 */
package kd.taxc.bdtaxr.business.multidideclare;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.TempFileService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;

/**
 * 按导入模板导出申报表数据为 Excel，返回临时文件地址。
 * 导入模板的单元格：bdtaxr_imptemplate_cell（modelid 模板id, seq 列序, cellkey 实体#行号#字段, name 表头）；
 * 第一行为表头，第二行为申报表（tcvat_nsrxx 的 id 为 billId）对应单元格的值
 */
public class DeclareExportDataBusiness {

    public static String getExcelDataURLForImpTemplate(Long modelId, Long billId) {
        // The seq order fixes the column positions, so column i is the i-th cell by seq.
        DynamicObjectCollection cells = QueryServiceHelper.query("bdtaxr_imptemplate_cell", "cellkey,name,seq",
                new QFilter[]{new QFilter("modelid", "=", modelId)}, "seq");
        Map<String, String> values = DeclareServiceHelper.queryCells(billId);
        // Try-with-resources closes the workbook and the stream whether writing succeeds or fails.
        try (HSSFWorkbook workbook = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            HSSFSheet sheet = workbook.createSheet();
            HSSFRow header = sheet.createRow(0);
            HSSFRow row = sheet.createRow(1);
            for (int i = 0; i < cells.size(); i++) {
                DynamicObject cell = cells.get(i);
                header.createCell(i).setCellValue(cell.getString("name"));
                // A cell key with no stored value passes null for that column's value.
                row.createCell(i).setCellValue(values.get(cell.getString("cellkey")));
            }
            workbook.write(out);
            // The file name carries the bill id, for example declare_42.xls.
            return TempFileService.saveAsUrl("declare_" + billId + ".xls", out.toByteArray());
        } catch (IOException e) {
            // An IOException is rethrown as a business exception carrying only its message.
            throw new KDBizException(e.getMessage());
        }
    }
}
