/*
 * Base checked exception for worker errors whose text comes from a message ID rather than a
 * string. getMessage and getLocalizedMessage render that ID through an XMLMessageCreator, and
 * getMessageID joins its catalog and message parts.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Represents a vanilla, un-typed worker exception, that exists mainly
 * to avoid having to keep declaring Throwable.
 */
public class WorkerException extends Exception
    implements I18nMatlabIdentifiedException {
    private final I18nMessageCreator fErrorMessageCreator;
    private final BaseMsgID fMessageID;

    /**
     * The constructors are protected, so instances come from subclasses or code in this package.
     */
    protected WorkerException(BaseMsgID aMessageID) {
        super();
        fErrorMessageCreator = new XMLMessageCreator();
        fMessageID = aMessageID;
    }

    protected WorkerException(BaseMsgID aMessageID, final Throwable aThrowable) {
        super(aThrowable);
        fErrorMessageCreator = new XMLMessageCreator();
        fMessageID = aMessageID;
    }

    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    @Override
    public String getMessageID() {
        // Joins the two IDs with a colon; catalog ID X and message ID Y give X:Y.
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
}
