package com.mathworks.util;

import java.util.Iterator;

/*
 * Stand-in for the host's util library (com.mathworks.util.AsyncReceiverUtils), not served by any
 * registry. Called members only.
 */
public final class AsyncReceiverUtils {
    private AsyncReceiverUtils() {
    }

    /**
     * Runs the operations one after another, each sending its values to the receiver; the next
     * starts when one finishes. The receiver is told it is finished after the last one, or at once
     * when it asks to stop.
     */
    public static <T> void chainInvoke(final Iterator<? extends ParameterRunnable<AsyncReceiver<T>>> operations,
                                       final AsyncReceiver<T> receiver) {
        if (!operations.hasNext()) {
            receiver.finished();
            return;
        }
        operations.next().run(new AsyncReceiver<T>() {
            private boolean fStopped;

            @Override
            public boolean receive(T value) {
                if (fStopped) {
                    return false;
                }
                fStopped = !receiver.receive(value);
                return !fStopped;
            }

            @Override
            public void finished() {
                if (fStopped) {
                    receiver.finished();
                } else {
                    chainInvoke(operations, receiver);
                }
            }
        });
    }
}
