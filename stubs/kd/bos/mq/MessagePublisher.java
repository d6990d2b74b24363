// Stand-in for the host platform's message queue: keeps the published messages per queue.
package kd.bos.mq;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessagePublisher {
    private static final Map<String, List<Object>> QUEUES = new LinkedHashMap<>();

    public static synchronized void publish(String queue, Object message) {
        QUEUES.computeIfAbsent(queue, q -> new ArrayList<>()).add(message);
    }

    public static synchronized Map<String, List<Object>> queued() {
        return QUEUES;
    }
}
