package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.EventListener;

/**
 * Told of each message that a receive queue takes.
 */
public interface QueueListener extends EventListener {
    void messageQueued(ReceiveQueue queue, CCPMessage message);
}
