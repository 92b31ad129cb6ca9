/*
 * Runs one remote task a single time on a worker thread, while other threads can wait for its
 * future or its end, or cancel it. Subclasses implement runChore, which starts commands through
 * performRemoteCommand and waits on them with awaitEndOfFuture. run records the outcome, and
 * cancel can cut in at either step. All mutable state is guarded by one reentrant lock, with one
 * condition signalled when the future is set and another when the chore completes or is canceled.
 */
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
 * Simple abstract implementation of a chore which can only be run once.
 */
abstract class OneTimeChore implements RemoteMachineChore {

    private final FileMirrorControl fFileMirrorControl;

    private final String fHostname;

    private final ParameterMap fParameterMap;

    /**
     * Reentrant because getFuture and performRemoteCommand call hasBeenCanceled, hasBeenCompleted
     * and setFuture while already holding it.
     */
    private Lock fLock = new ReentrantLock();
    
    private Condition fFutureSet = fLock.newCondition();

    private Condition fCompleted = fLock.newCondition();
    
    /**
     * Null until performRemoteCommand starts a command, and it stays null if the chore is canceled
     * first.
     */
    private Future fFuture = null;

    private boolean fCanceled = false;

    private boolean fComplete = false;

    /**
     * Stays false when cancel ends the wait before completion, so awaitEnd then reports failure.
     */
    private boolean fSuccessful = false;

    private final List<Throwable> fThrowables = new ArrayList<Throwable>();

    OneTimeChore(final String hostname,
            final ParameterMap parameterMap,
            final FileMirrorControl fileMirrorControl) {
        fHostname = hostname;
        fParameterMap = parameterMap;
        fFileMirrorControl = fileMirrorControl;
    }

    String getHostname() {
        return fHostname;
    }

    ParameterMap getParameterMap() {
        return fParameterMap;
    }
    
    FileMirrorControl getFileMirrorControl() {
        return fFileMirrorControl;
    }

    /**
     * Only RemoteMachineException and RuntimeException are caught, and either one is recorded and
     * marks the run unsuccessful. The finally block reports to the FileMirrorControl however run
     * exits.
     */
    public void run() {
        Logger.LOGGER.fine(logPrefix() + " started");
        boolean successful;
        try {
            successful = runChore();
            completedRun(successful);
        } catch (RemoteMachineException e) {
            addThrowable(e);
            completedRun(false);
        } catch (RuntimeException e) {
            addThrowable(e);
            completedRun(false);
        } finally {
            fFileMirrorControl.oneTimeChoreCompleted(this);
        } 
    }

    abstract boolean runChore() throws RemoteMachineException;
    
    void addThrowable(final Throwable throwable) {
        fLock.lock();
        try {
            Logger.LOGGER.log(Level.WARNING, logPrefix(), throwable);
            fThrowables.add(throwable);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Holding the lock keeps this from interleaving with performRemoteCommand. Either the command
     * has already started and its future is canceled here, or the flag is set first and the
     * command never starts. Both conditions are signalled so that waiters in getFuture and
     * awaitEnd wake up.
     */
    public void cancel() {
        Logger.LOGGER.finest(logPrefix() + "cancel started");
        fLock.lock();
        try {
            fCanceled = true;
            if (null != fFuture) {
                fFuture.cancel();
                Logger.LOGGER.finest(logPrefix() + "future canceled");
            }
            fFutureSet.signalAll();
            fCompleted.signalAll();
            Logger.LOGGER.finest(logPrefix() + "signaled waiters");
        } finally {
            fLock.unlock();
        }
        Logger.LOGGER.fine(logPrefix() + "canceled.");
    }

    boolean hasBeenCanceled() {
        fLock.lock();
        try {
            return fCanceled;
        } finally {
            fLock.unlock();
        }
    }

    boolean hasBeenCompleted() {
        fLock.lock();
        try {
            return fComplete;
        } finally {
            fLock.unlock();
        }
    }

    private void completedRun(boolean isSuccessful) {
        fLock.lock();
        try {
            fComplete = true;
            fSuccessful = isSuccessful;
            fCompleted.signalAll();
        } finally {
            fLock.unlock();
        }
        Logger.LOGGER.fine(logPrefix() + " completed successful? " + fSuccessful);
    }

    /**
     * If the chore is neither canceled nor completed on entry, this blocks until setFuture stores
     * a future. Otherwise it returns the current value at once, which may be null.
     */
    Future getFuture() throws InterruptedException {
        fLock.lock();
        try {
            if (!hasBeenCanceled() && !hasBeenCompleted()) {
                while (null == fFuture) {
                    Logger.LOGGER.finest(logPrefix() + " waiting for future to be set");
                    fFutureSet.await();
                    Logger.LOGGER.finest(logPrefix() + " finished waiting for future, got " + fFuture);
                }
            }
            return fFuture;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * execute runs under the lock, so a concurrent cancel sees either no future with its flag set,
     * or the stored future to cancel. If already canceled, nothing runs and no future is set.
     */
    void performRemoteCommand(final Command command,
            final Protocol protocol,
            final String message) throws DispatchException {
        fLock.lock();
        try {
            if (!hasBeenCanceled()) {
                Logger.LOGGER.finest(logPrefix() + "Starting " + message);
                Future future = protocol.execute(command, fHostname, fParameterMap);
                setFuture(future);
            }
        } finally {
            fLock.unlock();
        }
    } 

    private void setFuture(final Future future) {
        fLock.lock();
        try {
            fFuture = future;
            fFutureSet.signalAll();
            Logger.LOGGER.finest(logPrefix() + "set future to " + fFuture);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Waits first for a future to be set, then for the remote command behind it to end, and does
     * nothing once canceled.
     */
    void awaitEndOfFuture() throws FulfillmentException,
            InterruptedException {
        if (!hasBeenCanceled()) {
            Future future = getFuture();
            Logger.LOGGER.finest(logPrefix() + "started waiting for " + future);
            future.awaitEnd();
            Logger.LOGGER.finest(logPrefix() + "finished waiting for " + future);
        }
    }

    /**
     * Returns once run has recorded an outcome or cancel has been called. The result is the
     * recorded success, which is false if the chore was canceled before completion.
     */
    public boolean awaitEnd() throws InterruptedException, RemoteMachineException {
        fLock.lock();
        try {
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

    public boolean hasEnded() {
        return hasBeenCompleted() || hasBeenCanceled();
    }

    /**
     * Returns a copy taken under the lock so callers can iterate while run may still be adding
     * throwables.
     */
    public List<Throwable> getProblems() {
        fLock.lock();
        try {
            return new ArrayList<Throwable>(fThrowables);
        } finally {
            fLock.unlock();
        }
    }

}
