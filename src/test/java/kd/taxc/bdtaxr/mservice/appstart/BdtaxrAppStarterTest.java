/*
 * Runs every AppStarter found by ServiceLoader and expects the declaration pay extension to be
 * registered on BdtaxrInitializer. The static field is set to null first, so the assertion can
 * only pass if start assigned it.
 */
package kd.taxc.bdtaxr.mservice.appstart;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;

import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.sdk.taxc.bdtaxr.BdtaxrInitializer;
import kd.taxc.bdtaxr.business.extpoint.DeclarePayExtServiceImpl;

class BdtaxrAppStarterTest {

    @Test
    void hostStartRegistersPayExtension() {
        BdtaxrInitializer.declarePayExtService = null;
        ServiceLoader.load(AppStarter.class).forEach(AppStarter::start);
        assertInstanceOf(DeclarePayExtServiceImpl.class, BdtaxrInitializer.declarePayExtService);
    }
}
