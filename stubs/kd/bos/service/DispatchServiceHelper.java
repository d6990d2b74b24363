// Stand-in for the host platform's service dispatch: reaches a micro-service of an app by name through the app's
// ServiceFactory (kd.taxc.<appId>.servicehelper.ServiceFactory).
package kd.bos.service;

public class DispatchServiceHelper {
    public static Object getService(String appId, String serviceName) {
        try {
            return Class.forName("kd.taxc." + appId + ".servicehelper.ServiceFactory")
                    .getMethod("getService", String.class).invoke(null, serviceName);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(appId + "/" + serviceName, e);
        }
    }
}
