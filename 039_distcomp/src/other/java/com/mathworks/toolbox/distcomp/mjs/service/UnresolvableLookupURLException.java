package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Thrown when a Lookup service URL cannot be resolved.
 */
public final class UnresolvableLookupURLException extends AccessorException
{

    /** This is used to create the internationalized message that this exception will display */
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    /** Defines the message ID and arguments passed in to this message.
     *  This is used in the fErrorMessageCreator to generate a message and an ID to identify this message type.
     */
    private final BaseMsgID fMessageID;

    public UnresolvableLookupURLException(String badURL,
                                          String nameOfMJS,
                                          Exception originalException) {
        // The original exception is kept as the cause. The message itself is built only from the
        // URL and the name.
        super(originalException);
        // The argument order, bad URL and then name, must match the mjs.UnresolvableLookupURL
        // constructor.
        fMessageID = new mjs.UnresolvableLookupURL(badURL, nameOfMJS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocalizedMessage() {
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
        // Returns "catalog:message". For example, catalog "a" and message "b" give "a:b".
        return fMessageID.getCatalogId() + ':' + fMessageID.getMessageId();
    }
}
