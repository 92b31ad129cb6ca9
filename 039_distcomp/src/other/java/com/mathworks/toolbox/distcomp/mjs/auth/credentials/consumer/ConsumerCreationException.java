/*
 * Base for the checked exceptions raised when a credential consumer cannot be built. Subclasses
 * supply message IDs, and this class turns them into text through an XMLMessageCreator.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Exceptional state during the construction of a consumer of secrets.
 *
 */
public abstract class ConsumerCreationException
    extends Exception
    implements I18nMatlabIdentifiedException{

    private final I18nMessageCreator fMessageCreator;
    
    public ConsumerCreationException() {
        super();
        fMessageCreator = new XMLMessageCreator();
    }

    /**
     * getMessage and getMessageID both use the first ID, and getLocalizedMessage uses the second.
     */
    protected abstract BaseMsgID getFilledMessage();
    protected abstract BaseMsgID getFilledLocalizedMessage();

    @Override
    public String getMessage() {
        return fMessageCreator.createMessage(getFilledMessage());
    }

    @Override
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }

    @Override
    public String getMessageID() {
        // Joins the catalog ID and the message ID with a colon, so a catalog "a" and a message "b"
        // give "a:b".
        return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
    }
}
