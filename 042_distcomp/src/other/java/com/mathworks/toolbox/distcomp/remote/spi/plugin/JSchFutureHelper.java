/*
 * Coordinates a remote command's channel between the thread that drives it and the threads that
 * wait on it, using one reentrant lock with two conditions: one signalled when the channel
 * connects and one when the work ends. The driving code calls connectToChannel, may swap channels
 * through replaceCommandAndChannel, records failures with handleException and ends with
 * signalCompleted. Waiters use delayUntilConnected, awaitEnd or getExitStatus. cancel sets the
 * completed flag as well as the cancelled one, so it wakes every waiter just as completion does.
 * Channel swaps, stream lookups and lease release all run under the lock, so none of them sees the
 * channel field half way through a swap.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import static com.mathworks.toolbox.distcomp.remote.Logger.LOGGER;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;
import com.mathworks.toolbox.distcomp.remote.spi.Lease;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Holds the shared channel, lease and completion state of a JSch based future.
 */
final class JSchFutureHelper {
    /**
     * No reference to the thread is kept, so it cannot be joined from here; the log line is
     * written only after start() returns.
     */
    static void startThread(final Runnable aRunnable, final String aThreadName) {
        new Thread(aRunnable, aThreadName).start();
        LOGGER.finest(aThreadName + ": thread started");
    }
    
    /**
     * One lock guards every mutable field below. It is reentrant, which replaceCommandAndChannel
     * needs because it calls disconnectFromChannel and connectToChannel while already holding it.
     */
    private final Lock fLock = new ReentrantLock();
    
    private final Condition fCompleted = fLock.newCondition();
    
    /**
     * Set by signalCompleted or cancel and never cleared, so once it is true isRunning stays
     * false.
     */
    private boolean fHasCompleted = false;
    
    private final Condition fConnected = fLock.newCondition();
    
    /**
     * Set only by connectToChannel; replaceCommandAndChannel reads it to decide whether the new
     * channel must be connected at once.
     */
    private boolean fHasConnected = false;
    
    private boolean fHasBeenCancelled = false;
    
    private final Lease<JSchLeasableSession> fChannelLease;
    
    /**
     * Not final because replaceCommandAndChannel swaps it for a new channel.
     */
    private Channel fChannel;
    
    private final String fLogIDString;
    
    /**
     * Stays null until handleException records a failure; a later call overwrites an earlier
     * cause.
     */
    private FulfillmentException fCauseOfProblem = null;
    
    JSchFutureHelper(final Lease<JSchLeasableSession> theChannelLease, final Channel aChannel, final String aLogIDString) {
        fLogIDString = aLogIDString;
        fChannelLease = theChannelLease;
        fChannel = aChannel;
    }
    
    String getLogIDString() {
        return fLogIDString;
    }

    String getHostname() {
        return fChannelLease.getLeaseMonitor().getHostname();
    }
    
    /**
     * Reads through the lease without taking the lock, since the lease field is final.
     */
    Session getSession() {
        return fChannelLease.getLeasedConnection().getSession();
    }
    
    Channel getChannel() {
        fLock.lock();
        try {
            return fChannel;
        } finally {
            fLock.unlock();
        }
    }
    
    OutputStream getOutputStream() throws IOException {
        fLock.lock();
        try {
            return fChannel.getOutputStream();
        } finally {
            fLock.unlock();
        }
    }
    
    InputStream getInputStream() throws IOException {
        fLock.lock();
        try {
            return fChannel.getInputStream();
        } finally {
            fLock.unlock();
        }
    }
        
    
    /**
     * Always reports true, so callers may take getExitStatus as the remote command's own exit
     * status.
     */
    public boolean isExitStatusOfRemoteCommand() {
        return true;
    }
    
    /**
     * Blocks until completion, then reads the status from whichever channel is current; if a
     * problem was recorded, awaitEnd throws it and no status is read.
     */
    public int getExitStatus() throws InterruptedException, FulfillmentException {
        awaitEnd();
        return fChannel.getExitStatus();
    }
    
    /**
     * A method that pauses until the command is connected to the channel
     * @throws InterruptedException
     */
    void delayUntilConnected() throws InterruptedException {
        fLock.lockInterruptibly();
        try {
            // The flags are re-checked after every wakeup, because await can return spuriously. A
            // completed or cancelled future also ends the wait.
            while(!fHasConnected && !fHasCompleted) {
                fConnected.await();
            }
        } finally {
            fLock.unlock();
        }

    }
    
    /**
     * A method that waits for the channel to close
     * @throws InterruptedException 
     */
    void waitForChannelToClose() throws InterruptedException {
        // Polls every 100 ms instead of waiting on a condition, and holds the lock only for each
        // isClosed check, so other threads can swap or disconnect the channel between polls.
        boolean channelHasClosed = false;
        
        while(!channelHasClosed) {
            fLock.lock();
            try {
                channelHasClosed = fChannel.isClosed();
            } finally {
                fLock.unlock();
            }

            if(!channelHasClosed) {
                // The sleep happens outside the lock; an interrupt here leaves the method as an
                // InterruptedException.
                Thread.sleep(100);
            }
        }
    }
    
