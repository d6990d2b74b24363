// Stand-in for the host platform's workflow engine: keeps the business keys whose workflows were abandoned.
package kd.bos.servicehelper.workflow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorkflowServiceHelper {
    private static final List<String> ABANDONED = new CopyOnWriteArrayList<>();

    public static void abandonByBusienssKey(String businessKey) {
        ABANDONED.add(businessKey);
    }

    public static List<String> abandoned() {
        return ABANDONED;
    }
}
