// Stand-in for the suite's SDK: holds the extensions that the app start registers.
package kd.sdk.taxc.bdtaxr;

import kd.sdk.taxc.bdtaxr.extpoint.IDeclarePayExtService;

public class BdtaxrInitializer {
    public static IDeclarePayExtService declarePayExtService;
}
