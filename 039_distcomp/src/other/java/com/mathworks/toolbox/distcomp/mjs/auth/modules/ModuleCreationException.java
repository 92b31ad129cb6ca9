/*
 * Base for unchecked module-creation errors whose text comes from a message catalogue. Subclasses
 * supply a BaseMsgID, and this class turns it into plain or localized text through an
 * XMLMessageCreator and into a catalogue-and-message identifier.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

public abstract class ModuleCreationException extends RuntimeException implements I18nMatlabIdentifiedException {
    
    private final I18nMessageCreator fMessageCreator;
    
    public ModuleCreationException() {
        this.fMessageCreator = new XMLMessageCreator();
    }
    
    /**
     * Constructor which takes a cause.
     */
    public ModuleCreationException(final Throwable cause) {
        super(cause);
        this.fMessageCreator = new XMLMessageCreator();
    }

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
        // Joins the catalogue ID and message ID with a colon. getFilledMessage is called twice
        // here, so a subclass that builds a new BaseMsgID per call must return equal IDs each
        // time.
        return getFilledMessage().getCatalogId() + ':' + getFilledMessage().getMessageId();
    }
}
