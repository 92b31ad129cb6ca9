package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * Thrown in response to an unexpected problem after a command is successfully executing.
 * 
 * Note that if the error is due to the caller providing invalid parameters (e.g. problems with
 * command description, credential, or host), then an appropriate subclass of {@link
 * DispatchException} will be thrown.
 */
public abstract class FulfillmentException extends RemoteExecutionException {
    
    /**
     * Abstract like DispatchException. The two separate failures after a command starts from
     * problems before it is created.
     */
    public FulfillmentException(final String message) {
        super(message);
    }
    
    public FulfillmentException(final String message, final Throwable cause) {
        super(message, cause);
    }
    
    public FulfillmentException(final Throwable cause) {
        super(cause);
    }

    public FulfillmentException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator) {
        super(errorMsgCreator);
    }

    public FulfillmentException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator, final Throwable cause) {
        super(errorMsgCreator, cause);
    }
}
