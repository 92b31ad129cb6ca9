/*
 * Module-creation failures get an unchecked base class here. Each subclass supplies message
 * objects, and a shared XML message creator turns them into the message text, the localized text
 * and the message ID. The plain message and the ID are both built from the getFilledMessage
 * object, while the localized text uses getFilledLocalizedMessage.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Unchecked Exception thrown when a module is not able to be created.
 */
public abstract class ModuleCreationException extends RuntimeException implements I18nMatlabIdentifiedException
{
    public ModuleCreationException()
        {
            super();
        }

    public ModuleCreationException(Throwable throwable)
    {
        super(throwable);
    }

    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();

    protected abstract BaseMsgID getFilledMessage();
    protected abstract BaseMsgID getFilledLocalizedMessage();

    @Override
    public String getMessage()
    {
        return fMessageCreator.createMessage(getFilledMessage());
    }

    @Override
    public String getLocalizedMessage()
    {
        return fMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }

        @Override
        public String getMessageID()
    {
        // The ID comes from the same object as getMessage, not the localized one, so the ID
        // matches the plain message.
        return fMessageCreator.createMessageID(getFilledMessage());
    }
}
