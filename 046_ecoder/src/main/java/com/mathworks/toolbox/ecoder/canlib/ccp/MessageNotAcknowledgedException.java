package com.mathworks.toolbox.ecoder.canlib.ccp;

/**
 * The target did not answer a command with a command return message in time.
 */
public class MessageNotAcknowledgedException extends Exception {
    public MessageNotAcknowledgedException(String message) {
        super(message);
    }
}
