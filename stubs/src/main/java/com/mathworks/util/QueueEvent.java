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

    /** Runs event on the AWT event thread and waits for it (runs it at once when already there). */
    public static void postAndWait(final QueueEvent event) {
        if (EventQueue.isDispatchThread()) {
            event.dispatch();
            return;
        }
        try {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    event.dispatch();
                }
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
