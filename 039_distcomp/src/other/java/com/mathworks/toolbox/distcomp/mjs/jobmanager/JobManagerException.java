/*
 * An MJS exception that wraps a cause and carries a message id instead of stored text. The message
 * and its localized form are built from the id by an XML message creator on every call.
 * getMessageID joins the catalog id and message id with a colon, so catalog "a" and id "b" give
 * "a:b".
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * An MJS exception with message id information.
 */
public class JobManagerException extends MJSException implements I18nMatlabIdentifiedException{

    private final I18nMessageCreator fMessageCreator;
    private final BaseMsgID fMessageID;

    public JobManagerException(BaseMsgID messageID, Throwable throwable) {
        // The throwable becomes the cause; no message text is passed up.
        super(throwable);
        fMessageCreator = new XMLMessageCreator();
        fMessageID = messageID;
    }

    @Override
    public String getMessageID() {
        return fMessageID.getCatalogId() + ':' + fMessageID.getMessageId();
    }

    @Override
    public String getMessage() {
        // createMessage is used here and createLocalizedMessage below, so the two getters can
        // differ.
        String message = fMessageCreator.createMessage(fMessageID);
        return message;
    }

    @Override
    public String getLocalizedMessage() {
        String message = fMessageCreator.createLocalizedMessage(fMessageID);
        return message;
    }
}
