package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Exception thrown to indicate a problem with the MJS JobManager.
 */
public class JobManagerException extends MJSException implements I18nMatlabIdentifiedException{
    /**
     * Message text is built from fMessageID on each call, not stored.
     */
    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID;

    public JobManagerException(final BaseMsgID messageID,
                               final Throwable cause) {
        // Only the cause goes to the superclass. The text comes from the overrides below, keyed by
        // fMessageID.
        super(cause);
        fMessageID = messageID;
    }

    /**
     * The I18n message ID of this exception.
     *
     * @return The ID of the exception in the format:
     * <code>toolboxName:componentName:componentSubname:messageIdString</code>
     */
    @Override
    public String getMessageID() {
        return fMessageCreator.createMessageID(fMessageID);
    }

    /**
     * The I18n message that corresponds to the returned <code>getMessageID()</code>.
     * @return A translated, localized message.
     */
    @Override
    public String getMessage() {
        return fMessageCreator.createMessage(fMessageID);
    }

    /**
     * The I18n message that corresponds to the <code>lang_CONTRY</code> e.g. <code>en_US</code>
     * locale.
     * @return A translated, localized message for the specified locale.
     */
    @Override
    public String getLocalizedMessage() {
        // Unlike getMessage, this asks the creator for the locale-specific form.
        return fMessageCreator.createLocalizedMessage(fMessageID);
    }

}
