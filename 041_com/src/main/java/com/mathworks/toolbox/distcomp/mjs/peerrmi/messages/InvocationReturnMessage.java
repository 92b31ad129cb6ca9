package com.mathworks.toolbox.distcomp.mjs.peerrmi.messages;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * The answer to an invocation message: the method's result, or what it (or the peer RMI layer)
 * threw; matched to its invocation by the invocation's sequence number.
 */
public final class InvocationReturnMessage extends DefaultFinalReturnMessage {
    private static final long serialVersionUID = 1L;
    private final Object fResult;
    private final Throwable fThrowable;

    public InvocationReturnMessage(final long originalSequenceNumber, final Object result) {
        super(originalSequenceNumber);
        fResult = result;
        fThrowable = null;
    }

    public InvocationReturnMessage(final long originalSequenceNumber, final Throwable throwable) {
        super(originalSequenceNumber);
        fResult = null;
        fThrowable = throwable;
    }

    public Object getResult() {
        return fResult;
    }

    public Throwable getThrowable() {
        return fThrowable;
    }

    @Override
    public String toString() {
        return "InvocationReturnMessage{fOriginalSequenceNumber=" + getOriginalSequenceNumber()
               + ", fResult=" + fResult + ", fThrowable=" + fThrowable + '}';
    }
}
