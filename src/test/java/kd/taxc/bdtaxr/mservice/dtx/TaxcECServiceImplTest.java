/*
 * Checks that the compensation service rejects workflows by business key only when it receives a
 * TaxcParamDto whose JSON has operateKey abandonByBusienssKey. The service is looked up by name
 * and cast to BaseEcService. Each test starts from an empty Store, so the abandoned list kept by
 * WorkflowServiceHelper holds only that test's calls. The cases cover repeated parameters, an id
 * small enough for an int, and inputs that must be ignored.
 */
package kd.taxc.bdtaxr.mservice.dtx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.ext.tx.ec.provider.BaseEcService;
import kd.bos.host.Store;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxcParamDto;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class TaxcECServiceImplTest {

    private final BaseEcService service = (BaseEcService) ServiceFactory.getService("TaxcECServiceImpl");

    @BeforeEach
    void setUp() {
        // Clears the shared store so abandon records from earlier tests cannot raise the counts
        // below.
        Store.clear();
    }

    /**
     * Only the JSON varies between cases; app id, service name and route key stay fixed.
     */
    private static TaxcParamDto param(String json) {
        TaxcParamDto dto = new TaxcParamDto();
        dto.setAppId("bdtaxr");
        dto.setMServiceName("WorkflowServiceDtxMService");
        dto.setParamJson(json);
        dto.setDbRouteKey("taxc");
        return dto;
    }

    private static long abandoned(String key) {
        // Counts matches rather than testing membership, so abandoning the same key twice shows up
        // as 2.
        return WorkflowServiceHelper.abandoned().stream().filter(key::equals).count();
    }

    @Test
    void compensationAbandonsWorkflowsOnceForRepeatedParam() {
        TaxcParamDto dto = param("{\"operateKey\":\"abandonByBusienssKey\",\"sbbids\":[1825001000000001,1825001000000002]}");
        service.execute(dto, null);
        // Passes a new DTO with the same JSON rather than the same object, so a second abandon is
        // expected to be avoided because the parameters repeat.
        service.execute(param(dto.getParamJson()), null);
        assertEquals(1, abandoned("1825001000000001"));
        assertEquals(1, abandoned("1825001000000002"));
    }

    @Test
    void compensationAbandonsWorkflowOfIntSizedId() {
        // 1000000005 fits in an int, so the JSON parser may give an Integer instead of a Long, and
        // the key must still be abandoned.
        service.execute(param("{\"operateKey\":\"abandonByBusienssKey\",\"sbbids\":[1000000005]}"), null);
        assertEquals(1, abandoned("1000000005"));
    }

    @Test
    void otherOperateKeyAndNonDtoParamDoNothing() {
        service.execute(param("{\"operateKey\":\"submit\",\"sbbids\":[1825001000000003]}"), null);
        // A plain String, not a TaxcParamDto, so nothing is abandoned even though its operateKey
        // matches.
        service.execute("{\"operateKey\":\"abandonByBusienssKey\",\"sbbids\":[1825001000000004]}", null);
        assertFalse(WorkflowServiceHelper.abandoned().contains("1825001000000003"));
        assertFalse(WorkflowServiceHelper.abandoned().contains("1825001000000004"));
    }
}
