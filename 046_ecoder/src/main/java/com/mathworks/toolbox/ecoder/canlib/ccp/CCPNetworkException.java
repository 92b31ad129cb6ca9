package com.mathworks.toolbox.ecoder.canlib.ccp;

/**
 * A failure of the network node that carries CCP messages to and from the target.
 */
public class CCPNetworkException extends Exception {
    public CCPNetworkException(String message) {
        super(message);
    }
}