    boolean hasBeenCancelled() {
        fLock.lock();
        try {
            return fHasBeenCancelled;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Cancels this future
     */
    void cancel() {
        fLock.lock();
        try {
            fHasBeenCancelled = true;
            // Cancelling also marks completion, so awaitEnd returns and isRunning reports false.
            fHasCompleted = true;
            // Both conditions are signalled so that threads blocked in delayUntilConnected and in
            // awaitEnd all wake.
            fConnected.signalAll();
            fCompleted.signalAll();
        } finally {
            fLock.unlock();
        }
        LOGGER.finer(fLogIDString + ": cancelled");
    }
    
    boolean isRunning() {
        fLock.lock();
        try {
            return !fHasCompleted;
        } finally {
            fLock.unlock();
        }
    }
    
    void awaitEnd() throws InterruptedException, FulfillmentException {
        // lockInterruptibly lets a caller be interrupted even while it is still blocked acquiring
        // the lock.
        fLock.lockInterruptibly();
        try {
            while (!fHasCompleted) {
                LOGGER.finest(fLogIDString + ": waitFor await started");
                fCompleted.await();
                LOGGER.finest(fLogIDString + ": waitFor await done");
            }
            // The recorded cause is not cleared, so every call to awaitEnd after a failure throws
            // the same exception object.
            if(fCauseOfProblem != null) {
                throw fCauseOfProblem;
            }
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Replaces the channel, connecting the new one if the old one was connected
     * @param theNewChannel
     * @throws JSchException 
     */
    void replaceCommandAndChannel(final Channel theNewChannel) throws JSchException {
        fLock.lock();
        try {
            // Does nothing once the future has completed or been cancelled, so a late swap cannot
            // bring a finished future back.
            if(!fHasCompleted && !fHasBeenCancelled) {
                // Captured before disconnecting: if the old channel had connected, the new one is
                // connected here; if not, it waits for a later connectToChannel call.
                final boolean wasConnected = fHasConnected;
                
                disconnectFromChannel();
                
                fChannel = theNewChannel;
                
                if(wasConnected) {
                    // A JSchException from this connect propagates with the old channel already
                    // disconnected and the new one already stored.
                    connectToChannel();
                }
                LOGGER.fine(fLogIDString + ": channel replaced.");
                

            }
            
        } finally {
            fLock.unlock();
        }
    }
    
    void connectToChannel() throws JSchException {
        fLock.lock();
        try {
            fChannel.connect();
            // The flag is set only after connect returns, so a failing connect leaves threads in
            // delayUntilConnected blocked until completion or cancel.
            fHasConnected = true;
            LOGGER.fine(fLogIDString + ": channel connected");
            fConnected.signalAll();
        } finally {
            fLock.unlock();
        }
        
    }
    
    /**
     * Logs the given problem and records it, as a fulfillment exception, as the
     * cause that awaitEnd will throw.
     * @param aProblem
     */
    void handleException(final Exception aProblem) {
        LOGGER.log(Level.WARNING, fLogIDString + ": ", aProblem);
        fLock.lock();
        try {
            // For example, an IOException is wrapped in ProtocolFulfillmentRunMethodException,
            // while a FulfillmentException is stored as it is.
            fCauseOfProblem = (aProblem instanceof FulfillmentException) ? (FulfillmentException) aProblem : new ProtocolFulfillmentRunMethodException(aProblem);
        } finally {
            fLock.unlock();
        }
    }
    
    private static final class ProtocolFulfillmentRunMethodException extends ProtocolFulfillmentException {
        
        /**
         * One shared empty array, because getMessageArguments supplies no arguments for this error
         * code's message.
         */
        private static final Object[] OBJECTS = new Object[0];
        
        ProtocolFulfillmentRunMethodException(final Exception aException) {
            super(SpiRemoteErrorCode.ProtocolFulfillmentRunMethod, aException);
        }

        @Override
        protected Object[] getMessageArguments() {
            return OBJECTS;
        }     
    }
    
    void disconnectFromChannel() {
        fLock.lock();
        try {
            fChannel.disconnect();
            LOGGER.fine(fLogIDString + ": channel disconnected");
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Holding the lock keeps the release from overlapping a channel swap or connect running on
     * another thread.
     */
    void releaseLease() {
        fLock.lock();
        try {
            fChannelLease.release();
            LOGGER.fine(fLogIDString + ": lease released");
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Wakes waiters on both conditions; those in delayUntilConnected return, connected or not.
     */
    void signalCompleted() {
        fLock.lock();
        try {
            // The flag is set before signalling so woken waiters see it when their loops re-check;
            // fHasBeenCancelled is left alone, so hasBeenCancelled still tells a cancel apart from
            // a normal end.
            fHasCompleted = true;
            fConnected.signalAll();
            fCompleted.signalAll();
        } finally {
            fLock.unlock();
        }
        LOGGER.finer(fLogIDString + ": signalCompleted");
    }
}
