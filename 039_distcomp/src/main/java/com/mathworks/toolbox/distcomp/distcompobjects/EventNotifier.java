/*
 * Delivers remote event notifications on one background thread, so callers do not block on
 * listener calls. Producers append listener/event pairs to a synchronized queue and then signal
 * the instance monitor. The thread takes pairs from the front, calls each listener's notify in
 * turn, and waits on the same monitor whenever the queue is empty. A failed delivery is printed
 * and the loop carries on.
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

/**
 * Singleton thread that delivers queued remote event notifications.
 */
public final class EventNotifier implements Runnable
{
    private Thread fNotificationThread;
    private List<RemoteListenerAndEvent> fWaitingNotifications = Collections.synchronizedList(new LinkedList<RemoteListenerAndEvent>());

    /**
     * The holder class delays construction, and so the start of the thread, until the first
     * getInstance call, and class initialization runs that construction only once.
     */
    private static final class EventNotifierHolder
    {
        static final EventNotifier singleton = new EventNotifier();
    }

    public static EventNotifier getInstance()
    {
        return EventNotifierHolder.singleton;
    }

    private EventNotifier()
    {
        fNotificationThread = new Thread(this);
        // A daemon thread, so this endless loop does not keep the JVM running.
        fNotificationThread.setDaemon(true);
        fNotificationThread.start();
    }

    /**
     * Add a listener/Event combination to the notification queue.
     * @param notificationToAdd Event to notify with.
     */
    public void addDeferredNotification(RemoteListenerAndEvent notificationToAdd)
    {
        fWaitingNotifications.add(notificationToAdd);
        // notify must be called while holding this monitor, or it throws
        // IllegalMonitorStateException.
        synchronized(this)
        {
            notify();
        }
    }

    /**
     * Add a collection of notifications to the notification queue.
     */
    public void addDeferredNotification(Collection<RemoteListenerAndEvent> notificationsToAdd)
    {
        fWaitingNotifications.addAll(notificationsToAdd);
        synchronized(this)
        {
            notify();
        }
    }

    /**
     * Thread processing of notification queue.
     */
    @Override
    public void run()
    {
        // Keep delivering notifications, waiting whenever the queue is empty.
        while(true)
        {
            if(!fWaitingNotifications.isEmpty())
            {
                // Removing index 0 of the LinkedList delivers notifications in the order they were
                // added.
                RemoteListenerAndEvent nextPair = fWaitingNotifications.remove(0);
                RemoteEventListener nextListener = nextPair.getListener();
                RemoteEvent event = nextPair.getEvent();
                try
                {
                    nextListener.notify(event);
                }
                catch(RemoteException re)
                {
                    new ErrorPrinterImpl().printError(
                        "A MATLAB client could not be contacted to trigger a callback.",
                        re);
                }
                catch(UnknownEventException e1)
                {
                    new ErrorPrinterImpl().printError(
                        "A callback could not be triggered because the MATLAB client" +
                        "\nwas no longer interested in the callback.",
                        e1);
                }
                catch(Throwable t)
                {
                    // Other failures are printed as well, so one bad listener does not end the
                    // delivery thread.
                    new ErrorPrinterImpl().printError(t);
                }
            }
            else
            {
                // An interrupt during the wait is ignored, and the loop simply checks the queue
                // again.
                try
                {
                    synchronized(this)
                    {
                        // Producers add to the queue before taking this lock, so this second check
                        // sees an item added after the outer check and skips the wait that would
                        // otherwise miss its notify.
                        if(fWaitingNotifications.isEmpty())
                        {
                            wait();
                        }
                    }
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }
}
