package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Base exception for any errors occurring while communicating with a web service.
 */
public abstract class WebServiceException extends MJSException implements I18nMatlabIdentifiedException {
    private static final long serialVersionUID = 1L;

    /**
     * Chosen once at construction. Every message this exception reports is built through it.
     */
    private final I18nMessageCreator fMessageCreator;
    
    /**
     * Constructor, creates an XMLMessageCreator.
     * @param cause The underlying cause of this exception.
     */
    protected WebServiceException(Throwable cause) {
        super(cause);
        // Subclasses that use this constructor always get an XMLMessageCreator.
        fMessageCreator = new XMLMessageCreator();
    }
    
    /**
     * Constructor.
     * @param cause The underlying cause of this exception.
     * @param messageCreator To construct non-MATLAB identified messages.
     */
    public WebServiceException(Throwable cause, I18nMessageCreator messageCreator) {
        super(cause);
        fMessageCreator = messageCreator;
    }

    /**
     * Get the message ID along with any string arguments which will be used when
     * filling the message pattern.
     * This is abstract because the ID and args are needed in all 2 types of message
     * we want to construct.
     * @return MsgID containing the message ID and message pattern arguments
     */
    protected abstract BaseMsgID getFilledMessage();

    /**
     * Get the message ID along with the "localized" string arguments which will be used 
     * when filling the message pattern.
     * This is abstract because the ID and args are needed in all 2 types of message
     * we want to construct.
     * @return MsgID containing the message ID and localizable message pattern arguments
     */
    protected abstract BaseMsgID getFilledLocalizedMessage();


    /** {@inheritDoc} */
    @Override
    public String getMessageID() {
        // Uses the plain fill, not the localized one. getFilledMessage is called twice here, and
        // several subclasses build a new ID on each call.
        return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
    }

    /** {@inheritDoc} */
    @Override
    public String getMessage() {
        // The text is rebuilt on each call from the subclass's filled ID and is not stored.
        return fMessageCreator.createMessage(getFilledMessage());
    }

    /** {@inheritDoc} */
    @Override
    public String getLocalizedMessage() {
        // Uses the localized fill, so the inserts come from the localized form of the underlying
        // text.
        return fMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }
}
