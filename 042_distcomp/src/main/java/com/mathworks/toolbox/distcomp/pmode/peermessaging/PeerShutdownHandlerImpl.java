package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.ClosableSessionConnections;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles shutdown notices for a peer session.
 */
class PeerShutdownHandlerImpl implements ShutdownHandler {

	/** ErrorHandler used for this session. */
	private final ErrorHandler fErrorHandler;

	/** True if we have shutdown or false otherwise. */
	private final AtomicBoolean fHasShutdown = new AtomicBoolean(false);

	/** Refers to the entity that closes down sessions. */
	private final ClosableSessionConnections fClosableConnections;

	/**
	 * @param anErrorHandler the error handler of this session
	 * @param aConnections the entity that closes down the session
	 */
	public PeerShutdownHandlerImpl(
			final ErrorHandler anErrorHandler,
			final ClosableSessionConnections aConnections) {

		this.fClosableConnections = aConnections;
		this.fErrorHandler = anErrorHandler;

		PackageInfo.LOGGER.log(DistcompLevel.THREE,
				"Sending shutdown cancellation message.");

	}

	/**
	 * {@inheritDoc}
	 */
	public boolean normalShutdown() {
		// Whichever of normalShutdown and forceShutdown comes first wins. The other returns
		// without doing anything.
		if (fHasShutdown.getAndSet(true)) {
			// Already shutting down or have shutdown.
			return true;
		}

		PackageInfo.LOGGER.log(DistcompLevel.TWO, "Initiating a shutdown.");

		// Deactivating before IO is closed keeps errors caused by the closing from forcing a
		// second shutdown.
		fErrorHandler.deactivate();

		// We have some task which can just be "Run"
		shutdownPeer(new SessionShutdownEvent(this,
				SessionShutdownEvent.ShutdownState.NORMAL));

		// Always true, whether this call started the shutdown or one was already under way.
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param anError the error that was responsible for the forced shutdown, or
	 *                {@code null} if there was none.
	 */
	public void forceShutdown(final HasI18nMatlabIdentifiedMessage anError) {
		if (fHasShutdown.getAndSet(true)) {
			// Already shutting down or have shutdown.
			return;
		}

		PackageInfo.LOGGER.log(DistcompLevel.ONE,
				"Initiating a forced shutdown.");

		// Do not want to receive any further shutdown requests.
		fErrorHandler.deactivate();

		// anError may be null, in which case the ERROR event carries no error.
		shutdownPeer(new SessionShutdownEvent(this,
				SessionShutdownEvent.ShutdownState.ERROR, anError));

		return;
	}

	/**
	 * This class should not receive any shutdowns regardless.
	 * 
	 * @param aShutdown shutdown notice
	 * @param anInstance peer machine
	 * 
	 * {@inheritDoc}
	 */
	public Class<Shutdown> getRootMessageClass() {
		return Shutdown.class;
	}

	public void dispatch(final Shutdown aShutdown, final Instance anInstance) {
		String assertvalue;
		assertvalue = "Received an unexpected class "
				+ aShutdown.getClass().getName();
		// Fails only with assertions enabled. Otherwise a Shutdown message is silently ignored.
		assert (false) : assertvalue;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasShutdownBegun() {
		// True from the moment a shutdown starts, not only once it has finished.
		return fHasShutdown.get();
	}

	/**
	 * Nothing to do here.
	 * 
	 * {@inheritDoc}
	 */
	public void sessionStartupComplete() {
		return;
	}

	/**
	 * This method closes and shuts down all streams, shuts down all the threads that handle the streams, and fires
	 * session closed events.
	 * 
	 * @param anEvent the shutdown event which triggered the shutdown of the peer session.
	 */
	private void shutdownPeer(final SessionShutdownEvent anEvent) {
		PackageInfo.LOGGER.log(DistcompLevel.THREE,
				"Closing IO and stopping executors.");
		// Runs on the caller's thread. With assertions disabled, a failure here is logged, and
		// the flag stays set, so shutdown is never retried.
		try {
			// Close IO, stop executors and notify the session listeners.
			fClosableConnections.run(anEvent);
		} catch (Throwable anExc) {
			String assertvalue;
			assertvalue = "Caught a Throwable when calling Runnable to "
					+ "close IO and stop executors."
					+ anExc.getClass().getName();
			PackageInfo.LOGGER.log(DistcompLevel.ONE, assertvalue, anExc);
			assert (false) : assertvalue;
		}
	}
}
