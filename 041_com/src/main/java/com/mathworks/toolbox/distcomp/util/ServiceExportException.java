package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Thrown when a service or its proxies cannot be exported.
 */
public class ServiceExportException extends Exception {

    private static final long serialVersionUID = 1L;

    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID;

    public ServiceExportException(final BaseMsgID messageID, final Throwable cause) {
        super(cause);
        fMessageID = messageID;
    }

    public ServiceExportException(final Throwable cause) {
        this((BaseMsgID) null, cause);
    }

    public ServiceExportException(final String message, final Throwable cause) {
        super(new Exception(message, cause));
        fMessageID = null;
    }

    @Override
    public String getMessage() {
        return fMessageID == null ? super.getMessage() : fErrorMessageCreator.createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage() {
        return fMessageID == null ? super.getLocalizedMessage() : fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }
}
