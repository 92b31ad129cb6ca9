package com.mathworks.util;

import java.awt.EventQueue;

/*
 * Stand-in for the host library class com.mathworks.util.QueueEvent (not in any part).
 * Called members only: work posted to the AWT event queue and run there by dispatch().
 */
public abstract class QueueEvent {

    public QueueEvent() {
    }

    /** Runs on the AWT event dispatch thread. */
    public abstract void dispatch();

    public static void postQueueEvent(final QueueEvent event) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                event.dispatch();
            }
        });
    }
}
