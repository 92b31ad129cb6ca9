/*
 * Carries the outcome of one remote command back to its sender. The constructor used decides
 * whether it holds results or a throwable, and the other field is null. The sequence number copied
 * from the answered command message is kept alongside.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

/**
 * Message class for return of results of an MDCS MJS to MJS command to builder/validator.
 */
public class MDCSCommandResultsMessage implements ReturnMessage {
    private static final long serialVersionUID = 0L;
    /**
     * The results or throwable, one of should be non-null and the other should be null.
     */
    private final MDCSCommandResults fResults;
    private final Throwable fThrowable;
    /**
     * Copied from the command message rather than generated anew, so the sender can match this
     * reply to its request.
     */
    private final long fSequenceNumber;

    MDCSCommandResultsMessage(final MDCSCommandResults results, final long originalMessageSequenceNumber) {
        this.fResults = results;
        this.fThrowable = null;
        fSequenceNumber = originalMessageSequenceNumber;
    }

    MDCSCommandResultsMessage(final Throwable throwable, final long originalMessageSequenceNumber) {
        this.fResults = null;
        this.fThrowable = throwable ;
        fSequenceNumber = originalMessageSequenceNumber;
    }

    /**
     * Decides which getter may be called. A message built with null results counts as a throwable
     * message, so getResults throws and getThrowable returns null.
     */
    boolean hasResults() {
        return fResults != null;
    }

    public MDCSCommandResults getResults() {
        if(!hasResults()) {
            throw new IllegalStateException("Attempting to access results of message which has only has Throwable.");
        }
        return fResults;
    }

    public Throwable getThrowable() {
        if(hasResults()) {
            throw new IllegalStateException("Attempting to access Throwable of message which has only results.");
        }
        return fThrowable;
    }

    @Override
    public long getOriginalSequenceNumber() {
        return fSequenceNumber;
    }

    @Override
    public String toString() {
        return "MDCSCommandResultsMessage{" +
                "fResults=" + fResults +
                ", fThrowable=" + fThrowable +
                ", fSequenceNumber=" + fSequenceNumber +
                '}';
    }
}
