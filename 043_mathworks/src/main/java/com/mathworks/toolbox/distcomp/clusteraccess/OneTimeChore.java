package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Common functionality for executing a single action in the remote machine logic.
 * <p>
 * To use, subclasses need to implement {@link #runChore()}.
 */
abstract class OneTimeChore implements RemoteMachineChore {

    /**
     * Receives oneTimeChoreCompleted after every run, whatever its outcome.
     */
    private final FileMirrorControl fFileMirrorControl;
    private final String fHostname;
    private final ParameterMap fParameterMap;
    /** Guards the state of this chore. */
    private Lock fLock = new ReentrantLock();
    /** The future has been set. */
    private Condition fFutureSet = fLock.newCondition();
    /** The run method has completed. */
    private Condition fCompleted = fLock.newCondition();
    /** The future of the most recent remote command. */
    private Future fFuture = null;
    /** Has this chore been canceled? */
    private boolean fCanceled = false;
    /** Has this chore been completed? */
    private boolean fComplete = false;
    /** Did the chore complete successfully? */
    private boolean fSuccessful = false;
    /** Any exceptions that are thrown while running the chore. */
    private final List<Throwable> fThrowables = new ArrayList<Throwable>();

    /**
     * Prepares the chore for execution using the given parameters.
     * 
     * @param hostname
     *            The machine this chore is acting on.
     * @param parameterMap
     *            The parameters to use.
     * @param mirrorCallback
     *            The object to inform when the chore is complete.
     */
    OneTimeChore(final String hostname, final ParameterMap parameterMap,
        final FileMirrorControl mirrorCallback) {
        fHostname = hostname;
        fParameterMap = parameterMap;
        fFileMirrorControl = mirrorCallback;
    }

    /**
     * @return The machine this chore will run on.
     */
    String getHostname() {
        return fHostname;
    }

    /**
     * @return The parameters used to build up a connection.
     */
    ParameterMap getParameterMap() {
        return fParameterMap;
    }

    /**
     * @return The object being notified when this task completes.
     */
    FileMirrorControl getFileMirrorControl() {
        return fFileMirrorControl;
    }

    /*-----------------------------------------------------------------*/
    /*                  Implementation of Runnable.                    */
    /*-----------------------------------------------------------------*/

    @Override
    public void run() {
        Logger.LOGGER.fine(logPrefix() + " started");

        try {
            // The result of runChore becomes fSuccessful. A RemoteMachineException or
            // RuntimeException is stored in getProblems and counts as failure.
            completedRun(runChore());
        } catch (final RemoteMachineException rmException) {
            addThrowable(rmException);
            completedRun(false);
        } catch (final RuntimeException e) {
            addThrowable(e);
            completedRun(false);
        } finally {
            // Reached on every exit, including an Error from runChore, so the control is always
            // told this chore finished.
            fFileMirrorControl.oneTimeChoreCompleted(this);
        }
    }
    
    abstract boolean runChore() throws RemoteMachineException;
    
    /*-----------------------------------------------------------------*/
    /*                          Utilities.                             */
    /*-----------------------------------------------------------------*/

    void addThrowable(final Throwable t) {

        try {
            fLock.lock();
            // Logging and storing under the lock keeps getProblems from copying the list mid-add.
            Logger.LOGGER.log(Level.WARNING, logPrefix(), t);
            fThrowables.add(t);    
        } finally {
            fLock.unlock();
        }
    }

    /*-----------------------------------------------------------------*/
    /*                         Canceling.                              */
    /*-----------------------------------------------------------------*/

    /** Signals the chore to stop running. */
    public void cancel() {
        Logger.LOGGER.finest(logPrefix() + "cancel started");
        
        try {
            fLock.lock();
            // Set before signalling so that woken waiters see the cancel when they read the flags.
            fCanceled = true;
            if (fFuture != null) {
                // Only a future that is already set can be canceled here. A command that has not
                // started yet is stopped by the fCanceled check in performRemoteCommand.
                fFuture.cancel();
                Logger.LOGGER.finest(logPrefix() + "future canceled");
            }
            // Both conditions are signalled so that threads blocked in getFuture or awaitEnd
            // return instead of waiting for a future or a completion.
            fFutureSet.signalAll();
            fCompleted.signalAll();
            Logger.LOGGER.finest(logPrefix() + "signaled waiters");
        } finally {
            fLock.unlock();
        }
        
        Logger.LOGGER.fine(logPrefix() + "canceled.");
    }
    
    boolean hasBeenCanceled() {
        try {
            fLock.lock();
            return fCanceled;    
        } finally {
            fLock.unlock();
        }
    }
    
    boolean hasBeenCompleted() {
        try {
            fLock.lock();
            return fComplete;
        } finally {
            fLock.unlock();
        }
    }


    /*-----------------------------------------------------------------*/
    /*                  Remote communication.                          */
    /*-----------------------------------------------------------------*/

    private void completedRun(final boolean success) {
        try {
            fLock.lock();
            // fComplete becomes true even if cancel ran first. Both flags only ever go from false
            // to true.
            fComplete = true;
            fSuccessful = success;
            fCompleted.signalAll();    
        } finally {
            fLock.unlock();
        }
        
        Logger.LOGGER.fine(logPrefix() + " completed successful? " + fSuccessful);
    }
    
    /** 
     * Gets the Future used to execute remote commands that return a Future.
     * Blocks until the Future is available.
     * @return The future, if {@link #performRemoteCommand(Command, Protocol, String)}
     * is called with a Command that returns a future, or null if the chore is canceled.
     */
    Future getFuture() throws InterruptedException {
        try {
            fLock.lock();
            // hasBeenCanceled and hasBeenCompleted take fLock again, which works because the lock
            // is reentrant. This returns null at once when canceled, or when the chore completed
            // without starting a command.
            while (!hasBeenCanceled() && !hasBeenCompleted() && fFuture == null) {
                Logger.LOGGER.finest(logPrefix() + " waiting for future to be set");
                fFutureSet.await();
                Logger.LOGGER.finest(logPrefix() + " finished waiting for future, got " + fFuture);
            }

            return fFuture;    
        } finally {
            fLock.unlock();
        }
    }


    /**
     * Executes the remote command if the chore has not been canceled. Any future returned by the command is cached.
     * @param cmd The command to execute.
     * @param protocol The object used to execute commands on the remote machine.
     * @param description Displayed in each log entry.
     * @throws DispatchException If the command cannot be dispatched.
     */
    void performRemoteCommand(final Command cmd, final Protocol protocol, final String description)
        throws DispatchException {
        try {
            fLock.lock();

            if (!hasBeenCanceled()) {
                Logger.LOGGER.finest(logPrefix() + "Starting " + description);
                // execute runs while fLock is held, so cancel cannot slip in between the check and
                // setFuture. A later cancel finds this future and cancels it.
                setFuture(protocol.execute(cmd, fHostname, fParameterMap));
            }
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Sets the Future to be used (maybe later obtained by {@link #getFuture()} and notifies a waiting Thread that the
     * Future is set.
     * @param future The future used for remote communication.
     */
    private void setFuture(final Future future) {
        try {
            fLock.lock();
            fFuture = future;
            fFutureSet.signalAll();
            Logger.LOGGER.finest(logPrefix() + "set future to " + fFuture);    
        } finally {
            fLock.unlock();
        }
    }
    
    
    
    /**
     * Blocks until previous task is complete.
     * <p>
     * Waits on the future created by the most
     * recent call to {@link #performRemoteCommand(Command, Protocol, String)} starting another operation on the remote
     * machine, if there was one and it has not been canceled.
     */
    void awaitEndOfFuture() throws FulfillmentException, InterruptedException {

        // After a cancel nothing is awaited and this returns normally, so callers recheck
        // hasBeenCanceled.
        if (!hasBeenCanceled()) {
            final Future future = getFuture();
            Logger.LOGGER.finest(logPrefix() + "started waiting for " + future);
            future.awaitEnd();
            Logger.LOGGER.finest(logPrefix() + "finished waiting for " + future);
        }
    }
    
    /*-----------------------------------------------------------------*/
    /*                         RemoteMachineChore.                     */
    /*-----------------------------------------------------------------*/
    
    public boolean awaitEnd() throws InterruptedException, RemoteMachineException {
        try {
            fLock.lock();
            // A canceled chore returns fSuccessful as it stands, which is false unless
            // completedRun(true) already ran.
            while (!hasBeenCompleted() && !hasBeenCanceled()) {
                Logger.LOGGER.finest(logPrefix() + "started waiting for complete");
                fCompleted.await();
                Logger.LOGGER.finest(logPrefix() + "finished waiting for complete");
            }
            
            return fSuccessful;    
        } finally {
            fLock.unlock();
        }
        
    }

    /**
     * The two reads are not atomic, but both flags only move to true, so a true result stays true.
     */
    public boolean hasEnded() {
        return hasBeenCompleted() || hasBeenCanceled();
    }
    
    public List<Throwable> getProblems() {
        try {
            fLock.lock();
            // copy the List
            return new ArrayList<Throwable>(fThrowables);    
        } finally {
            fLock.unlock();
        }
    }
}
