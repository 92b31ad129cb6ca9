/*
 * Wraps a command for sending to another host. Each message is stamped with a sequence number from
 * a shared generator, which the dispatcher copies into its reply so the sender can pair the answer
 * with the request.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

/**
 * Message class to allow dispatching of command from one host to another via peer messaging.
 */
public class MDCSCommandMessage implements Message {
    private static final long serialVersionUID = 0L;
    private final MDCSCommand fCommand;
    /**
     * The value is taken once per instance, when the message is constructed, and never changes.
     */
    private final long fSequenceNumber = ObservableMessage.SequenceGenerator.nextID();

    MDCSCommandMessage(MDCSCommand command) {
        fCommand = command;
    }

    public MDCSCommand getCommand(){
        return fCommand;
    }

    public long getSequenceNumber() {
        return fSequenceNumber;
    }

    @Override
    public String toString() {
        return "MDCSCommandMessage{" +
                "fCommand=" + fCommand +
                '}';
    }
}
