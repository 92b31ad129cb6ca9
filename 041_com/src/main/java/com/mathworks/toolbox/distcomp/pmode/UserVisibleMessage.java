/*
 * Carries one message ID and produces its text, localized text and identifier on request. The
 * class stores no text: each getter passes the same stored ID to its own XMLMessageCreator.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

public class UserVisibleMessage implements HasI18nMatlabIdentifiedMessage {

    /**
     * A new creator is made for each instance and is never replaced.
     */
    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
    private final BaseMsgID          fMessageID;
    
    public UserVisibleMessage(final BaseMsgID messageID) {
        fMessageID = messageID;
    }
    
    @Override
    public String getMessage() {
        return fMessageCreator.createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(fMessageID);
    }

    @Override
    public String getMessageID() {
        return fMessageCreator.createMessageID(fMessageID);
    }

}
