/*
 * Accepts only messages whose first data byte is 0xFF and returns false for all others, so the
 * caller can offer them elsewhere.
 */
package com.mathworks.toolbox.ecoder.canlib.ccp;

public class CRMQueue extends AbstractReceiveQueue {
    public boolean addMessage(CCPMessage message) {
        if (message.getDataElementUnsigned(0) == 0xFF) {
            addToQueue(message);
            return true;
        }

        return false;
    }
}
