/*
 * Base for web service exceptions: subclasses supply filled message IDs, and the stored message
 * creator turns them into the message ID, message and localized message strings. Each getter
 * builds its string anew on every call, so subclass state read by the fill methods must be set by
 * then.
 */
package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * An exception that is related to a web service.
 */
public abstract class WebServiceException extends MJSException implements I18nMatlabIdentifiedException {

    private static final long serialVersionUID = 1L;

    private final I18nMessageCreator fMessageCreator;

    /**
     * Subclasses using this constructor get an XMLMessageCreator by default.
     */
    protected WebServiceException(final Throwable cause) {
        super(cause);
        fMessageCreator = new XMLMessageCreator();
    }

    public WebServiceException(final Throwable cause, final I18nMessageCreator messageCreator) {
        super(cause);
        fMessageCreator = messageCreator;
    }

    /**
     * Feeds both getMessageID and getMessage, so those two always describe the same filled ID.
     */
    protected abstract BaseMsgID getFilledMessage();

    /**
     * Kept separate so a subclass can fill the localized message with localized arguments, as
     * WSUnexpectedException does.
     */
    protected abstract BaseMsgID getFilledLocalizedMessage();

    @Override
    public String getMessageID() {
        return fMessageCreator.createMessageID(getFilledMessage());
    }

    @Override
    public String getMessage() {
        return fMessageCreator.createMessage(getFilledMessage());
    }

    @Override
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }

}
