/*
 * Signals a session startup failure whose plain message, localized message and MATLAB-style
 * identifier are each built on demand from one fixed message ID by an XML-backed message creator.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.lang.pool;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionStartupFailedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

class TimeoutSettingDispatcherException extends SessionStartupFailedException
        implements I18nMatlabIdentifiedException {

    private final I18nMessageCreator fErrorMessageCreator;
    
    private final BaseMsgID fMessageID;
    
    /**
     * Both fields are fixed here, so each of the three getters below resolves the same
     * pool.TimeoutSettingUpSession ID on every call.
     */
    TimeoutSettingDispatcherException() {
        fErrorMessageCreator = new XMLMessageCreator();
        fMessageID = new pool.TimeoutSettingUpSession();
    }
    
    public String getMessage() {
        return fErrorMessageCreator.createMessage( fMessageID );
    }
    
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage( fMessageID );
    }

    public String getMessageID() {
        return fErrorMessageCreator.createMessageID( fMessageID );
    }
}
