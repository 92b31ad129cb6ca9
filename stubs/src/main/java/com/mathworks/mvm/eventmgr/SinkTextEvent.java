package com.mathworks.mvm.eventmgr;

/*
 * Stand-in for the host engine's out-of-band command window text event
 * (com.mathworks.mvm.eventmgr.SinkTextEvent).
 */
public class SinkTextEvent extends MvmEvent {

    private final String fText;

    public SinkTextEvent(String text) {
        fText = text;
    }

    public String getText() {
        return fText;
    }
}
