/*
 * Wraps an RMI ExportException in an MJS exception. Its message text, localized text and message
 * identifier all come from one fixed PortUnavailable message ID, which an XML message creator
 * renders.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.rmi.server.ExportException;

public class PortUnavailableException extends MJSException implements I18nMatlabIdentifiedException {

    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID;

    public PortUnavailableException(final ExportException exportException) {
        super(exportException);
        // The ID is fixed, so getMessage never depends on the export failure's own text; that text
        // stays reachable only through getCause.
        this.fMessageID = new mjs.PortUnavailable();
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
        return fErrorMessageCreator.createMessageID(fMessageID);
    }
}
