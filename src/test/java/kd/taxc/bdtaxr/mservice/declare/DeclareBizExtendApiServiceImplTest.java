/*
 * Exercises two declaration extension services against an in-memory store holding one January 2024
 * declaration for org 100. The first test pays through batchPay and checks the stored pay record.
 * The second exports an import template to an xls workbook and reads it back. In that workbook,
 * row 0 holds the template cell names and row 1 holds the declaration values as text.
 */
package kd.taxc.bdtaxr.mservice.declare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.TempFileService;
import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.bos.host.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.mservice.api.declare.DeclareBizExtendApiService;
import kd.taxc.bdtaxr.mservice.api.declare.DeclareExportDataService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class DeclareBizExtendApiServiceImplTest {

    @BeforeEach
    void seed() {
        Store.clear();
        Store.seed("tcvat_nsrxx", List.of(Map.of("id", 1L, "org", 100L, "type", "zzsybnsr", "skssqq", "2024-01-01", "skssqz", "2024-01-31")));
    }

    @Test
    void batchPayWritesOneRecordPerDeclaration() {
        // The app starters run first so that the pay extension is registered before batchPay uses
        // it.
        ServiceLoader.load(AppStarter.class).forEach(AppStarter::start);
        DeclareBizExtendApiService service = (DeclareBizExtendApiService) ServiceFactory.getService("DeclareBizExtendApiService");
        // One map per declaration gives one new record id. The record takes org 100 from
        // declaration 1, and amount keeps the text "12.5" exactly.
        List<Long> ids = service.batchPay(List.of(Map.of("sbbid", 1L, "amount", "12.5")));
        assertEquals(1, ids.size());
        DynamicObject record = BusinessDataServiceHelper.loadSingle(ids.get(0), "bdtaxr_declare_payrecord");
        assertEquals(100L, record.getLong("org"));
        assertEquals("12.5", record.getBigDecimal("amount").toPlainString());
    }

    @Test
    void exportWritesTemplateHeadersAndDeclarationValues() throws Exception {
        Store.seed("tcvat_ybnsr_zb", List.of(Map.of("sbbid", 1L, "ewblxh", "1", "ynse", 88)));
        // The template cells are seeded with seq 2 before seq 1. The expected columns follow seq,
        // so 所属期止 comes first and 应纳税额 second. Each cellkey has the form entity#row#field.
        Store.seed("bdtaxr_imptemplate_cell", List.of(Map.of("modelid", 9L, "seq", 2L, "cellkey", "tcvat_ybnsr_zb#1#ynse", "name", "应纳税额"),
                Map.of("modelid", 9L, "seq", 1L, "cellkey", "tcvat_nsrxx#1#skssqz", "name", "所属期止")));
        DeclareExportDataService service = (DeclareExportDataService) ServiceFactory.getService("DeclareExportDataService");
        // The service returns a temporary file URL, and TempFileService.get returns the workbook
        // bytes for that URL.
        String url = service.getExcelDataURLForImpTemplate(9L, 1L);
        try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(TempFileService.get(url)))) {
            HSSFSheet sheet = book.getSheetAt(0);
            assertEquals("所属期止", sheet.getRow(0).getCell(0).getStringCellValue());
            // The period end comes from declaration 1's skssqz. The number 88 from the ynse cell
            // is written as the text "88".
            assertEquals("2024-01-31", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals("应纳税额", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("88", sheet.getRow(1).getCell(1).getStringCellValue());
        }
    }
}
