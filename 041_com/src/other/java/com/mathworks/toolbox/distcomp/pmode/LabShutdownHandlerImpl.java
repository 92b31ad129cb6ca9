package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.lang.pool;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A LabShutdownHandlerImpl monitors the startup of the lab and coordinates
 * its shutdown.
 * <p/>
 * A forced shutdown happens when the startup does not complete in time or
 * forceShutdown() is called. A normal shutdown is initiated when the Lab
 * receives an InitiateLabShutdown message.
 * <p/>
 * In both cases the ClosableSessionConnections are run.
 */
public class LabShutdownHandlerImpl implements ShutdownHandler,
		Dispatcher<Shutdown> {
	/**
	 * Runnable to close IO and stop executors
	 */
	private final ClosableSessionConnections fClosableConnections;

	/**
	 * Counted down when the remote startup completes or when the lab shuts
	 * down.
	 */
	private final CountDownLatch fRemoteStartupComplete;

	/**
	 * Helper for returning to the client.
	 */
	private final ReturnGroup fReturnGroup;

	/**
	 * Error Handler for stopping Lab error propagation.
	 */
	private final ErrorHandler fErrorHandler;

	/**
	 * Static factory method
	 */
	static LabShutdownHandlerImpl create(
			ErrorHandler errorHandler,
			ReturnGroup returnGroup,
			ClosableSessionConnections labClosableConnections) {
		LabShutdownHandlerImpl impl = new LabShutdownHandlerImpl(errorHandler,
				returnGroup, labClosableConnections);
		// init runs after construction so the checker thread never sees a partly built object.
		impl.init();

		return impl;
	}

	/**
	 * States the either normal or forceShutdown has started
	 */
	private final AtomicBoolean fHasShutdownSequenceStarted;

	/**
	 * Constructor
	 */
	private LabShutdownHandlerImpl(ErrorHandler errorHandler,
			ReturnGroup returnGroup,
			ClosableSessionConnections labClosableConnections) {
		fHasShutdownSequenceStarted = new AtomicBoolean(false);
		fReturnGroup = returnGroup;
		fClosableConnections = labClosableConnections;
		fErrorHandler = errorHandler;
		fRemoteStartupComplete = new CountDownLatch(1);
	}

	@Override
	public void sessionStartupComplete() {
		// Lets the checker's await return true. Calls after the first count down do nothing.
		fRemoteStartupComplete.countDown();
		// The Lab started successfully -- cancel the pending shutdown.
		PackageInfo.LOGGER.log(DistcompLevel.THREE, "Cancelled shutdown.");
	}

	/**
	 * Initialise the shutdown handler - when this method completes we are
	 * running a thread that is in charge of making sure that the startup of
	 * this lab was completed succesfully, otherwise we initiate a shutdown.
	 */
	private void init() {
		// Create a thread that detects whether the startup completed
		// successfully.
		PackageInfo.LOGGER.log(DistcompLevel.THREE, "Starting the startup checker thread.");

		// Create the thread making executor
		ExecutorService startupChecker = Executors
				.newSingleThreadExecutor(NamedThreadFactory
						.createDaemonThreadFactory(getClass().getSimpleName(),
								PackageInfo.LOGGER));
		// Submit the startup check
		startupChecker.submit(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				boolean interrupted = false;

				try {
					// Waits at most sLAB_CONNECT_TIMEOUT milliseconds and returns false on
					// timeout. labShutdown also counts the latch down, so a shutdown that starts
					// first ends the wait with true.
					success = fRemoteStartupComplete.await(
							SessionConstants.sLAB_CONNECT_TIMEOUT,
							TimeUnit.MILLISECONDS);
				} catch (InterruptedException ie) {
					// An interrupt leaves success false, so it is treated as a failed startup and
					// forces a shutdown.
					interrupted = true;
				}

				if (!success) {
					PackageInfo.LOGGER.log(DistcompLevel.ONE, "Startup failed ... shutting down.");

					HasI18nMatlabIdentifiedMessage error = new LabShutdownError();
					LabShutdownHandlerImpl.this.forceShutdown(error);
				} else {
					PackageInfo.LOGGER.log(DistcompLevel.THREE, "Startup was successful.");
				}

				if (interrupted) {
					Thread.currentThread().interrupt();
				}
			}
		});

		// Accepts no further tasks; the single submitted check still runs, and afterwards its
		// daemon thread ends.
		startupChecker.shutdown();
	}

	/**
	 * Not supported on a lab; asserts and returns false.
	 */
	@Override
	public boolean normalShutdown() {
		// With assertions disabled this just returns false and does nothing.
		assert false : "ShutdownHandlerImpl.normalShutdown called on a lab.";

		return false;
	}

	/**
	 * Forces the lab to shut down with an error by running the
	 * closableSessionConnections. Does nothing if a shutdown has already
	 * started.
	 */
	@Override
	public void forceShutdown(final HasI18nMatlabIdentifiedMessage message) {
		// This method exits if the shutdown process has already started.
		if (fHasShutdownSequenceStarted.getAndSet(true)) {
			return;
		}

		// stop all subsequent error handling by making sure that even if the
		// messages stays
		// in the distribution system, we do not handle it.
		PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Initiating a forced shutdown.");
		// Only the first caller of forceShutdown or InitiateLabShutdown gets here, because both
		// paths set the same flag.
		fErrorHandler.deactivate();

		SessionShutdownEvent shutdownEvent = new SessionShutdownEvent(this,
				SessionShutdownEvent.ShutdownState.ERROR, message);

		// Call the runable to close IO and stop the message Executor
		labShutdown(shutdownEvent);
	}

	@Override
	public Class<Shutdown> getRootMessageClass() {
		return Shutdown.class;
	}

	/**
	 * Acknowledges a shutdown message. For an InitiateLabShutdown we disable
	 * the error handler and shut this lab down.
	 */
	@Override
	public void dispatch(final Shutdown message, final Instance source) {
		// Acknowledge the shutdown message to its source.
		fReturnGroup.returnTo(source, new ShutdownACKFromLab(message
				.getSequenceNumber()));

		if (message instanceof InitiateLabShutdown) {
			PackageInfo.LOGGER.info("Received InitiateLabShutdown, about to deactivate fErrorHandler.");
			// Deactivation happens even when a shutdown has already begun, because it comes before
			// the guard below.
			fErrorHandler.deactivate();

			// This is the same flag that forceShutdown sets, so only one of the two paths ever
			// runs labShutdown.
			if (fHasShutdownSequenceStarted.getAndSet(true)) {
				// We are already in the process of shutting down.
				return;
			}

			// Blocks this dispatch for 2000 ms. If interrupted, it only logs and the shutdown goes
			// on.
			try {
				// We put this thread to sleep to give the client time to
				// receive the ACK.
				Thread.sleep(2000);
			} catch (InterruptedException ie) {
				PackageInfo.LOGGER.info("Interrupted while sleeping to give client a chance to receive ACK.");
			}

			SessionShutdownEvent shutdownEvent = new SessionShutdownEvent(this,
					SessionShutdownEvent.ShutdownState.NORMAL);
			// Call the runable to close IO and stop the message Executor
			labShutdown(shutdownEvent);
		} else if (message instanceof PrepareForLabShutdown) {
			// PrepareForLabShutdown is only acknowledged; it does not start a shutdown.
			PackageInfo.LOGGER.info("Received PrepareForLabShutdown.");
		} else {
			assert false : "Received an unexpected class "
					+ message.getClass().getName();
		}
	}

	@Override
	public boolean hasShutdownBegun() {
		return fHasShutdownSequenceStarted.get();
	}

	/**
	 * Runs the closable session connections and then starts
	 * LabFinishSessionWithMonitoring.
	 */
	private void labShutdown(SessionShutdownEvent shutdownEvent) {
		// If we were in the process of starting up we are no longer
		fRemoteStartupComplete.countDown();

		PackageInfo.LOGGER.log(DistcompLevel.THREE, "Closing IO and stopping executors.");
		// A RuntimeException here is logged, and it asserts when assertions are enabled, so
		// LabFinishSessionWithMonitoring.create is still reached.
		try {
			// Run the runnables to close the IO and stop MessageExecutors
			fClosableConnections.run(shutdownEvent);
		} catch (RuntimeException re) {
			assert false : "Caught when calling Runnable to close IO and stop executors."
					+ re.getClass().getName();

			PackageInfo.LOGGER.log(DistcompLevel.TWO,
					"Caught when calling Runnable to close IO and stop executors.",
					re);
		}

		LabFinishSessionWithMonitoring.create();
	}

	/**
	 * Return the status of the fRemoteStartupComplete latch. This method does
	 * not block.
	 */
	boolean sessionStartupIsComplete() throws InterruptedException {
		// A zero timeout returns the latch state at once. It is true after startup completes or
		// after any shutdown has begun.
		return fRemoteStartupComplete.await(0, TimeUnit.NANOSECONDS);
	}

	private static final class LabShutdownError implements
			HasI18nMatlabIdentifiedMessage, Serializable {
		// ///////////////////////////////////////////////////////////////////////
		// Member data for interface
		// HasI18nMatlabIdentifiedMessage ///////
		// ///////////////////////////////////////////////////////////////////////
		private static final long serialVersionUID = -9085678548039935762L;
		private final I18nMessageCreator fErrorMessageCreator;
		private final BaseMsgID fMessageID;

		// ///////////////////////////////////////////////////////////////////////
		// Constructor
		// ///////////////////////////////////////////////////////////////////////
		LabShutdownError() {
			this.fErrorMessageCreator = new XMLMessageCreator();
			this.fMessageID = new pool.StartupFailed();
		}

		// ///////////////////////////////////////////////////////////////////////
		// Implementation for interface
		// HasI18nMatlabIdentifiedMessage ///////
		// ///////////////////////////////////////////////////////////////////////
		@Override
		public String getLocalizedMessage() {
			return fErrorMessageCreator.createLocalizedMessage(fMessageID);
		}

		@Override
		public String getMessage() {
			return fErrorMessageCreator.createMessage(fMessageID);
		}

		@Override
		public String getMessageID() {
			// The ID is the catalog ID and the message ID joined by a colon.
			return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
		}
	};
}
