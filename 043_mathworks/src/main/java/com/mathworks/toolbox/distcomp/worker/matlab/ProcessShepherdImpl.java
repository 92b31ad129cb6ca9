/*
 * Launches an external process and tracks it through SHUTDOWN, STARTING and RUNNING. start
 * launches the process from a CommandLine, moves to STARTING and hands the process to a
 * ProcessWatcher. The watcher's threads call back to move to RUNNING once the Pinger succeeds, or
 * to SHUTDOWN when the process exits. Each callback updates an atomic state and then signals
 * conditions on one lock, which waitForProcessToStopStarting and waitForProcessToShutdown wait on.
 * start and shutdown are synchronized with each other, while the state is read and waited on
 * without that monitor.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.process.InvalidUserOrPasswordException;
import com.mathworks.toolbox.distcomp.util.concurrent.Predicate;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;

public class ProcessShepherdImpl implements ProcessShepherd {
    
    private final ReentrantLock fLock = new ReentrantLock();
    
    /**
     * The predicates read fState, so every state change is written before the matching condition
     * is signalled.
     */
    private final Condition fProcessShutdown = fLock.newPredicateCondition(new Predicate() {
        public boolean test() { return isShutdown(); }
    });
    private final Condition fProcessHasStoppedStarting = fLock.newPredicateCondition(new Predicate() { 
        public boolean test() { return !isStarting(); }
    });

    private final ProcessEndedListener fProcessEndedListener;
    private final Pinger fPinger;

    /**
     * Atomic because the watcher threads write it while getState and the predicates read it
     * without holding the monitor.
     */
    private AtomicReference<State> fState = new AtomicReference<State>(State.SHUTDOWN);
    private Process fProcess = null;
    
    /**
     * Creates a new ProcessShepherd.
     * 
     * @param pinger used to detect when the process has started
     * @param processEndedListener used to listen to the process ending
     */
    public ProcessShepherdImpl(Pinger pinger, ProcessEndedListener processEndedListener) {
        fPinger = pinger;
        fProcessEndedListener = processEndedListener;
    }
    
    public State getState() {
        return fState.get();
    }
    
    /**
     * A start while STARTING or RUNNING is ignored; if commandLine.start throws, the state stays
     * SHUTDOWN and no watcher is created.
     */
    public synchronized void start(final CommandLine commandLine) throws IOException, InvalidUserOrPasswordException {
        if (!isShutdown()) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Ignoring start as process is " + fState);
            return;
        }
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Starting process");
        fProcess = commandLine.start(5, 500L);

        // Set before the watcher threads exist, so their callbacks cannot run while the state is
        // still SHUTDOWN.
        changeStateFromShutdownToStarting();
        
        ProcessStateListener listener = new ProcessStateListener() {
            @Override
            public void processStarted() {
                changeStateFromStartingToRunning();
            }

            @Override
            public void processShutdown(int exitValue) {
                changeStateToShutdown(exitValue);
            }
        };
        
        new ProcessWatcher(fProcess, fPinger, listener).startWatching();
    }
    
    public synchronized void shutdown() {
        // Requires an earlier start; the assert runs only with assertions enabled, otherwise a
        // null fProcess fails at destroy. The watcher then reports the exit, which moves the state
        // to SHUTDOWN.
        assert (fProcess != null) : "Can't shutdown a null process.";
        
        fProcess.destroy();
    }
    
    /**
     * Also wakes threads waiting for start-up to finish, so a process that dies while STARTING
     * releases them; the listener is told before either condition is signalled.
     */
    private void changeStateToShutdown(int exitValue) {
        setState(State.SHUTDOWN);
        if (null != fProcessEndedListener) {
            fProcessEndedListener.processEnded(exitValue);
        }
        signalProcessHasStoppedStarting();
        signalProcessShutdown();
    }
    
    private void changeStateFromShutdownToStarting() {
        setState(State.STARTING);
    }
    
    private void changeStateFromStartingToRunning() {
        // compareAndSet leaves SHUTDOWN untouched, so a ping that succeeds after the process ended
        // cannot make it RUNNING.
        fState.compareAndSet(State.STARTING, State.RUNNING);
        signalProcessHasStoppedStarting();
    }
    
    public void waitForProcessToShutdown() throws InterruptedException {
        fLock.lock();
        try {
            fProcessShutdown.await();
        } finally {
            fLock.unlock();
        }
    }
    
    private void signalProcessShutdown() {
        fLock.lock();
        try {
            fProcessShutdown.signalAll();
        } finally {
            fLock.unlock();
        }
    }
    
    private void signalProcessHasStoppedStarting() {
        fLock.lock();
        try {
            fProcessHasStoppedStarting.signalAll();
        } finally {
            fLock.unlock();
        }
    }
    
    public void waitForProcessToStopStarting(long timeout, TimeUnit unit) throws ProcessTimeoutException, InterruptedException {
        fLock.lock();
        try {
            // await returns false when the time runs out while still STARTING, e.g. waiting 30
            // SECONDS throws an exception carrying 30 seconds.
            if (!fProcessHasStoppedStarting.await(timeout, unit)) {
                throw new ProcessTimeoutException("Timeout while waiting for"
                    + " process startup to complete", timeout, unit);
            }
        } finally {
            fLock.unlock();
        }
    }
    
    private boolean isShutdown() {
        return isState(ProcessShepherd.State.SHUTDOWN);
    }
    
    private boolean isStarting() {
        return isState(ProcessShepherd.State.STARTING);
    }
    
    private boolean isState(State state) {
        return fState.get() == state;
    }
    
    private void setState(State state) {
        fState.set(state);
    }
}
