package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * Thrown when there is a problem that prevents the creation of a command that can be executed.
 */
public abstract class DispatchException extends RemoteExecutionException {
    
    /**
     * Abstract, so a concrete subclass names the particular problem found before execution.
     */
    public DispatchException(final String message) {
        super(message);
    }
    
    public DispatchException(final String message, final Throwable cause) {
        super(message, cause);
    }
    
    public DispatchException(final Throwable cause) {
        super(cause);
    }

    public DispatchException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator) {
        super(errorMsgCreator);
    }

    public DispatchException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator, final Throwable cause) {
        super(errorMsgCreator, cause);
    }
}
