/*
 * Starts an external process and tracks its lifecycle through the states SHUTDOWN, STARTING,
 * RUNNING and back to SHUTDOWN. The state is guarded by a ReentrantLock that carries two predicate
 * conditions for threads waiting on the state. start launches the command line, marks the state
 * STARTING, and hands the process to a ProcessWatcher, which reports startup or exit from its own
 * thread; those callbacks move the state and wake the waiters. shutdown only destroys the process,
 * and the state returns to SHUTDOWN only when the watcher reports the exit.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.process.InvalidUserOrPasswordException;
import com.mathworks.toolbox.distcomp.util.concurrent.Predicate;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

public class ProcessShepherdImpl implements ProcessShepherd {

    private final ReentrantLock fLock = new ReentrantLock();
    /**
     * Its predicate holds while the state is SHUTDOWN, including before the first start.
     */
    private final Condition fProcessShutdown = fLock.newPredicateCondition(new Predicate() {
        @Override
        public boolean test() {
            return getState() == State.SHUTDOWN;
        }
    });
    /**
     * Its predicate holds for both RUNNING and SHUTDOWN, so a startup wait ends on success and
     * also on an early exit.
     */
    private final Condition fProcessHasStoppedStarting = fLock.newPredicateCondition(new Predicate() {
        @Override
        public boolean test() {
            return getState() != State.STARTING;
        }
    });

    private final Pinger fPinger;
    private State fState = State.SHUTDOWN;
    private Process fProcess = null;
    private final ProcessEndedListener fProcessEndedListener;

    public ProcessShepherdImpl(Pinger pinger, ProcessEndedListener processEndedListener) {
        fPinger = pinger;
        fProcessEndedListener = processEndedListener;
    }

    @Override
    public State getState() {
        fLock.lock();
        try {
            return fState;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * The object monitor serializes start against shutdown. It is separate from fLock, which
     * guards only the state.
     */
    @Override
    public synchronized void start(CommandLine commandLine) throws IOException,
            InvalidUserOrPasswordException {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Starting process");
        // The process is created before the state changes, so if this throws the state stays
        // SHUTDOWN.
        fProcess = commandLine.start(5, 500L);
        // STARTING is set before the watcher exists, so the watcher's callbacks always find the
        // state already updated.
        changeStateFromShutdownToStarting();

        // These callbacks run on the watcher's thread, not the caller's.
        ProcessStateListener processStateListener = new ProcessStateListener() {
            @Override
            public void processStarted() {
                changeStateFromStartingToRunning();
            }

            @Override
            public void processShutdown(int exitCode) {
                changeStateToShutdown(exitCode);
            }
        };

        // ProcessWatcher will signal when the process has stopped
        // starting or has shutdown.
        // Waits in a separate thread.
        new ProcessWatcher(fProcess, fPinger, processStateListener).startWatching();
    }

    @Override
    public synchronized void shutdown() {
        // The assert works only with assertions enabled. Otherwise, calling this before start
        // fails with a NullPointerException on the next line.
        assert fProcess != null : "Can't shutdown a null process.";
        // The state is not changed here. It becomes SHUTDOWN only after the watcher reports the
        // exit.
        fProcess.destroy();
    }

    private void changeStateToShutdown(int exitValue) {
        // Runs before the lock is taken, so the listener still sees the earlier state.
        if (fProcessEndedListener != null) {
            fProcessEndedListener.processEnded(exitValue);
        }
        fLock.lock();
        try {
            setState(State.SHUTDOWN);
            // Both conditions are signalled because an exit during startup must also release
            // threads blocked in waitForProcessToStopStarting.
            fProcessHasStoppedStarting.signalAll();
            fProcessShutdown.signalAll();
        } finally {
            fLock.unlock();
        }
    }

    private void changeStateFromShutdownToStarting() {
        fLock.lock();
        try {
            setState(State.STARTING);
        } finally {
            fLock.unlock();
        }
    }

    private void changeStateFromStartingToRunning() {
        fLock.lock();
        try {
            // The guard keeps a late processStarted callback from turning SHUTDOWN back into
            // RUNNING.
            if (fState == State.STARTING) {
                setState(State.RUNNING);
            }
            fProcessHasStoppedStarting.signalAll();
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public void waitForProcessToShutdown() throws InterruptedException {
        fLock.lock();
        try {
            fProcessShutdown.await();
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public boolean waitForProcessToShutdown(int timeout, TimeUnit unit) throws InterruptedException {
        fLock.lock();
        try {
            // Returns false if the timeout elapses before shutdown.
            return fProcessShutdown.await(timeout, unit);
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public void waitForProcessToStopStarting(long timeout, TimeUnit unit) throws ProcessTimeoutException,
                                                                                 InterruptedException {
        fLock.lock();
        try {
            // A timeout is reported as a ProcessTimeoutException instead of a boolean result.
            if (!fProcessHasStoppedStarting.await(timeout, unit)) {
                throw new ProcessTimeoutException("Timeout while waiting for process startup to complete", timeout, unit);
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Callers already hold fLock, and because the lock is reentrant this nested lock does not
     * block.
     */
    private void setState(State state) {
        fLock.lock();
        try{
            this.fState = state;
        } finally {
            fLock.unlock();
        }
    }
}
