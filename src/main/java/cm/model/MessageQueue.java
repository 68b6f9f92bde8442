/*
 * Blocking handoff of Message objects. offerMessage appends a message and wakes all waiters on
 * this object's monitor. pollMessage waits on that monitor until the queue is non-empty, then
 * returns its head.
 */
package cm.model;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageQueue {
    private Queue<Message> messageQueue = new ConcurrentLinkedQueue<>();

    public void clearMessage() {
        messageQueue.clear();
    }

    public void offerMessage(Message message) {
        synchronized (this) {
            messageQueue.offer(message);
            notifyAll();
        }
    }

    public Message pollMessage() throws InterruptedException {
        synchronized (this) {
            while (messageQueue.isEmpty()) {
                wait();
            }
            return messageQueue.poll();
        }
    }

    /**
     * Neither waits nor takes the monitor. Queue.remove throws NoSuchElementException when the
     * queue is empty.
     */
    public Message removeTopMessage() {
        return messageQueue.remove();
    }
}
