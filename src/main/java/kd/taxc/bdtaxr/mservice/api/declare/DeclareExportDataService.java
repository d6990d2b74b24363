/*
 * Declares one String lookup keyed by a model id and a bill id.
 */
package kd.taxc.bdtaxr.mservice.api.declare;

public interface DeclareExportDataService {
    String getExcelDataURLForImpTemplate(Long modelId, Long billId);
}
