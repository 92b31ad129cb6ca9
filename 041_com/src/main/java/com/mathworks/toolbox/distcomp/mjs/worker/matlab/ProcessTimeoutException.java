package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.util.concurrent.TimeUnit;

/**
 * The exception that is thrown when MATLAB does not return before its timeout expires.
 */
public class ProcessTimeoutException extends Exception implements I18nMatlabIdentifiedException {
    /**
     * Message text, localized text and ID are all built on demand from fMessageID.
     */
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

    private final BaseMsgID fMessageID;
    private final TimeUnit fUnit;
    private final long fTime;
    
    public ProcessTimeoutException(BaseMsgID baseMsgID, long time, TimeUnit unit) {
        fMessageID = baseMsgID;
        fTime = time;
        fUnit = unit;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        // The text comes only from the message ID. fTime and fUnit are never placed into it.
        return fErrorMessageCreator.createMessage(fMessageID);
    }
    
    /* (non-Javadoc)
     * @see java.lang.Throwable#getLocalizedMessage()
     */
    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException#getMessageID()
     */
    @Override
    public String getMessageID() {
        return fErrorMessageCreator.createMessageID(fMessageID);
    }
    
    
    /**
     * Gets the timeout as a whole value in the requested time units.
     * @param unit The unit in which to retrieve the value.
     * @return the timeout in the requested units, after any rounding is applied.
     */
    public long timeOutIn(TimeUnit unit) {
        // TimeUnit.convert truncates when going to a coarser unit, so 90 SECONDS gives 1 in
        // MINUTES. It saturates at Long.MAX_VALUE or Long.MIN_VALUE on overflow.
        return unit.convert(fTime, fUnit);
    }
}
