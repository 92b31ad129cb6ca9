/*
 * Base class for web-service exceptions. It keeps a message creator, typically a
 * WebServiceErrorCode, along with the format arguments. The message, localized message and MATLAB
 * identifier are all produced from these each time they are requested rather than stored as text.
 * Subclasses choose the creator and arguments in their constructors.
 */
package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * An exception superclass for various distcomp web services clients.
 * 
 */
public abstract class WebServiceException extends MJSException implements I18nMatlabIdentifiedException {

    private final I18nMatlabIdentifiedMessageCreator fErrorMessageCreator;
    private final Object[] fArguments;
    
    protected WebServiceException(I18nMatlabIdentifiedMessageCreator errorMessageCreator, Throwable cause, Object... arguments) {
        super(cause);
        fErrorMessageCreator = errorMessageCreator;
        // The arguments are stored as given and formatted only when getMessage or
        // getLocalizedMessage is called.
        fArguments = arguments;
    }

    /**
     * Exposed so that subclasses can format a message with arguments other than the stored ones.
     */
    protected I18nMatlabIdentifiedMessageCreator getErrorMessageCreator() {
        return fErrorMessageCreator;
    }

    @Override
    public String getMessageID() {
        return fErrorMessageCreator.getMessageID();
    }
    
    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(fArguments);
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fArguments);
    }
}
