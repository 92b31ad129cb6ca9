/*
 * Base for argument-rejection exceptions whose text comes from resource message IDs. Subclasses
 * supply the IDs through two abstract hooks. getMessage, getLocalizedMessage and getMessageID turn
 * those IDs into text or an identifier through the XML message creator held by each exception.
 * Text is therefore built anew on each call rather than stored at construction.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

public abstract class IllegalControlValueException
        extends IllegalArgumentException
        implements I18nMatlabIdentifiedException {
    private final I18nMessageCreator fErrorMessageCreator
            = new XMLMessageCreator();

    public IllegalControlValueException() {
    }

    public IllegalControlValueException(Throwable cause) {
        super(cause);
    }

    protected abstract BaseMsgID getFilledMessage();
    protected abstract BaseMsgID getFilledLocalizedMessage();

    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(getFilledMessage());
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }

    @Override
    public String getMessageID() {
        // The identifier comes from the same hook as getMessage, not from the localized one.
        return fErrorMessageCreator.createMessageID(getFilledMessage());
    }
}
