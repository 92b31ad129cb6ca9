/*
 * Counts the replies expected from a set of processes and keeps each non-null reply by sender. A
 * latch sized to the expected count reaches zero as replies arrive or when skip drains it. A
 * separate flag records whether the messages were sent, and getResult may be used only once the
 * latch is done.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class MessageTracker {

    private CountDownLatch fMessageCounter;
    private AtomicBoolean fMessagesSent;
    private Map<ProcessInstance, ReturnMessage> fResultMap;

    MessageTracker(int messageCount) {
        fMessageCounter = new CountDownLatch(messageCount);
        fMessagesSent = new AtomicBoolean(false);
        fResultMap = new ConcurrentHashMap<ProcessInstance, ReturnMessage>();
    }

    boolean alreadySent() {
        return fMessagesSent.get();
    }

    boolean markSent() {
        // Returns the previous value, so exactly one of several concurrent callers sees false.
        return fMessagesSent.getAndSet(true);
    }

    void skip() {
        markSent();
        // count the latch down to zero
        while (!isComplete()) {
            fMessageCounter.countDown();
        }
    }

    void messageReturned(ProcessInstance from, ReturnMessage result) {
        // A null reply still counts down but stores no entry, so hasReturnFrom stays false for
        // that sender.
        if (result != null) {
            fResultMap.put(from, result);
        }
        fMessageCounter.countDown();
    }

    boolean hasReturnFrom(ProcessInstance from) {
        return fResultMap.containsKey(from);
    }

    ReturnMessage getResult(ProcessInstance from) {
        assert isComplete() : "Attempt to get result prior to completion";
        return fResultMap.get(from);
    }

    boolean isComplete() {
        // A zero timeout turns await into a non-blocking check.
        return await(0, TimeUnit.SECONDS);
    }

    /**
     * An interrupt while waiting restores the flag and returns whether the count is already zero.
     */
    boolean await(long timeout, TimeUnit unit) {
        boolean done = false;
        try {
            done = fMessageCounter.await(timeout, unit);
        } catch (InterruptedException ie) {
            done = fMessageCounter.getCount() == 0;
            Thread.currentThread().interrupt();
        }
        return done;
    }

}
