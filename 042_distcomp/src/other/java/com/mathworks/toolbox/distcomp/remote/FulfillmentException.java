/*
 * Abstract sibling of DispatchException under RemoteExecutionException that passes the message
 * creator and optional cause to its parent; FutureMonitor.awaitEndOfAll catches these and records
 * them per host.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * The parent of exceptions thrown by
 * {@link Future#awaitEnd()}.
 */
public abstract class FulfillmentException extends RemoteExecutionException {
    public FulfillmentException(final I18nMatlabIdentifiedMessageCreator messageCreator) {
        super(messageCreator);
    }

    public FulfillmentException(final I18nMatlabIdentifiedMessageCreator messageCreator, final Throwable cause) {
        super(messageCreator, cause);
    }
}
