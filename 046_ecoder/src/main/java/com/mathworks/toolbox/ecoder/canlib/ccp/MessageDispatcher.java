package com.mathworks.toolbox.ecoder.canlib.ccp;

/**
 * Receives every CCP message that a network node reads from the target.
 */
public interface MessageDispatcher {
    void dispatch(CCPMessage message);
}
