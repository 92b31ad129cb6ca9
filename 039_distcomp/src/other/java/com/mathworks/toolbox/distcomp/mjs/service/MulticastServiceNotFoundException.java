/*
 * An accessor error for a service that multicast discovery did not find. Its message, localized
 * message and identifier all come from one fixed message ID rather than from a stored string.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Indicates that a service could not be found via multicast.
 */
public final class MulticastServiceNotFoundException extends AccessorException {
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID = new mjs.MulticastServiceNotFound();
    
    /**
     * Package-private with no arguments, so only this package creates it, and it carries no cause.
     */
    MulticastServiceNotFoundException() { }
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
        // Joins the catalog ID and the message ID with a colon.
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
}
