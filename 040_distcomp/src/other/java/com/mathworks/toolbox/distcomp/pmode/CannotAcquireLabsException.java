package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.lang.pool;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * This exception is thrown by the en bloc acquisition when a particular
 * amount of time elapses without any additional instances becoming available.
 */
public final class CannotAcquireLabsException extends Exception implements I18nMatlabIdentifiedException {
    /**
     * Message text is built from the message ID on each call. No string is stored.
     */
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID;

    /**
     * Construct a new exception
     *
     * @param timeout Time after which this exception was thrown.
     */
    public CannotAcquireLabsException(final long timeout) {
        // timeout is in milliseconds; the message reports whole seconds
        final long secondsElapsed = (long) Math.ceil(timeout / 1000.0);
        // The timeout is rounded up to whole seconds and passed as text. For example, 1500 ms
        // gives "2" and 0 ms gives "0".
        fMessageID = new pool.TimeoutFromPrevious(Long.toString(secondsElapsed));
    }

    /*
     * The message of this exception is just the message resource invocation.
     */
    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    @Override
    public String getMessageID() {
        return fErrorMessageCreator.createMessageID(fMessageID);
    }
}
