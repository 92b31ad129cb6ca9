package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ObjectCountDownLatch;
import com.mathworks.toolbox.distcomp.util.RunCallableOnce;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Allows you to keep track of the responses from all labs in a given
 * request that consists of multiple messages being sent out. Waits on the countdown
 * latch until this object has processed all expected messages.
 * If a particular message of that type is not received,
 * eventually the latch will timeout and {@link #await(long, TimeUnit)}
 * will tell you that.
 * Messages of other types are ignored.
 */
abstract class MultipleFinalReturnMessageObserver<T extends FinalReturnMessage> implements RoleMessageObserver {
    
    private final ObjectCountDownLatch<ProcessInstance> fLatch;
    
    private final Map<ProcessInstance, T> fMessageMap;
       
    private final Class<T> fExpectedMessageClass;
    
    private final RunCallableOnce fRunOnAllCompleteOnce;
    
    /**
     * Both constructors take the same two types; the argument order alone picks the overload, and
     * this one only reorders and delegates.
     */
    MultipleFinalReturnMessageObserver(Class<T> expectedMessageClass, List<ProcessInstance> roles) {
        this(roles, expectedMessageClass);
    }
    
    protected MultipleFinalReturnMessageObserver(final List<ProcessInstance> expectedInstances, final Class<T> expectedMessageClass) {
        fLatch = new ObjectCountDownLatch<ProcessInstance>(expectedInstances);
        // Values are keyed by source, so a second matching message from the same source replaces
        // the first rather than adding an entry.
        fMessageMap = Collections.synchronizedMap(new HashMap<ProcessInstance, T>());
        fExpectedMessageClass = expectedMessageClass;
        // Every matching message that arrives after the latch is complete reaches this wrapper
        // again, so repeat runs of onAllComplete are left to RunCallableOnce.
        fRunOnAllCompleteOnce = new RunCallableOnce(new Runnable() {
            public void run() {
                onAllComplete();
            }
        });
    }

    /**
     * Hook for subclasses; does nothing by default. It runs on the thread that delivered the last
     * expected message, while that thread holds this object's lock.
     */
    protected void onAllComplete() { }

    /**
     * Synchronized so the countdown, the store and the completion check act as one step per
     * message. Messages of any other class are dropped without touching the latch.
     */
    public synchronized void completed(final ReturnMessage message, final ProcessInstance source) {
     
        if (fExpectedMessageClass.isInstance(message)) {
            // A thread released from await() that then calls a synchronized getter blocks until
            // this method returns, so it sees the message stored below.
            fLatch.countDown(source);
            fMessageMap.put(source, fExpectedMessageClass.cast(message));
            callOnAllCompletedIfAllReceived();
        }
    }
        
    private void callOnAllCompletedIfAllReceived() {
        if (fLatch.complete()) {
            fRunOnAllCompleteOnce.run();
        }
    }

    /**
     * Wait for all expected return messages to be received.
     *
     * @param timeout the maximum time to wait
     * @param unit the time unit of the timeout
     * @return false if the waiting time detectably elapsed before receiving all messages
     */
    public boolean await(final long timeout, final TimeUnit unit) {
        // Not synchronized, so waiting here never blocks completed().
        return fLatch.await(timeout, unit);
    }

    
    /**
     * @return true if all expected return messages have been received
     */
    public boolean allMessagesReceived() {
        return fLatch.complete();
    }
    
    /**
     * Returns a live view of the map, not a copy; later messages show up in it.
     */
    public synchronized Collection<T> getReturnMessages() {
        return fMessageMap.values();
    }
    
    protected synchronized Collection<Map.Entry<ProcessInstance, T>> getSourcesAndReturnMessages() {
        return fMessageMap.entrySet();
    }
}
