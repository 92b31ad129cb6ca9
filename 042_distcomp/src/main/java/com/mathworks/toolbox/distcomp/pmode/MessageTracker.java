package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MessageTracker is used to keep track of whether messages have been sent,
 * returned and so forth.  This is important when synchronization operations
 * occur like eval completion, since the client would like, in some cases,
 * to block until message queues are stable.
 */
class MessageTracker {
    // A counter useful for seeing messages that have returned.
    private CountDownLatch fMessageCounter;
    // True if the messages have been sent.
    private AtomicBoolean fMessagesSent;
    // The result map is ProcessInstance -> ReturnMessage.
    private Map<ProcessInstance, ReturnMessage> fResultMap;
    
    /**
     * Creates a new MessageTracker.
     * @param numExpectedResults The number of results that are expected as part 
     *                           of this message sequence.  The MessageTracker
     *                           will be complete when this many messages have
     *                           returned.
     */
    MessageTracker(int numExpectedResults) {
        // With zero expected results, the tracker is complete at once.
        this.fMessageCounter = new CountDownLatch(numExpectedResults);
        this.fMessagesSent = new AtomicBoolean(false);
        this.fResultMap = new ConcurrentHashMap<ProcessInstance, ReturnMessage>();
    }
    
    boolean alreadySent() {
        return fMessagesSent.get();
    }
    
    /**
     * Returns the previous value, so only the first caller sees false.
     */
    boolean markSent() {
        // Mark as sent, returning whether it was already marked.
        return fMessagesSent.getAndSet(true);
    }
    
    /**
     * Mark the message as sent, but skip to completion.
     */
    void skip() {
        markSent();
        
        // countDown on a latch already at zero does nothing, so this loop stops once the count
        // reaches zero.
        while (!isComplete()) {
            this.fMessageCounter.countDown();
        }
    }
    
    void messageReturned(ProcessInstance from, ReturnMessage result) {
        // A null result still counts toward completion but is not recorded, so hasReturnFrom stays
        // false for that source. A second result from the same source replaces the first.
        if (result != null)
            fResultMap.put(from, result);
        
        // This will eventually result in isComplete() == true.
        this.fMessageCounter.countDown();
    }   
    
    boolean hasReturnFrom(ProcessInstance from) {
        return fResultMap.containsKey(from);
    }
    
    ReturnMessage getResult(ProcessInstance instance) {
        // Results may still arrive before completion, so reading earlier could give an incomplete
        // answer.
        assert (isComplete()) : "Attempt to get result prior to completion";
        
        return fResultMap.get(instance);
    }
        
    boolean isComplete() {
        // A zero timeout makes this a non-blocking check.
        return await(0, TimeUnit.SECONDS);
    }
    
    boolean await(long timeout, TimeUnit timeUnit) {
        boolean messagingFinished = false;
        try {
            // Wait for the messages to be complete.
            messagingFinished = fMessageCounter.await(timeout, timeUnit);
        } catch (InterruptedException e) {
            messagingFinished = fMessageCounter.getCount() == 0;
            Thread.currentThread().interrupt();
        }
        
        return messagingFinished;
    }
    
}
