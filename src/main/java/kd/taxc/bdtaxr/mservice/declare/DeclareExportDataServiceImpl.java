/*
 * Implements the export-data contract by forwarding the model id and bill id straight to the
 * static DeclareExportDataBusiness method and returning its String result unchanged.
 */
package kd.taxc.bdtaxr.mservice.declare;

import kd.taxc.bdtaxr.business.multidideclare.DeclareExportDataBusiness;
import kd.taxc.bdtaxr.mservice.api.declare.DeclareExportDataService;

public class DeclareExportDataServiceImpl implements DeclareExportDataService {

    @Override
    public String getExcelDataURLForImpTemplate(Long modelId, Long billId) {
        return DeclareExportDataBusiness.getExcelDataURLForImpTemplate(modelId, billId);
    }
}
