/*
 * Runs the client's idle-timeout shutdown. A single-thread scheduled executor holds at most one
 * pending shutdown task. Session events either cancel that task (busy, closed, errored) or re-arm
 * it with the current idle timeout (idle, timeout changed). Each of the two tasks prints a
 * localized message and calls the handler's normalShutdown, and a flag checked under one reentrant
 * lock lets only the first task to start go on. shutDownNow schedules the plain task with no
 * delay, after which nothing is rescheduled or cancelled.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.resources.parallel.lang.pool;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Scheduler of IdleTimer shutdown. {@link #buildClientShutdownInvoker(com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler, com.mathworks.toolbox.distcomp.pmode.SessionInfo)}
 * Schedules the shutdown after the idle timout.
 *
 */
class ClientShutdownInvoker implements SessionListener {

    /**
     * A single worker thread, so two scheduled shutdown tasks never run at the same time.
     */
    private final ScheduledExecutorService fClientShutdownScheduledExecutorService;
    private final Callable<Boolean> fClientShutDownTask;
    private final Callable<Boolean> fClientTimeoutShutDownTask;
    private final Lock fShutdownLock = new ReentrantLock();
    /**
     * The one pending task; it is replaced on each reschedule, and it is null before the first
     * schedule or after a cancel.
     */
    private Future<Boolean> fClientShutdownFuture = null;
    /**
     * Set by shutDownNow; once true, scheduleShutDown and cancelScheduledShutDown return at once,
     * so the immediate task cannot be cancelled or replaced.
     */
    private boolean fHasShutDownNowCalled;
    /**
     * Set by whichever task runs first; the check-and-set happens under fShutdownLock, so two
     * racing tasks still call normalShutdown only once.
     */
    private boolean fHasShutdownStarted = false;


