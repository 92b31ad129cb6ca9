/*
 * Abstract base for work-unit errors whose text comes from message IDs. Subclasses supply filled
 * BaseMsgID objects, and an XMLMessageCreator turns them into the message id, the plain message
 * and the localized message. Each getter calls the abstract supplier again on every call.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

public abstract class WorkUnitException extends MJSException
                                        implements I18nMatlabIdentifiedException {

    private final I18nMessageCreator fErrorMessageCreator;

    protected WorkUnitException() {
        super();
        fErrorMessageCreator = new XMLMessageCreator();
    }

    protected WorkUnitException(Throwable cause) {
        super(cause);
        fErrorMessageCreator = new XMLMessageCreator();
    }

    /**
     * Feeds both getMessageID and getMessage, while getFilledLocalizedMessage feeds only
     * getLocalizedMessage.
     */
    protected abstract BaseMsgID getFilledMessage();

    protected abstract BaseMsgID getFilledLocalizedMessage();

    @Override
    public String getMessageID() {
        return fErrorMessageCreator.createMessageID(getFilledMessage());
    }

    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(getFilledMessage());
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }
}
