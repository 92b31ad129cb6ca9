package com.mathworks.toolbox.ecoder.canlib.ccp;

class EventQueue extends AbstractReceiveQueue {
    /**
     * add a EventMessage to the receive queue.
     *
     * @param message the message to add to the queue.
     * @return true if this queue took the message, false otherwise.
     */
    public boolean addMessage(CCPMessage message) {
        // Takes only messages whose first byte is 0xFE. 0xFF goes to the CRM queue and 0..0xFD to
        // the DAQ queue.
        if (message.getDataElementUnsigned(0) == 0xFE) {
            addToQueue(message);
            return true;
        }

        return false;
    }
}