    private ClientShutdownInvoker(final ShutdownHandler shutdownHandler,
                                  final SessionInfo clientSessionInfo) {

        fClientShutDownTask = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                fShutdownLock.lock();
                try {
                    // A second task that finds shutdown already begun reports true without calling
                    // the handler again.
                    if (fHasShutdownStarted) {
                        return true;
                    }
                    fHasShutdownStarted = true;
                } finally {
                    fShutdownLock.unlock();
                }


                // The lock is released before this point, so threads calling shutDownNow or
                // session callbacks are not held up while normalShutdown runs.
                String messageString = getLocalizedShutDownMessageString(clientSessionInfo);
                System.out.println(messageString);

                return shutdownHandler.normalShutdown();
            }
        };
        fClientTimeoutShutDownTask = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                fShutdownLock.lock();
                try {
                    if (fHasShutdownStarted) {
                        return true;
                    }
                    fHasShutdownStarted = true;
                } finally {
                    fShutdownLock.unlock();
                }

                UserVisibleMessage timeoutMessage = new UserVisibleMessage(new pool.PoolTimeout());
                String messageString = getLocalizedShutDownMessageString(clientSessionInfo);
                System.out.println(timeoutMessage.getLocalizedMessage() + '\n' + messageString);

                return shutdownHandler.normalShutdown();
            }
        };


        fClientShutdownScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(
                NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " fClientShutdownScheduledExecutorService-", com.mathworks.toolbox.distcomp.ui.PackageInfo.LOGGER));

        fHasShutDownNowCalled = false;
    }

    /**
     * Construct and start running the shutdown scheduler
     *
     * @param shutdownHandler    A {@link ShutdownHandler}
     * @param clientSessionInfo  the {@link SessionInfo} object for the client session
     */
    public static ClientShutdownInvoker buildClientShutdownInvoker(final ShutdownHandler shutdownHandler, final SessionInfo clientSessionInfo) {
        final ClientShutdownInvoker clientShutdownInvoker = new ClientShutdownInvoker(shutdownHandler, clientSessionInfo);
        // The first idle timer is armed as soon as the object exists; a timeout at or above
        // Integer.MAX_VALUE schedules nothing.
        clientShutdownInvoker.scheduleShutDown(clientSessionInfo.getIdleShutdownTimeout(),
                        clientShutdownInvoker.fClientTimeoutShutDownTask);
        return clientShutdownInvoker;
    }

    /**
     * Returns the immediate task's future, or the future already in place when a shutdown has
     * begun. If sessionClosed has already stopped the executor, a first call returns null: the
     * cancel there cleared the future and no new task can be scheduled.
     */
    Future<Boolean> shutDownNow() {
        fShutdownLock.lock();
        try {
            if (fHasShutDownNowCalled) {
                return fClientShutdownFuture;
            }
            if (fHasShutdownStarted) {
                return fClientShutdownFuture;
            }
            // Must come before the flag is set, since scheduleShutDown refuses to schedule once
            // fHasShutDownNowCalled is true.
            scheduleShutDown(0, fClientShutDownTask);
            fHasShutDownNowCalled = true;
            return fClientShutdownFuture;
        } finally {
            fShutdownLock.unlock();
        }
    }

    /**
     * An empty profile name selects the message without a profile; otherwise the name is put into
     * the message.
     */
    private String getLocalizedShutDownMessageString(final SessionInfo sessionInfo) {
        final String profileName = sessionInfo.getProfileName();

        return (profileName.isEmpty()) ?
                new UserVisibleMessage(new pool.PoolShutDownNoProfile()).getLocalizedMessage() :
                new UserVisibleMessage(new pool.PoolShutDownWithProfile(profileName)).getLocalizedMessage();

    }

    /**
     * Cancels any pending task before scheduling the new one, so at most one task is pending. The
     * nested lock taken in cancelScheduledShutDown works because a ReentrantLock lets its holding
     * thread lock it again.
     */
    private void scheduleShutDown(final long timeoutSeconds, final Callable<Boolean> task) {
        fShutdownLock.lock();
        try {
            if (fHasShutDownNowCalled || fHasShutdownStarted) {
                com.mathworks.toolbox.distcomp.ui.PackageInfo.LOGGER.info("ClientShutdownInvoker not scheduling shutdown because already started.");
                return;
            }
            cancelScheduledShutDown();
            // Nothing is scheduled on a stopped executor, which would otherwise reject the task
            // with RejectedExecutionException. A timeout of Integer.MAX_VALUE or more leaves no
            // task pending after the cancel above.
            if (!fClientShutdownScheduledExecutorService.isShutdown()
                    && timeoutSeconds < Integer.MAX_VALUE) {
                com.mathworks.toolbox.distcomp.ui.PackageInfo.LOGGER.log(DistcompLevel.FOUR, "ClientShutdownInvoker setting shutdown future for now+" + timeoutSeconds);
                fClientShutdownFuture = fClientShutdownScheduledExecutorService.schedule(task, timeoutSeconds, TimeUnit.SECONDS);
            }
        } finally {
            fShutdownLock.unlock();
        }
    }

    private void cancelScheduledShutDown() {
        fShutdownLock.lock();
        try {
            // Once a shutdown has begun, the future belongs to the running or immediate task, so
            // it is kept.
            if (fHasShutDownNowCalled) {
                return;
            }
            if (fHasShutdownStarted) {
                return;
            }
            com.mathworks.toolbox.distcomp.ui.PackageInfo.LOGGER.log(DistcompLevel.FOUR, "ClientShutdownInvoker.cancelScheduledShutDown() nulling future.");
            if (fClientShutdownFuture != null) {
                // Passing true also interrupts the task if its thread has already started running
                // it.
                fClientShutdownFuture.cancel(true);
            }
            fClientShutdownFuture = null;
        } finally {
            fShutdownLock.unlock();
        }
    }

    @Override
    public void sessionClosed(final SessionEndedEvent sessionEndedEvent) {
        sessionEndedEvent.getSessionService().removeSessionListener(this);
        // The pending idle task is cancelled before the executor stops, because by default the
        // executor's shutdown() still runs delayed tasks that were already scheduled.
        cancelScheduledShutDown();
        fClientShutdownScheduledExecutorService.shutdown();
    }

    @Override
    public void sessionErrored(final SessionEndedEvent sessionEndedEvent) {
        // Mirrors sessionClosed: stop listening, drop the pending timer, then stop the executor.
        sessionEndedEvent.getSessionService().removeSessionListener(this);
        com.mathworks.toolbox.distcomp.ui.PackageInfo.LOGGER.fine("ClientShutdownInvoker: cancelling because sessionErrored");
        cancelScheduledShutDown();
        fClientShutdownScheduledExecutorService.shutdown();
    }

    public void sessionChangedSize(final SessionEvent sessionEvent) {
        //do nothing
    }

    public void sessionChangedRestartOnClusterChange(final SessionEvent sessionEvent) {
        //do nothing
    }

    /**
     * This class keeps no busy state, so the timer is re-armed from now with the new timeout
     * whatever the session is doing.
     */
    public void sessionChangedIdleTimeout(final SessionEvent sessionEvent) {
        com.mathworks.toolbox.distcomp.ui.PackageInfo.LOGGER.fine("ClientShutdownInvoker: rescheduling because idle timeout changed");
        scheduleShutDown(sessionEvent.getSessionInfo().getIdleShutdownTimeout(), fClientTimeoutShutDownTask);
    }

    /**
     * A busy session has no pending timer until the next sessionIdle re-arms it.
     */
    public void sessionBusy(final SessionEvent sessionEvent) {
        com.mathworks.toolbox.distcomp.ui.PackageInfo.LOGGER.fine("ClientShutdownInvoker: cancelling sessionBusy");
        cancelScheduledShutDown();
    }

    /**
     * Each idle event restarts the full timeout. For example, with 600 seconds the shutdown runs
     * 600 seconds after the latest sessionIdle, unless a busy event cancels it first.
     */
    public void sessionIdle(final SessionEvent sessionEvent) {
        com.mathworks.toolbox.distcomp.ui.PackageInfo.LOGGER.fine("ClientShutdownInvoker: rescheduling because sessionIdle");

        scheduleShutDown(sessionEvent.getSessionInfo().getIdleShutdownTimeout(), fClientTimeoutShutDownTask);
    }
}
