package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * This interface captures a dispatch definition for a message of a particular root message type.
 */
public interface DispatchDefinition<T extends Message> {
    /**
     * @return the Message class supported in this dispatcher
     */
    Class<T> getRootMessageClass();
}
