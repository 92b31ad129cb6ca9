package com.mathworks.toolbox.distcomp.mjs.workunit.messages;

import com.mathworks.resource_core.BaseMsgID;

/**
 * Subclass of CancelMessage which allows for the ability to delay
 * the generation of the localized message via BaseMsgID mechanics.
 * To create a Localized Message, prefer to use this class and pass in
 * 2 message ids, one for the base message and the other for the localized
 * message.
 */
public abstract class DelayedLocalizedCancelMessage extends CancelMessage {
    private final BaseMsgID fUSMessage;
    private final BaseMsgID fL10nMessage;

    /**
     * The first id drives getMessage and getMessageID. The second is used only by
     * getLocalizedMessage.
     */
    protected DelayedLocalizedCancelMessage(final BaseMsgID usMessage,
                                         final BaseMsgID l10nMessage) {
        fUSMessage = usMessage;
        fL10nMessage = l10nMessage;
    }

    protected BaseMsgID getFilledMessage() { return fUSMessage; }

    protected BaseMsgID getFilledLocalizedMessage() { return fL10nMessage; }

}
