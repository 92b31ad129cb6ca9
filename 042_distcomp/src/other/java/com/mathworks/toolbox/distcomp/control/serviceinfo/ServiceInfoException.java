/*
 * Base for service-info exceptions. The message creator given at construction supplies the error
 * ID and both message texts, while each subclass supplies only the arguments substituted into
 * them.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

abstract class ServiceInfoException extends Exception implements I18nMatlabIdentifiedException {
    
    private final I18nMatlabIdentifiedMessageCreator fErrorMessageCreator;

    protected ServiceInfoException(I18nMatlabIdentifiedMessageCreator errorMessageCreator) {
        fErrorMessageCreator = errorMessageCreator;
    }

    protected abstract Object[] getMessageArguments();

    @Override
    public String getMessage() {
        // The text is built afresh on every call rather than stored, so the subclass arguments are
        // read each time.
        return fErrorMessageCreator.createMessage(getMessageArguments());
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(getMessageArguments());
    }

    @Override
    public String getMessageID() {
        return fErrorMessageCreator.getMessageID();
    }

}
