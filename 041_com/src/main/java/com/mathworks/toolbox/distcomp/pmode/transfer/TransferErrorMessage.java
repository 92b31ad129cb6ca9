/*
 * Wraps a message ID so a transfer error can be reported through the
 * HasI18nMatlabIdentifiedMessage methods. Each getter passes the stored ID to an
 * XMLMessageCreator, producing the plain text, the localized text or the identifier string anew on
 * every call rather than caching it.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 *an error message that the client wants to send to the spmd workers saying that transferData should terminate
 */
class TransferErrorMessage implements HasI18nMatlabIdentifiedMessage {
    
    /**
     * Each instance has its own creator, used only to turn fMessageID into strings.
     */
    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID;
    
    TransferErrorMessage(BaseMsgID messageID) {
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
