/*
 * Abstract base for work unit errors: each subclass supplies filled message IDs, and this class
 * turns them into a colon-joined identifier, a plain message and a localized message through one
 * XML message creator.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

@SuppressWarnings("serial")
public abstract class WorkUnitException extends MJSException implements I18nMatlabIdentifiedException {
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

    protected WorkUnitException() {
        super();
    }

    protected WorkUnitException(final Throwable theCause) {
        super(theCause);
    }

    protected abstract BaseMsgID getFilledMessage();

    protected abstract BaseMsgID getFilledLocalizedMessage();

    @Override
    public String getMessageID() {
        // Calls getFilledMessage twice, so a subclass must return the same catalog and message IDs
        // on each call.
        return getFilledMessage().getCatalogId() + ':' + getFilledMessage().getMessageId();
    }

    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(getFilledMessage());
    }

    @Override
    public String getLocalizedMessage() {
        // Draws on a separate message ID from getMessage, so the localized text may differ.
        return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }
}
