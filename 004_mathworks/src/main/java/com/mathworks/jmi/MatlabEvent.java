package com.mathworks.jmi;

/**
 * An event from the engine to a {@link MatlabListener}. Type 1 is sent when the engine quits, type 2 on
 * an interrupt, and type 3 carries the status and result of a reply.
 */
public class MatlabEvent {
    private final int fEventType;
    private final int fStatus;
    private final Object fResult;

    public MatlabEvent(int eventType) {
        this(eventType, Matlab.EXECUTION_SUCCESS, null);
    }

    public MatlabEvent(int eventType, int status, Object result) {
        fEventType = eventType;
        fStatus = status;
        fResult = result;
    }

    public int getEventType() {
        return fEventType;
    }

    public int getStatus() {
        return fStatus;
    }

    public Object getResult() {
        return fResult;
    }
}
