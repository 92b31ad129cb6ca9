package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * The root of all exceptions thrown prior to fulfillment of a Command.
 */
public abstract class DispatchException extends RemoteExecutionException {
    /**
     * The message comes from the creator. A cause, when given, is kept in the exception chain.
     */
    public DispatchException(final I18nMatlabIdentifiedMessageCreator messageCreator) {
        super(messageCreator);
    }

    public DispatchException(final I18nMatlabIdentifiedMessageCreator messageCreator, final Throwable cause) {
        super(messageCreator, cause);
    }
}
