package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.process.InvalidUserOrPasswordException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.Predicate;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

/**
 * An implementation of <code>ProcessShepherd</code>.
 */
public class ProcessShepherdImpl implements ProcessShepherd {
    /**
     * Guards fState. Both conditions below test the state and are signalled from the state-change
     * methods.
     */
    private final ReentrantLock fLock = new ReentrantLock();
    private final Condition fProcessShutdown = fLock.newPredicateCondition(new Predicate() {
        @Override
        public boolean test() {
            return getState() == State.SHUTDOWN;
        }
    });
    private final Condition fProcessHasStoppedStarting = fLock.newPredicateCondition(new Predicate() {
        @Override
        public boolean test() {
            return getState() != State.STARTING;
        }
    });
    private final Pinger fPinger;
    private final ProcessEndedListener fProcessEndedListener;
    /**
     * Starts as SHUTDOWN and is only read or written while holding fLock.
     */
    private State fState = State.SHUTDOWN;
    /**
     * Set by start and used by shutdown. Both are synchronized on this instance, which is a
     * monitor separate from fLock.
     */
    private Process fProcess = null;
    
    /**
     * Constructs a <code>ProcessShepherdImpl</code> instance.
     * @param pinger The class that will be used to ping the process to find out
     * from it whether it is running or not.
     * @param listener A class implementing the 
     * <code>ProcessEndedListener</code> interface that will be notified when the
     * process is shutdown. Can be <code>null</code>.
     */
    public ProcessShepherdImpl(Pinger pinger,
                               ProcessEndedListener listener) {
        fPinger = pinger;
        fProcessEndedListener = listener;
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
    
    @Override
    public synchronized void start(CommandLine commandLine)
        throws IOException, InvalidUserOrPasswordException {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Starting process");
        
        // The process is launched before the state changes, so if this throws, the state stays as
        // it was.
        fProcess = commandLine.start(5, 500L);
        
        changeStateFromShutdownToStarting();
        
        final ProcessStateListener listener = new ProcessStateListener() {
            @Override
            public void processStarted() {
                changeStateFromStartingToRunning();
            }
            
            @Override
            public void processShutdown(int exitCode) {
                changeStateToShutdown(exitCode);
            }
        };
        
        // The watcher is created only after the state is STARTING, so an early ping or exit cannot
        // be overwritten by the step above. Its callbacks arrive on the watcher's own threads.
        new ProcessWatcher(fProcess, fPinger, listener).startWatching();
    }
    
    /**
     * Shuts down the process.
     */
    @Override
    public synchronized void shutdown() {
        // Precondition: start has been called. With assertions disabled, a null fProcess makes the
        // next line throw NullPointerException.
        assert fProcess != null : "Can't shutdown a null process.";
        fProcess.destroy();
    }
    
    /**
     * The listener runs first and outside fLock, so threads waiting for shutdown are released only
     * after it returns.
     */
    private void changeStateToShutdown(int exitCode) {
        if (fProcessEndedListener != null) {
            fProcessEndedListener.processEnded(exitCode);
        }
        
        fLock.lock();
        try {
            setState(State.SHUTDOWN);
            // Also signalled here, so that a startup wait ends when the process exits before its
            // first successful ping.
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
            if (fState == State.STARTING) {
                setState(State.RUNNING);
            }
            fProcessHasStoppedStarting.signalAll();
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Waits for the process to shutdown.
     */
    @Override
    public void waitForProcessToShutdown() throws InterruptedException {
        fLock.lock();
        try {
            fProcessShutdown.await();
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Waits for the process to shutdown for a specified maximum amount of time.
     * @param time The maximum amount of time to wait for.
     * @param unit The units of time <code>time</code> is expressed in.
     * @return Whether the process shutdown within the maximum allowed time.
     * @throws InterruptedException If the thread is interrupted.
     */
    @Override
    public boolean waitForProcessToShutdown(int time, TimeUnit unit) throws InterruptedException {
        fLock.lock();
        try {
            // Condition.await returns false when the time runs out before the condition is met.
            return fProcessShutdown.await(time, unit);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Waits for the process to stop starting.
     * @throws ProcessTimeoutException If the process didn't stop starting in
     * the allowed timeout.
     */
    @Override
    public void waitForProcessToStopStarting(long time, TimeUnit unit)
        throws ProcessTimeoutException, InterruptedException {
        fLock.lock();
        
        try {
            // Timing out throws. A process that exits during startup also ends this wait, without
            // an exception.
            if( ! fProcessHasStoppedStarting.await(time, unit) ){
                throw new ProcessTimeoutException(new mjs.TimeoutDuringProcessStartup(), time, unit);
            }
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * fLock is reentrant, so callers that already hold it can call this.
     */
    private void setState(ProcessShepherd.State state) {
        fLock.lock();
        try {
            this.fState = state;
        } finally {
            fLock.unlock();
        }
    }
}
