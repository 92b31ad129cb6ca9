/*
 * Callback interface for profiling a session: each method reports one event as an enum constant
 * plus a long time stamp. The arguments differ by category. Reliability and message events name an
 * Instance, and message events add a message id. Dispatch and MATLAB events take a free-form info
 * string, and language-construct events take nothing more. Most constants come in
 * STARTED/COMPLETED pairs, so an implementation can match a start with its completion.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

/**
 * A listener which consumes profile events.
 */
public interface SessionProfilingListener {
    
    /**
     * Reconnection has three constants, so a RECONNECTION_STARTED can be followed by either a
     * completed or a failed event.
     */
    enum ReliabilityEventType { 
        ENQUEUE_FOR_RESEND,
        RECEIVED_OUT_OF_ORDER,
        RECONNECTION_STARTED,
        RECONNECTION_COMPLETED,
        RECONNECTION_FAILED
    }
    
    enum MessageEventType {
        RECEIVE_STARTED,
        RECEIVE_COMPLETED,
        SEND_ENQUEUED,
        SEND_STARTED,
        SEND_COMPLETED
    }

    enum DispatchEventType {
        DISPATCH_STARTED,
        DISPATCH_COMPLETED
    }
    
    enum MatlabEventType {
        FEVAL_STARTED,
        FEVAL_COMPLETED,
        EVAL_STARTED,
        EVAL_COMPLETED,
        SERIALIZATION_STARTED,
        SERIALIZATION_COMPLETED,
        DESERIALIZATION_STARTED,
        DESERIALIZATION_COMPLETED
    }
    
    enum LanguageConstructEventType {
        PARFOR_STARTED,
        PARFOR_COMPLETED,
        SPMD_STARTED,
        SPMD_COMPLETED,
        COMPOSITE_STARTED,
        COMPOSITE_COMPLETED,
        PARFEVAL_GROUP_STARTED,
        PARFEVAL_GROUP_COMPLETED,
        
    }
    
    void reliabilityEvent(final ReliabilityEventType eventType, final long timeStamp, final Instance instance);
    
    /**
     * The messageId lets the several send or receive events reported for one message be told apart
     * from those of other messages.
     */
    void messageEvent(final MessageEventType eventType, final long timeStamp, final Instance instance, final long messageId);
    
    /**
     * Dispatch events (one event per dispatch thread)
     * 
     * @param eventType specific event type
     * @param timeStamp time of the event
     * @param info details for this event
     */
    void dispatchEvent(final DispatchEventType eventType, final long timeStamp, final String info);
    
    void matlabEvent(final MatlabEventType eventType, final long timeStamp, final String info);
    
    void languageConstructEvent(final LanguageConstructEventType eventType, final long timeStamp);
}
