/*
 * Thin wrapper that publishes a message object to the named queue.
 */
package kd.taxc.bdtaxr.common.mq;

import kd.bos.mq.MessagePublisher;

public class MQSender {

    public static void send(String queue, Object message) {
        MessagePublisher.publish(queue, message);
    }
}
