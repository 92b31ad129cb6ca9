/*
 * Carries only a sequence number, taken from ObservableMessage.SequenceGenerator when the object
 * is created. toString shows that number inside the class name.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

/**
 * An observable message sent when initializing a connection.
 */
public class ConnectionInitMessage implements ObservableMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Set once per instance when it is constructed, so two messages never share an object's number
     * through this field.
     */
    private final long fSequenceNumber = ObservableMessage.SequenceGenerator.nextID();

    public long getSequenceNumber() {
        return fSequenceNumber;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ConnectionInitMessage{");
        builder.append(fSequenceNumber);
        builder.append('}');
        return builder.toString();
    }
}
