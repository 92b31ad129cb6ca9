package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

final class JSchFutureHelper {
    private final Lock fLock = new ReentrantLock();
    private final Condition fCompleted = fLock.newCondition(); 
    private boolean fHasCompleted = false;
    private final Condition fConnected = fLock.newCondition();
    private boolean fHasConnected = false;

    /**
     * @GuardedBy("fLock")
     */
    private boolean fHasBeenCancelled = false;

    private final Session fSession;
    /** @GuardedBy("fLock") */
    private ChannelExec fChannel;
    private final String fLogIDString;

    private FulfillmentException fCauseOfProblem = null;

    JSchFutureHelper(Session session, String command, String logIDString) throws JSchException {
	this.fLogIDString = logIDString;
	this.fSession = session;
	this.fChannel = createChannelExec(command);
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

    InputStream getErrStream() throws IOException {
	fLock.lock();
	try {
	    return fChannel.getErrStream();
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

    void cancel() {
	fLock.lock();
	try {
	    fHasBeenCancelled = true;
	    fSession.disconnect();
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

	    if (fCauseOfProblem != null) throw fCauseOfProblem;
	} finally {
	    fLock.unlock();
	}
    }

    public boolean isExitStatusOfRemoteCommand() {
	return true;
    }

    public int getExitStatus() throws InterruptedException, FulfillmentException {
	awaitEnd();
	return fChannel.getExitStatus();
    }

    /**
     * Wait for a JSchFuture to be connected.
     */
    boolean delayUntilConnected() {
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

    void handleException(Exception e) {
	Logger.LOGGER.log(Level.WARNING,fLogIDString + ": ", e);
	fLock.lock();
	try {
	    fCauseOfProblem = new ProtocolFulfillmentException(e);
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

    void disconnectFromSession() {
	fLock.lock();
	try {
	    fSession.disconnect();
	    Logger.LOGGER.fine(fLogIDString + ": session disconnected");
	} finally {
	    fLock.unlock();
	}
    }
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
