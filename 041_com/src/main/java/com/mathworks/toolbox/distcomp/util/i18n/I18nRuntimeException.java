/*
 * Runtime exception whose text is built on demand from a stored message ID by an
 * I18nMessageCreator rather than passed to the superclass. Each of getMessage, getLocalizedMessage
 * and getMessageID asks the creator again on every call, so the superclass detail message stays
 * unset and only the cause, if given, reaches RuntimeException. Constructors without a creator
 * argument use a new XMLMessageCreator.
 */
package com.mathworks.toolbox.distcomp.util.i18n;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * An abstract runtime exception that separates a message ID from the subsequently
 * appended information (e.g. location of message database, arguments).
 */
public abstract class I18nRuntimeException extends RuntimeException implements I18nMatlabIdentifiedException
{
    private final I18nMessageCreator fMessageCreator;
    private final BaseMsgID fMessageID;

    /**
     * Builds an exception with no cause.
     */
    public I18nRuntimeException(final BaseMsgID i18nMessageIdentifier)
    {
        super();
        fMessageID = i18nMessageIdentifier;
        fMessageCreator = new XMLMessageCreator();
    }

    public I18nRuntimeException(final BaseMsgID i18nMessageIdentifier,
                                final Throwable cause)
    {
        this(i18nMessageIdentifier, cause, new XMLMessageCreator());
    }

    /**
     * Lets callers supply their own creator, which all three message getters then use.
     */
    public I18nRuntimeException(final BaseMsgID i18nMessageIdentifier,
                                final Throwable cause,
                                final I18nMessageCreator messageCreator)
    {
        super(cause);
        fMessageID = i18nMessageIdentifier;
        fMessageCreator = messageCreator;
    }

    public String getMessageID() {
        return fMessageCreator.createMessageID(fMessageID);
    }

    /**
     * {@inheritDoc}
     */
    public String getMessage() {
        return fMessageCreator.createMessage(fMessageID);
    }

    /**
     * {@inheritDoc}
     */
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(fMessageID);
    }
}
