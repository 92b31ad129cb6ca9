package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.TooManyListenersException;

// Queue DT0 (data transmission of data object) messages
// Producer/consumer system

/**
 * 
 * Routes received CCP messages to the CRM, event or DAQ queue.
 */
public class DTODispatcher implements MessageDispatcher {
    /**
     * Inside this class, the name CRMQueue in expressions refers to this field rather than the
     * type.
     */
    private final CRMQueue CRMQueue = new CRMQueue();
    private final EventQueue eventQueue = new EventQueue();
    private final DAQQueue daqQueue = new DAQQueue();

    /**
     * Accepted values for the type argument of setDispatchHandler.
     */
    public final static class DispatchTypes {
        public static final int CRM = 0;
        public static final int EVENT = 1;
        public static final int DAQ = 2;
    }

    public DTODispatcher() {
        super();
    }

    public ReceiveQueue getCRMQueue() {
        return CRMQueue;
    }

    public ReceiveQueue getDAQQueue() {
        return daqQueue;
    }

    public ReceiveQueue getEventQueue() {
        return eventQueue;
    }

    /** setDispatchHandler
     *
     *  register as a QueueEvent listener for the specified msg type
     */
    public void setDispatchHandler (int type, QueueListener handler) throws TooManyListenersException {
        // Any other type throws RuntimeException. A TooManyListenersException from the chosen
        // queue is passed on to the caller.
        switch (type) {
        case DispatchTypes.CRM:
            CRMQueue.addQueueListener(handler);
            break;
        case DispatchTypes.EVENT:
            eventQueue.addQueueListener(handler);
            break;
        case DispatchTypes.DAQ:
            daqQueue.addQueueListener(handler);
            break;
        default:
            throw new RuntimeException("inccorect type "+type);
        }
    }


    /** dispatch ccp messages based on their content  **/
    public void dispatch(CCPMessage message) {

        // The three queues accept disjoint first-byte values: 0xFF, 0xFE and 0..0xFD. So a message
        // lands in at most one queue, and only a value outside 0..0xFF falls through to the ignore
        // branch.
        if (CRMQueue.addMessage(message)) {
            return;
        } else if (eventQueue.addMessage(message)) {
            return;
        } else if (daqQueue.addMessage(message)) {
            return;
        } else {
            // ignore all other messages
        }
    }
}
