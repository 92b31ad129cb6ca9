/*
 * The base reply carrying the request's sequence number and an optional exception.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;

public class SparkIntegDriverResponse implements FinalReturnMessage {
    /**
     * Stays 0 until the dispatcher copies the request's number. Error responses built by the
     * client keep 0.
     */
    private long fOriginalSequenceNumber = 0;
    /**
     * Null means no error was recorded. The client sets this to a CommunicationFailedException
     * when sending fails.
     */
    private Throwable fException = null;

    public long getOriginalSequenceNumber() {
        return fOriginalSequenceNumber;
    }

    public void setOriginalSequenceNumber(final long originalSequenceNumber) {
        fOriginalSequenceNumber = originalSequenceNumber;
    }

    public Throwable getException() {
        return fException;
    }

    public void setException(final Throwable exception) {
        fException = exception;
    }

    @Override
    public String toString() {
        return "SparkIntegDriverResponseMessage{" +
                "fException=" + fException +
                ", fOriginalSequenceNumber=" + fOriginalSequenceNumber +
                '}';
    }
}
