/*
 * Signals that a required certificate was not specified. All of its text is built on demand from
 * one fixed message ID through an XMLMessageCreator.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Thrown when a required certificate has not been specified.
 */
public final class MissingCertificateException extends MJSException implements HasI18nMatlabIdentifiedMessage {

    private static final long serialVersionUID = 1L;
    
    private final I18nMessageCreator fMessageCreator;
    private final BaseMsgID fMessageID;
    
    /**
     * The constructor is package-private, so only this package creates the exception. No cause or
     * text is passed in; the three getters derive every string from fMessageID.
     */
    MissingCertificateException() {
        fMessageCreator = new XMLMessageCreator();
        fMessageID = new mjs.MissingCertificate();
    }
    
    /**
     * Each of these getters asks the creator again on every call, and none of the results is
     * cached.
     */
    @Override
    public String getMessageID() {
        return fMessageCreator.createMessageID(fMessageID);
    }
    
    @Override
    public String getMessage() {
        return fMessageCreator.createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(fMessageID);
    }
}
