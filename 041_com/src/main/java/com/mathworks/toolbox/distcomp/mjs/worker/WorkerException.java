/*
 * Base for worker errors whose text comes from a message ID rather than a stored string.
 * Subclasses choose the ID through the protected constructors, optionally chaining a cause. Each
 * getter asks the XML message creator to build text from that same ID: the plain message, the
 * localized message, or the mnemonic.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Exception related to Worker operation.
 */
public class WorkerException extends Exception implements I18nMatlabIdentifiedException {

    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID;
    
    protected WorkerException(BaseMsgID messageID) {
        super();
        fMessageID = messageID;
    }
    /**
     * @param e Exception to chain
     */
    protected WorkerException(BaseMsgID messageID, Throwable e) {
        super(e);
        fMessageID = messageID;
    }

    /**
     * Overrides Throwable's message, so even when a cause is chained, the text comes from the ID
     * and not from the cause's toString.
     */
    public String getMessage() {
        return fErrorMessageCreator.createMessage(fMessageID);
    }
    
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }
    /**
     * @return string containing error mnemonic
     */
    public String getMessageID() {
        return fErrorMessageCreator.createMessageID(fMessageID);
    }
    
}
