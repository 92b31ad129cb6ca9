package com.mathworks.toolbox.ecoder.canlib.vector;

/**
 * The asked CAN bit timing cannot be set: no register values give it.
 */
public class BitTimingException extends Exception {
    public BitTimingException(String message) {
        super(message);
    }
}
