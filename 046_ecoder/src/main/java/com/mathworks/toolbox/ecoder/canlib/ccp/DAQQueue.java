package com.mathworks.toolbox.ecoder.canlib.ccp;

class DAQQueue extends AbstractReceiveQueue {
    /**
     * add a DAQMessage to the receive queue.
     *
     * @param message the message to add to the queue.
     * @return true if this queue took the message, false otherwise.
     */
    public boolean addMessage(CCPMessage message) {
        // Any first byte from 0 to 0xFD counts as an ODT id. 0xFE and 0xFF belong to the event and
        // CRM queues.
        if (message.getDataElementUnsigned(0) <= 0xFD) {
            addToQueue(message);
            return true;
        }

        return false;
    }
}
