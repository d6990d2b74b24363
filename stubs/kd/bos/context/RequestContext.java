// Stand-in for the host platform: the context of the current request (one per process here).
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();
    private long orgId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
