package com.mathworks.services.message;

/*
 * Stand-in for the host's message library class com.mathworks.services.message.MWHandler
 * (not in any part). Called members only: a handler receives messages on the thread of the
 * looper it is added to.
 */
public class MWHandler {
    MWLooper fLooper;

    public MWHandler() {
    }

    /** The looper this handler was added to, or the looper itself for a looper. */
    public MWLooper getLooper() {
        return fLooper;
    }

    /** Called on the looper's thread for every message posted to this handler. */
    protected void messageReceived(MWMessage message) {
    }
}
