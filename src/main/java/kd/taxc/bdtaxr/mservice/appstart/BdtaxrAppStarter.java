/*
 * At application start, places a DeclarePayExtServiceImpl in BdtaxrInitializer's static
 * declarePayExtService field, so code that later reads that field gets this implementation.
 */
package kd.taxc.bdtaxr.mservice.appstart;

import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.sdk.taxc.bdtaxr.BdtaxrInitializer;
import kd.taxc.bdtaxr.business.extpoint.DeclarePayExtServiceImpl;

public class BdtaxrAppStarter implements AppStarter {

    @Override
    public void start() {
        BdtaxrInitializer.declarePayExtService = new DeclarePayExtServiceImpl();
    }
}
