package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ObjectCountDownLatch;
import com.mathworks.toolbox.distcomp.util.RunCallableOnce;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * <code>MultipleFinalReturnMessageObserver</code> collects final return
 * messages of an expected type from a number of {@link ProcessInstance}s.
 * 
 * @param <T> The type of final return message this observer accepts.
 */
class MultipleFinalReturnMessageObserver<T extends FinalReturnMessage> implements
        MessageObserver {

    /**
     * Counted down once per accepted message, keyed by the message's source.
     */
    private final ObjectCountDownLatch<ProcessInstance> fLatch;

    // map from process instance to return message
    private final Map<ProcessInstance, T> fMessageMap;
    
    // The Class<?> of the return message objects accepted; messages of
    // other types are ignored at completion time.
    private final Class<T> fExpectedMessageClass;

    /**
     * Runs {@link #onAllComplete()} once, when all expected messages have
     * been received.
     */
    private final RunCallableOnce fRunOnAllCompleteOnce;

    /**
     * Build a new {@code MultipleFinalReturnMessageObserver} with the supplied
     * <code>count</code> of final return messages which will be observed. Only
     * messages of type <code>expectedMessageClass</code> are counted. When all
     * messages have returned, {@link #onAllComplete()} is called once.
     * 
     * @param expectedMessageClass {@code class} of the message which this
     * observer can meaningfully accept as it returns
     * @param count number of messages expected to observe before
     * {@link #onAllComplete()} can be triggered.
     */
    MultipleFinalReturnMessageObserver(Class<T> expectedMessageClass, int count) {
        // Same as the protected constructor, with the arguments in the other order.
        this(count, expectedMessageClass);
    }

    /**
     * @param count The number of messages expected
     * @param expectedMessageClass The class of the return messages accepted.
     */
    protected MultipleFinalReturnMessageObserver(int count, Class<T> expectedMessageClass) {
        fLatch = new ObjectCountDownLatch<ProcessInstance>(count);
        fMessageMap = Collections.synchronizedMap(new HashMap<ProcessInstance, T>());
        this.fExpectedMessageClass = expectedMessageClass;
        // RunCallableOnce keeps onAllComplete from running twice if more than one call sees
        // completion.
        fRunOnAllCompleteOnce = new RunCallableOnce<Void>(new Runnable() {

            public void run() {
                onAllComplete();

            }
        });
    }

    /**
     * Hook for subclasses. It is called once, on the thread whose completed call finished the
     * count.
     */
    protected void onAllComplete() {
        // default, do nothing

    }

    /**
     * Increment the count of {@code ReturnMessage}s received and associate the
     * return value with supplied {@link ProcessInstance} to obtain the return
     * message later. Messages which are not of the type {@code T} are ignored.
     */
    public synchronized void completed(ReturnMessage m, ProcessInstance source) {
        // Other message types, and null, fail isInstance and are neither counted nor stored.
        if (fExpectedMessageClass.isInstance(m)) {

            // Counted before storing. A later message from the same source replaces the stored one
            // in the map.
            fLatch.countDown(source);
            // m is not null here
            fMessageMap.put(source, fExpectedMessageClass.cast(m));

            // Runs inside this synchronized method, so onAllComplete executes while holding the
            // observer's lock.
            callOnAllCompletedIfAllReceived();
        }
    }

    private void callOnAllCompletedIfAllReceived() {
        if (fLatch.complete()) {
            fRunOnAllCompleteOnce.run();
        }
    }

    /**
     * Waits up until specified {@code timeout} for the {@link ProcessInstance}
     * producers of {@code ReturnMessage}s to have all completed.
     * 
     * @param timeout the maximum time to wait
     * @param unit the time unit of the timeout argument
     * @return true if all messages were successfully received within the
     * specified {@code timeout}.
     */
    public boolean await(long timeout, TimeUnit unit) {
        return fLatch.await(timeout, unit);
    }

    /**
     * Non-blocking check of the same condition that await waits for.
     */
    public boolean allMessagesReceived() {
        return fLatch.complete();
    }

    /**
     * @return the return messages received so far.
     */
    public synchronized Collection<T> getReturnMessages() {
        // Returns the live view of the synchronized map, not a copy, so later arrivals show up in
        // it.
        return fMessageMap.values();
    }

    protected synchronized Collection<Map.Entry<ProcessInstance, T>>
            getSourcesAndReturnMessages() {
        return fMessageMap.entrySet();
    }

}
