/*
 * Runs one daemon thread that delivers queued remote events to their listeners one at a time, in
 * the order they were queued. Producers such as DistcompListenableImpl.recordEvent append to a
 * synchronized list and wake the thread by notifying on the notifier's own monitor. The thread
 * drains the list by calling listener.notify for each entry, and waits only when it finds the list
 * empty while holding that monitor. Each delivery failure is logged and the loop goes on, so one
 * client that cannot be reached does not stop later deliveries.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

/**
 * Delivers queued remote events to their listeners on a background thread.
 */
public final class EventNotifier implements Runnable {

    private Thread fNotificationThread;

    /**
     * Shared with producer threads. Each add, remove and isEmpty call is atomic on its own, and
     * only the notifier thread removes entries.
     */
    private List<RemoteListenerAndEvent> fWaitingNotifications = Collections.synchronizedList(new LinkedList<RemoteListenerAndEvent>());

    /**
     * Holder idiom: the singleton, and with it the thread, is created on the first getInstance
     * call, and class initialization makes that happen once.
     */
    private static final class EventNotifierHolder {
        static final EventNotifier singleton = new EventNotifier();
       }

    public static EventNotifier getInstance() {
        return EventNotifierHolder.singleton;
    }

    /**
     * The thread starts inside the constructor. This works because field initializers, including
     * fWaitingNotifications, run before the constructor body.
     */
    private EventNotifier() {
        // Use a daemon thread so it does not keep the JVM alive.
        fNotificationThread = new Thread(this);
        fNotificationThread.setDaemon(true);
        fNotificationThread.start();
    }

    /**
     * Add a listener/event to be notified.
     */
    public void addDeferredNotification(RemoteListenerAndEvent listenerAndEvent) {
        // The entry is added before notify. The notifier checks for emptiness again under the same
        // monitor before it waits, so a wake-up sent while it is busy delivering is not lost.
        fWaitingNotifications.add(listenerAndEvent);
        synchronized(this) {
            notify();
        } // end synchronized(this)...
    }

    /**
     * Bulk form used by recordEvent; addAll is atomic on the synchronized list. An empty
     * collection still causes a wake-up, after which the thread finds nothing and waits again.
     */
    public void addDeferredNotification(Collection<RemoteListenerAndEvent> listenerAndEvent) {
        fWaitingNotifications.addAll(listenerAndEvent);
        synchronized(this) {
            notify();
        } // end synchronized(this)...
    }

    public void run() {
        RemoteListenerAndEvent listenerAndEvent;
        RemoteEventListener listener;
        RemoteEvent event;
        while (true) {
            try {
                if (!fWaitingNotifications.isEmpty()) {
                    // Taking the head keeps the queue order. No other thread removes, so the list
                    // cannot become empty between the check and this remove.
                    listenerAndEvent = fWaitingNotifications.remove(0);
                    listener = listenerAndEvent.getListener();
                    event = listenerAndEvent.getEvent();
                    // This is a blocking remote call, so a slow client holds up every event queued
                    // behind it.
                    listener.notify(event);
                } else {
                    try {
                        synchronized (this) {
                            // The check is repeated under the monitor. Producers notify while
                            // holding this lock, so an entry added after the earlier unlocked
                            // check is seen here and not missed.
                            if (fWaitingNotifications.isEmpty()) {
                                // Block until a RemoteListenerAndEvent is
                                // added.
                                wait();
                            } // end if...
                        }
                    } catch (InterruptedException e) {
                        // Ignore...
                    } // end try...catch...
                } // end if...
            } catch (RemoteException e) {
                ( new ErrorPrinterImpl() ).printError("A MATLAB client could not be contacted to trigger a callback.", e );
            } catch (UnknownEventException e) {
                ( new ErrorPrinterImpl() ).printError("A callback could not be triggered because the MATLAB client\n" +
                                                      "was no longer interested in the callback.", e );
            } catch( Throwable t ) {
                // catch any other exceptions to ensure the notifier
                // thread does not exit.
                ( new ErrorPrinterImpl() ).printError( t );
            } // end try...catch...catch...catch...

        } // end while...
    }

}
