package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Subclasses supply the message IDs. The plain text, localized text and ID string are rebuilt on
 * each call, not cached.
 */
public abstract class CryptoException extends MJSException implements I18nMatlabIdentifiedException {

    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();

    public CryptoException() {
    }

    /**
     * Construct a CryptoException from its cause.
     *
     * @param cause The encapsulated Throwable that caused this exception to be constructed.
     */
    public CryptoException(final Throwable cause) {
        super(cause);
    }

    /**
     * Returns the BaseMsgID containing all information relevant to this exception.
     *
     * @return BaseMsgID
     */
    protected abstract BaseMsgID getFilledMessage();

    protected abstract BaseMsgID getFilledLocalizedMessage();

    @Override
    public String getMessage() {
        return fMessageCreator.createMessage(getFilledMessage());
    }

    @Override
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }

    @Override
    public String getMessageID() {
        // getFilledMessage is called twice here, so it must return the same non-null ID each time.
        // A catalog "a" with message "b" gives "a:b".
        return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
    }
}
