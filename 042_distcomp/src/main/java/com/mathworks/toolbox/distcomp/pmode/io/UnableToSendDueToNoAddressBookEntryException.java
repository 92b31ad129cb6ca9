/*
 * Raised when a message cannot be sent because the target instance has no address book entry. The
 * message and target are rendered with toString into one resource message ID, built in the
 * constructor.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;

public final class UnableToSendDueToNoAddressBookEntryException extends NoSuchDestinationException {
 
    private final BaseMsgID fMessageID;
    
    UnableToSendDueToNoAddressBookEntryException(Message message, Instance target) {
        
        fMessageID = 
            new peermessaging.UnableToSendDueToNoAddressBookEntry(message.toString(), target.toString());
    }
    
    @Override
    public BaseMsgID getFilledMessage() {
        
        return fMessageID;
    }

    /**
     * Returns the same ID object as getFilledMessage, so both views give identical text.
     */
    @Override
    public BaseMsgID getFilledLocalizedMessage() {
        
        return fMessageID;
    }

}
