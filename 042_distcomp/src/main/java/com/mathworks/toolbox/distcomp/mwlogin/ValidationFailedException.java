/*
 * Exception whose message text and identifier come from an I18nMatlabIdentifiedMessageCreator,
 * such as a LoginErrorCode constant, together with string arguments given at construction.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * The base for exceptions thrown when there is a problem with the login process.
 */
public class ValidationFailedException extends MJSException implements I18nMatlabIdentifiedException {
    private final I18nMatlabIdentifiedMessageCreator fErrorMessageCreator;
    private final Object[] fMessageArguments;
    
    protected ValidationFailedException(final I18nMatlabIdentifiedMessageCreator errorMessageCreator, 
            final String ... errorMessageArguments) {
        fErrorMessageCreator = errorMessageCreator;
        fMessageArguments = errorMessageArguments;
    }

    /**
     * The text is built on each call from the creator and the stored arguments rather than kept in
     * the exception; with no arguments, an empty array is passed.
     */
    public String getMessage() {
        return fErrorMessageCreator.createMessage(fMessageArguments);
    }
    
    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageArguments);
    }
    
    @Override
    public String getMessageID() {
        return fErrorMessageCreator.getMessageID();
    }
}
