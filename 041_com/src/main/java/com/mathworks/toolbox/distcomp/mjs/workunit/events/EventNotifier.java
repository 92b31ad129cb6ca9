/*
 * Runs event notifications off the caller's thread through one process-wide instance.
 * addDeferredNotification wraps each notification in FireEventRunnable and submits it to a shared
 * SequentialExecutor together with the notification's source ID. FireEventRunnable calls the
 * notification and prints any exception it throws, so failures do not propagate into the executor.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit.events;

import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.concurrent.SequentialExecutor;

import java.rmi.RemoteException;

import net.jini.core.event.UnknownEventException;

final class EventNotifier {

    private static final int MAX_NUM_THREADS = 8;
    private static final long THREAD_TIMEOUT_MILLI = 1000;
    private final SequentialExecutor fSequentialExecutor = new SequentialExecutor("EventNotifier", MAX_NUM_THREADS, THREAD_TIMEOUT_MILLI);

    //Singleton Pattern
    private static final class EventNotifierHolder {
        /**
         * The holder class is initialized only on the first getInstance call, and the JVM's
         * class-initialization rules ensure exactly one instance is created even under concurrent
         * first calls.
         */
        static final EventNotifier EVENT_NOTIFIER = new EventNotifier();
    }

    public static EventNotifier getInstance() {
        return EventNotifierHolder.EVENT_NOTIFIER;
    }

    private EventNotifier() {
    }

    void addDeferredNotification(final EventNotification notification) {
        // The source ID is read once, at submission time, and passed as the executor's key
        // alongside the task.
        fSequentialExecutor.execute(new FireEventRunnable(notification), notification.getSourceID());
    }

    private static final class FireEventRunnable implements Runnable {

        private final EventNotification fEventNotification;

        private FireEventRunnable(final EventNotification eventNotification) {
            fEventNotification = eventNotification;
        }

        @Override
        public void run() {
            // The catch order matters: the two specific exceptions get their own messages, and
            // Throwable must come last because Java rejects a catch for a subclass placed after
            // its superclass.
            try {
                fEventNotification.call();
            } catch (final RemoteException ex) {
                new ErrorPrinterImpl().printError("A MATLAB client could not be contacted to trigger a callback.", ex);
            } catch (final UnknownEventException ex) {
                new ErrorPrinterImpl().printError("A callback could not be triggered because the MATLAB client\nwas no longer interested in the callback.", ex);
            } catch (final Throwable t) {
                new ErrorPrinterImpl().printError(t);
            }
        }
    }

}
