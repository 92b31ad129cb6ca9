/*
 * Delivers queued remote-event notifications on one background thread, so callers never wait on a
 * remote listener. Producers append to a synchronized list and then notify on this object's
 * monitor. The thread takes entries in first-in, first-out order, calls each listener, prints any
 * failure and carries on. The single instance, and with it the thread, is created on the first
 * getInstance call.
 */
package com.mathworks.toolbox.distcomp.distcompobjects;

import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

public final class EventNotifier implements Runnable {
    
    private Thread fNotificationThread;
    private List<RemoteListenerAndEvent> fWaitingNotifications = Collections.synchronizedList(new LinkedList<RemoteListenerAndEvent>());
    
    /**
     * Class initialization runs only once, so exactly one notifier and one thread are created, and
     * only when getInstance is first called.
     */
    private static final class EventNotifierHolder { // Singleton holder to handle lazy instantiation
        static final EventNotifier singleton = new EventNotifier();
    }
    
    public static EventNotifier getInstance() {
        return EventNotifierHolder.singleton;
    }
    
    private EventNotifier() {
        fNotificationThread = new Thread(this);
        fNotificationThread.start();
    }
    
    /**
     * The entry is added before taking the monitor, and notify must be called while holding it.
     */
    public void addDeferredNotification(RemoteListenerAndEvent er) {
        fWaitingNotifications.add(er);
        synchronized (this) {
            notify();
        }
    }
    
    public void addDeferredNotification(Collection<RemoteListenerAndEvent> ers) {
        fWaitingNotifications.addAll(ers);
        synchronized (this) {
            notify();
        }
    }
    
    public void run() {
        while (true) {
            if ( ! fWaitingNotifications.isEmpty()) {
                RemoteListenerAndEvent er = fWaitingNotifications.remove(0);
                RemoteEventListener listener = er.getListener();
                RemoteEvent event = er.getEvent();
                try {
                    listener.notify(event);
                }
                catch (RemoteException re) {
                    new ErrorPrinterImpl().printError("A MATLAB client could not be contacted to trigger a callback.", re);
                }
                catch (UnknownEventException uee) {
                    new ErrorPrinterImpl().printError("A callback could not be triggered because the MATLAB client\nwas no longer interested in the callback.", uee);
                }
                catch (Throwable t) {
                    // Catching Throwable keeps one bad listener from ending the loop and stopping
                    // all later deliveries.
                    new ErrorPrinterImpl().printError(t);
                }
                continue;
            }
            // else Nothing to do, sleep for a while
            try {
                synchronized (this) {
                    // Rechecking under the monitor prevents a lost wakeup. A producer that adds
                    // after this check cannot notify until wait releases the monitor, so the
                    // wakeup still reaches this thread.
                    if (fWaitingNotifications.isEmpty()) {
                        // An interrupt is ignored and the loop goes on, so this thread never ends.
                        wait();
                    }
                }
            }
            catch (InterruptedException ie) {
                //Do nothing
            }
        }
    }
    
}
