package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.util.concurrent.TimeUnit;

/**
 * An exception that indicates a timeout trying to start up or shutdown a
 * process.
 */
public class ProcessTimeoutException extends Exception implements I18nMatlabIdentifiedException {
    private final I18nMessageCreator fErrorMessageCreator;
    private final BaseMsgID fMessageID;
    private final TimeUnit fUnit;
    private final long fTime;
    
    /**
     * Constructs
     * <code>ProcessTimeoutException</code> with the specified detail message,
     * time and units.
     * @param messageID The exception message ID that should be used to create
     * the error message.
     * @param time The amount of time that timed out.
     * @param unit The units of time that <code>time</code> is expressed in.
     */
    public ProcessTimeoutException(BaseMsgID messageID,
            final long time,
            final TimeUnit unit) {
        // Nothing is passed to the superclass. Message text comes from the overrides below and
        // depends only on fMessageID.
        fErrorMessageCreator = new XMLMessageCreator();
        fMessageID = messageID;
        fTime = time;
        fUnit = unit;
    }
    
    /**
     * Gets the error message without any formatting for the locale's language.
     * @return - the error message without any formatting for the locale's language.
     */
    @Override
    public String getMessage() {
        // fTime and fUnit are not part of the message. They are read through timeOutIn.
        return fErrorMessageCreator.createMessage(fMessageID);
    }
    
    /**
     * Gets the error message formatted appropriately for the locale's language.
     * @return - the error message formatted appropriately for the locale's language.
     */
    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }    
    
    /**
     * Gets the errors message ID.
     * @return - the error message ID.
     */
    @Override
    public String getMessageID() {
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
    
    /**
     * Gets how long the timeout is in the specified units.
     * @param units The units for the timeout.
     * @return The timeout in the specified units.
     */
    public long timeOutIn(TimeUnit units) {
        // TimeUnit.convert truncates and saturates at the long limits. For example, 1500
        // MILLISECONDS in SECONDS gives 1.
        return units.convert(fTime, fUnit);
    }
}
