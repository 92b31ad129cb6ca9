package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.concurrent.atomic.AtomicLong;

/*
 * Plugin to Observer pattern for MATLAB commands that are sent with an expectation
 * of a result from the labs.
 */
public interface ObservableMessage extends Message {
    /**
     * Returns the sequence number associated with this ObservableMessage, which is then
     * used to associate ReturnMessages with the ObservableMessage for which the
     * originating command. The sequence number must be unique across all messages sent
     * in the same session.
     *
     * @return sequenceNumber associated with this ObservableMessage
     */
    long getSequenceNumber();

    /**
     * Hands out the sequence numbers of observable messages: unique within this process.
     */
    final class SequenceGenerator {
        private static final AtomicLong NEXT_ID = new AtomicLong();

        private SequenceGenerator() {
        }

        public static long nextID() {
            return NEXT_ID.incrementAndGet();
        }
    }
}
