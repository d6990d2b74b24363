/*
 * Checks ServiceFactory lookups: a service fetched by class and one fetched by its simple name are
 * the same object, setServiceMap can point a name at another implementation class, and an unknown
 * name throws a RuntimeException whose message contains that name.
 */
package kd.taxc.bdtaxr.servicehelper;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.mservice.api.ruleEngine.DefaultAdvanceConfService;
import kd.taxc.bdtaxr.mservice.declare.DeclareExportDataServiceImpl;
import kd.taxc.bdtaxr.mservice.fel.FelMServiceImpl;

class ServiceFactoryTest {

    @Test
    void lookupByNameAndTypeSharesOneInstance() {
        DefaultAdvanceConfService byType = ServiceFactory.getService(DefaultAdvanceConfService.class);
        assertSame(byType, ServiceFactory.getService("DefaultAdvanceConfService"));
    }

    @Test
    void setServiceMapOverridesAndUnknownNameThrows() {
        try {
            ServiceFactory.setServiceMap("FelMService", DeclareExportDataServiceImpl.class.getName());
            assertInstanceOf(DeclareExportDataServiceImpl.class, ServiceFactory.getService("FelMService"));
        } finally {
            // Restores the usual FelMService mapping even when the assertion fails, so the
            // override, made through a static call, does not outlive this test.
            ServiceFactory.setServiceMap("FelMService", FelMServiceImpl.class.getName());
        }
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("NoSuchService"));
        assertTrue(e.getMessage().contains("NoSuchService"));
    }
}
