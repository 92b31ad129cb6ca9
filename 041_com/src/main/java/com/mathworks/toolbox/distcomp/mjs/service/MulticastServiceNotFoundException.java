/*
 * Signals that a multicast lookup found no matching service. It takes no cause or detail; its
 * message, localized message and message ID all come from one fixed mjs message ID through an XML
 * message creator.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

public final class MulticastServiceNotFoundException extends AccessorException {

    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID = new mjs.MulticastServiceNotFound();

    /**
     * Package-private, so only code in this package can create it.
     */
    MulticastServiceNotFoundException() {
        // Do nothing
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
}
