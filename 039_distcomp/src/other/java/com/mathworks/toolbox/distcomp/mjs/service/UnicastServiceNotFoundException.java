package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Thrown when the unicast service cannot be found at the supplied host.
 */
public final class UnicastServiceNotFoundException extends AccessorException
{

    /** This is used to create the internationalized message that this exception will display */
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    /** Defines the message ID and arguments passed in to this message.
     *  This is used in the fErrorMessageCreator to generate a message and an ID to identify this message type.
     */
    private final BaseMsgID fMessageID;

    /**
     * The host is passed as the first five message arguments, followed by port, name and error
     * text. This order must match the mjs.UnicastServiceNotFound constructor.
     */
    public UnicastServiceNotFoundException(String host,
                                           String port,
                                           String jobManagerName,
                                           String errorMessage) {
        // No cause is attached here. The underlying failure reaches the message only as the
        // errorMessage text.
        super();
        fMessageID = new mjs.UnicastServiceNotFound(host, host, host, host, host,
                                                    port, jobManagerName, errorMessage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocalizedMessage() {
        // Both message methods format the same fMessageID. This one uses the current locale.
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessageID() {
        // Joins the catalog and message IDs with a colon, so catalog "a" and message "b" give
        // "a:b".
        return fMessageID.getCatalogId() + ':' + fMessageID.getMessageId();
    }
}
