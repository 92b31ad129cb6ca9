package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * The message text is never passed to the superclass. getMessage, getLocalizedMessage and
 * getMessageID build it from fMessageID on every call.
 */
public class MatlabFailedToStartException extends Exception implements I18nMatlabIdentifiedException {
    private final String fMatlabOutputFile;
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID;

    /**
     * Creates a new exception, indicating that MATLAB failed to start.
     *
     * @param messageID the message to be used in the exception.
     * @param matlabOutputFile the file to which the MATLAB output is being written.
     * @param cause the exception that caused MATLAB to fail to start.
     */
    public MatlabFailedToStartException(final BaseMsgID messageID,
                                        final String matlabOutputFile,
                                        final Throwable cause) {
        // Only the cause goes to the superclass. The message comes from the overrides below.
        super(cause);
        fMessageID = messageID;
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
        return fErrorMessageCreator.createMessageID(fMessageID);
    }

    /**
     * Returns the full path to the file to which MATLAB is writing its output.
     *
     * @return the full path to the file to which MATLAB is writing its output.
     */
    public String getMatlabOutputFile() {
        return fMatlabOutputFile;
    }
}
