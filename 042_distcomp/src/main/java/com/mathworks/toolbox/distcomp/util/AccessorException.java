package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * Exception type for use by accessor classes. The message, localized message
 * and message ID are produced by an I18nMatlabIdentifiedMessageCreator using
 * the arguments supplied by the subclass.
 */
public abstract class AccessorException extends MJSException implements I18nMatlabIdentifiedException
{

    /**
     * The message is built on every call from getMessageArguments, so it reflects the subclass
     * state at that moment.
     */
    private final I18nMatlabIdentifiedMessageCreator fErrorMessageCreator;


    /**
     * For a subclass that builds its own message, message ID and localized message.
     */
    protected AccessorException()
    {
        fErrorMessageCreator = null;
    }


    protected AccessorException(Throwable cause)
    {
        super(cause);
        fErrorMessageCreator = null;
    }


    protected AccessorException(I18nMatlabIdentifiedMessageCreator errorMessageCreator)
    {
        fErrorMessageCreator = errorMessageCreator;
    }


    protected AccessorException(I18nMatlabIdentifiedMessageCreator errorMessageCreator, Throwable cause)
    {
        super(cause);
        fErrorMessageCreator = errorMessageCreator;
    }


    /**
     * Supplies the arguments for getMessage and getLocalizedMessage. It is called each time either
     * runs. A subclass that builds its own message has none.
     */
    protected Object[] getMessageArguments()
    {
        return new Object[0];
    }


    public String getMessage()
    {
        return fErrorMessageCreator.createMessage(getMessageArguments());
    }


    public String getLocalizedMessage()
    {
        return fErrorMessageCreator.createLocalizedMessage(getMessageArguments());
    }


    @Override
    public String getMessageID()
    {
        return fErrorMessageCreator.getMessageID();
    }

}
