/*
 * Reports that MATLAB could not be started, carrying a BaseMsgID and the path of the MATLAB output
 * file. getMessage and getLocalizedMessage build their text from the ID through an
 * XMLMessageCreator on each call, and getMessageID joins catalog and message IDs as
 * "catalogId:messageId".
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * An exception to throw when MATLAB cannot be started.
 */
public class MatlabFailedToStartException extends Exception implements I18nMatlabIdentifiedException {
    
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID;
    private final String fMatlabOutputFile;
    
    public MatlabFailedToStartException(BaseMsgID msgId, String matlabOutputFile, Throwable throwable) {
        // Only the cause goes to the superclass; the message text comes from the ID through the
        // overridden getters, not from the cause.
        super(throwable);
        fMessageID = msgId;
        fMatlabOutputFile = matlabOutputFile;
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
        final StringBuilder sb = new StringBuilder();
        sb.append(fMessageID.getCatalogId());
        sb.append(":");
        sb.append(fMessageID.getMessageId());
        return sb.toString();
    }
    
    /**
     * Return the path to the file to which the stdout/stderr of MATLAB should be written
     */
    public String getMatlabOutputFile() {
        return fMatlabOutputFile;
    }
}
