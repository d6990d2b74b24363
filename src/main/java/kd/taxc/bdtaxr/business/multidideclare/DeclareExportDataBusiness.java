package kd.taxc.bdtaxr.business.multidideclare;

/**
 * 按导入模板导出申报表数据为 Excel，返回临时文件地址
 */
public class DeclareExportDataBusiness {

    public static String getExcelDataURLForImpTemplate(Long modelId, Long billId) {
        throw new UnsupportedOperationException("pending");
    }
}
