/*
 * Base for checked peer-messaging exceptions whose text is built on request by a message creator
 * from arguments that each subclass returns from getMessageArguments. getMessage gives the English
 * text, getLocalizedMessage the text in the creator's locale, and getMessageID the identifier; in
 * PeerConnector the creator is a PeerConnectorErrorCode constant.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

public abstract class PeerMessagingException extends Exception implements I18nMatlabIdentifiedException
{
    private final I18nMatlabIdentifiedMessageCreator fErrorMessageCreator;
    
    protected PeerMessagingException (final I18nMatlabIdentifiedMessageCreator errorMessageCreator)
    {
        super();
        fErrorMessageCreator = errorMessageCreator;
    }


    protected PeerMessagingException( final I18nMatlabIdentifiedMessageCreator errorMessageCreator, final Exception cause)
    {
        super();
        // initCause may be called only once per throwable, so subclasses built through this
        // constructor must not set the cause again.
        initCause(cause);
        fErrorMessageCreator = errorMessageCreator;
    }

    abstract protected Object[] getMessageArguments();
    
    /**
     * Returns message in English.
     */
    @Override
    public String getMessage()
    {
        return fErrorMessageCreator.createMessage(getMessageArguments());
    }
    
    /**
     * Returns message in Locale specified by error message creator.
     */
    @Override
    public String getLocalizedMessage()
    {
        return fErrorMessageCreator.createLocalizedMessage(getMessageArguments());
    }
    
    /**
     * Returns message id used to generate error message.
     */
    public String getMessageID()
    {
        return fErrorMessageCreator.getMessageID();
    }
    
}
