package com.mathworks.toolbox.distcomp.mjs.test;

import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

import java.util.Arrays;

/**
 * An internationalized matlab-identified message error string.
 * <p>
 * The testers can 'create' an error string to be sent back to the client with
 * a given message ID and arguments.
 */
public class CommunicationErrorMessage
    implements HasI18nMatlabIdentifiedMessage
{
    /**
     * I18n message creator
     */
    private final I18nMatlabIdentifiedMessageCreator fMessageCreator;
    /**
     * Arguments used to format the message
     */
    private final Object[] fArguments;

    /**
     * Constructor
     *
     * @param messageCreatorArg I18n message creator
     * @param argumentsArg Arguments used to format the message
     */
    public CommunicationErrorMessage(
        I18nMatlabIdentifiedMessageCreator messageCreatorArg,
        Object ... argumentsArg)
    {
        // A null creator is accepted here, but then every getter throws NullPointerException.
        fMessageCreator = messageCreatorArg;
        // Shallow copy: later changes to the caller's array do not change this message, but its
        // elements are shared. A null array throws NullPointerException.
        fArguments = Arrays.copyOf(argumentsArg, argumentsArg.length);
    }

    /**
     * Get the message string
     *
     * @see com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage#getMessage()
     * @return the message this object represents
     */
    public String getMessage()
    {
        // The text is built afresh from the creator on every call. Nothing is cached.
        return fMessageCreator.createMessage(fArguments);
    }

    /**
     * @see com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage#getLocalizedMessage()
     * @return the localized message string
     */
    public String getLocalizedMessage()
    {
        return fMessageCreator.createLocalizedMessage(fArguments);
    }

    /**
     * @see com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage#getMessageID()
     * @return the message ID for this message
     */
    public String getMessageID()
    {
        return fMessageCreator.getMessageID();
    }
}
