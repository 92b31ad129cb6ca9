/*
 * Holds the shared state of a future whose work runs on a JSch channel: either an exec channel
 * opened on a session this helper owns, or a given channel on a leased shared session.
 * connectToChannel connects the channel and wakes delayUntilConnected; signalCompleted or cancel
 * wakes awaitEnd, which then rethrows any failure stored by handleException. The channel can be
 * swapped while the future runs. Every access to it, the flags and the stored failure goes through
 * fLock.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;
import com.mathworks.toolbox.distcomp.remote.spi.Lease;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

final class JSchFutureHelper {
    /**
     * Starts the thread and returns without waiting for it.
     */
    static void startThread(final Runnable aRunnable, final String aThreadName) {
        new Thread(aRunnable, aThreadName).start();
        Logger.LOGGER.finest(aThreadName + ": thread started");
    }

    private final Lock fLock = new ReentrantLock();
    private final Condition fCompleted = fLock.newCondition(); 
    private boolean fHasCompleted = false;
    private final Condition fConnected = fLock.newCondition();
    private boolean fHasConnected = false;

    /**
     * @GuardedBy("fLock")
     */
    private boolean fHasBeenCancelled = false;

    /**
     * Owned by this helper when built from a command; taken from the lease otherwise.
     */
    private final Session fSession;
    /** The lease on the shared session of a future made from one, else null. */
    private final Lease<JSchLeasableSession> fChannelLease;
    /** @GuardedBy("fLock") */
    private Channel fChannel;
    private final String fLogIDString;

    private FulfillmentException fCauseOfProblem = null;

    /**
     * Opens the exec channel at once but leaves it unconnected until connectToChannel.
     */
    JSchFutureHelper(Session session, String command, String logIDString) throws JSchException {
	this.fLogIDString = logIDString;
	this.fSession = session;
	this.fChannelLease = null;
	this.fChannel = createChannelExec(command);
    }

    /**
     * A future on a channel of a leased session: cancelling leaves the session to the lease.
     */
    JSchFutureHelper(final Lease<JSchLeasableSession> theChannelLease, final Channel aChannel, final String aLogIDString) {
        this.fLogIDString = aLogIDString;
        this.fChannelLease = theChannelLease;
        this.fSession = theChannelLease.getLeasedConnection().getSession();
        this.fChannel = aChannel;
    }

    /**
     * Reads from the lease, so it needs a helper built from one; the command constructor leaves
     * fChannelLease null.
     */
    String getHostname() {
        return fChannelLease.getLeaseMonitor().getHostname();
    }

    Session getSession() {
        return fSession;
    }

    Channel getChannel() {
        fLock.lock();
        try {
            return fChannel;
        } finally {
            fLock.unlock();
        }
    }

    private ChannelExec createChannelExec(String command) throws JSchException {
	final ChannelExec channel = (ChannelExec) fSession.openChannel("exec");
	channel.setCommand(command);
	Logger.LOGGER.finest(fLogIDString + " " + command);
	return channel;
    }

    String getLogIDString() {
	return fLogIDString;
    }

    OutputStream getOutputStream() throws IOException {
	fLock.lock();
	try {
	    return fChannel.getOutputStream();
	} finally {
	    fLock.unlock();
	}
    }

    /**
     * Casts to ChannelExec, so the current channel must be an exec channel.
     */
    InputStream getErrStream() throws IOException {
	fLock.lock();
	try {
	    return ((ChannelExec) fChannel).getErrStream();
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
     * Disconnects the session only when this helper owns it; a leased session is left to its
     * lease. The channel is left alone, and the future counts as completed at once.
     */
    void cancel() {
	fLock.lock();
	try {
	    fHasBeenCancelled = true;
	    if (fChannelLease == null) {
	        fSession.disconnect();
	    }
	    fHasCompleted = true;
	    fCompleted.signalAll();
	} finally {
	    fLock.unlock();
	}
	Logger.LOGGER.finer(fLogIDString + ": cancelled");
    }

    boolean isRunning() {
	fLock.lock();
	try {
	    return !fHasCompleted;
	} finally {
	    fLock.unlock();
	}
    }

    /*
     * Wait until this ResultFuture is finished. When this method returns, the process is finished.
     */
    void awaitEnd() throws InterruptedException, FulfillmentException {
	fLock.lockInterruptibly();
	try {
	    if (!fHasCompleted) {
		Logger.LOGGER.finest(fLogIDString + ": waitFor await started");
		fCompleted.await();
		Logger.LOGGER.finest(fLogIDString + ": waitFor await done");
	    }

	    // A cancelled future with no stored failure returns normally.
	    if (fCauseOfProblem != null) throw fCauseOfProblem;
	} finally {
	    fLock.unlock();
	}
    }

    /**
     * Always true: getExitStatus reports the remote command's status.
     */
    public boolean isExitStatusOfRemoteCommand() {
	return true;
    }

    /**
     * Waits for completion, then reads the status of whichever channel is current, which after a
     * replacement is the new one.
     */
    public int getExitStatus() throws InterruptedException, FulfillmentException {
	awaitEnd();
	return fChannel.getExitStatus();
    }

    /**
     * Wait for a JSchFuture to be connected.
     */
    boolean delayUntilConnected() {
	// Returns false if interrupted, and true also when signalCompleted wakes it without any
	// connect.
	try {
	    fLock.lockInterruptibly();
	    try {
		if (!fHasConnected) fConnected.await();
		return true;
	    } finally {
		fLock.unlock();
	    }
	} catch (InterruptedException e) {
	    return false;
	}
    }

    /**
     * Poll until the channel is closed.
     * @throws InterruptedException
     */
    void waitForChannelToClose() throws InterruptedException {
	// Polls every 100 ms and holds the lock only for each read, so the channel can be replaced
	// between polls and each poll sees the current one.
	boolean closed = false;
	while(!closed ) {
	    fLock.lock();
	    try {
		closed = fChannel.isClosed();
	    } finally {
		fLock.unlock();
	    }
	    if (!closed) Thread.sleep(100);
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
     * Does nothing after completion or cancel. Otherwise it disconnects the old channel and opens
     * a new exec channel on the same session. The new channel is connected only if the old one had
     * been, so an unconnected helper still waits for connectToChannel. If opening fails, fChannel
     * still holds the disconnected old channel.
     */
    void replaceCommandAndChannel(String command) throws JSchException {
	fLock.lock();
	try {
	    if (!fHasCompleted && !fHasBeenCancelled) {
		final boolean wasConnected = fHasConnected;
		disconnectFromChannel();
		fChannel = createChannelExec(command);
		if (wasConnected) {
		    connectToChannel();
		}
		Logger.LOGGER.fine(fLogIDString + ": channel replaced, command replaced with " +  command);
	    }
	} finally {
	    fLock.unlock();
	}
    }

    /**
     * Replaces the channel, connecting the new one if the old one was connected.
     */
    void replaceCommandAndChannel(final Channel theNewChannel) throws JSchException {
        fLock.lock();
        try {
            if (!fHasCompleted && !fHasBeenCancelled) {
                final boolean wasConnected = fHasConnected;
                disconnectFromChannel();
                fChannel = theNewChannel;
                if (wasConnected) {
                    connectToChannel();
                }
                Logger.LOGGER.fine(fLogIDString + ": channel replaced.");
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * connect runs under the lock, so other helper methods block until it finishes; if it throws,
     * fHasConnected stays false and no waiter wakes.
     */
    void connectToChannel() throws JSchException {
	fLock.lock();
	try {
	    fChannel.connect();
	    fHasConnected = true;
	    Logger.LOGGER.fine(fLogIDString + ": channel connected");
	    fConnected.signalAll();
	} finally {
	    fLock.unlock();
	}
    }

    /**
     * Keeps a FulfillmentException as is and wraps anything else; a later call overwrites an
     * earlier failure.
     */
    void handleException(Exception e) {
	Logger.LOGGER.log(Level.WARNING,fLogIDString + ": ", e);
	fLock.lock();
	try {
	    fCauseOfProblem = (e instanceof FulfillmentException) ? (FulfillmentException) e : new ProtocolFulfillmentException(e);
	} finally {
	    fLock.unlock();
	}
    }

    void disconnectFromChannel() {
	fLock.lock();
	try {
	    fChannel.disconnect();
	    Logger.LOGGER.fine(fLogIDString + ": channel disconnected");
	} finally {
	    fLock.unlock();
	}	
    }		

    /**
     * Disconnects the session even when it came from a lease, unlike cancel.
     */
    void disconnectFromSession() {
	fLock.lock();
	try {
	    fSession.disconnect();
	    Logger.LOGGER.fine(fLogIDString + ": session disconnected");
	} finally {
	    fLock.unlock();
	}
    }
    /**
     * Needs the lease constructor; fChannelLease is null otherwise.
     */
    void releaseLease() {
        fLock.lock();
        try {
            fChannelLease.release();
            Logger.LOGGER.fine(fLogIDString + ": lease released");
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Wakes connection waiters too, so delayUntilConnected returns if the work ends without ever
     * connecting.
     */
    void signalCompleted() {
	fLock.lock();
	try {
	    fHasCompleted = true;
	    fConnected.signalAll();
	    fCompleted.signalAll();
	} finally {
	    fLock.unlock();
	}
	Logger.LOGGER.finer(fLogIDString + ": signalCompleted");
    }
}
