/*
 * An RMI ExportException that carries a message ID rather than fixed text. Its plain and localized
 * messages are built from that ID by an XML message creator each time they are requested, so the
 * text passed to the superclass is never what callers see.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.rmi.server.ExportException;

public class DistcompExportException extends ExportException implements I18nMatlabIdentifiedException {
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

    private final BaseMsgID fMessageID;

    public DistcompExportException(final BaseMsgID messageID, final Exception cause) {
        super("", cause);
        fMessageID = messageID;
    }

    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    /**
     * Joins the catalog ID and the message ID with a colon, so catalog "A" and message "B" give
     * "A:B".
     */
    public String getMessageID() {
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
}
