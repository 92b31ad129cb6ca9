package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabException;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsResponseVector;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client side shutdown handler. Only the first shutdown request takes effect.
 */
class ClientShutdownHandlerImpl implements ShutdownHandler {
	private final OutputGroup fOutGroup;

	private final AtomicBoolean fHasShutdown = new AtomicBoolean(false);

	private final ErrorHandler fErrorHandler;

	private final ClosableSessionConnections fClosableConnections;

	/**
	 * Volatile because normalShutdown may read it on another thread. Null means no lab was asked
	 * to shut down.
	 */
	private volatile LabsResponseVector<Instance> fShutdownACKFromLabFromLabs;

	private final List<Instance> fPreciousInstances;

	ClientShutdownHandlerImpl(final SessionService service, final OutputGroup outGrp,
			final ClosableSessionConnections connections, final List<Instance> preciousInstances) {
		fOutGroup = outGrp;
		fClosableConnections = connections;
		fErrorHandler = service.getErrorHandler();
		fPreciousInstances = Collections.unmodifiableList(new ArrayList<Instance>(preciousInstances));
		PackageInfo.LOGGER.info("ClientShutdownHandlerImpl() precious instances: " + fPreciousInstances);
		fShutdownACKFromLabFromLabs = null;
		PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sending shutdown cancellation message.");
	}

	/**
	 * Normal shutdown: all labs are told to shut down before the client
	 * closes its connections.
	 * 
	 * @return whether all labs acknowledged the shutdown
	 */
	public boolean normalShutdown() {
		// getAndSet lets exactly one caller run a shutdown, whether normal or forced. A later call
		// of either kind does no shutdown work.
		if (!fHasShutdown.getAndSet(true)) {
			PackageInfo.LOGGER.log(DistcompLevel.TWO, "Initiating a shutdown.");
			// Labs are told before the client's connections are closed, since the shutdown
			// messages travel over them.
			fErrorHandler.deactivate();
			// first tell labs to shutdown
			tellLabsToShutdown();
			// last close this end.
			shutdownClient(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.NORMAL));
			cleanupStateInMatlabNoError();
			final LabsResponseVector<Instance> labVector = fShutdownACKFromLabFromLabs;
			return labVector == null || labVector.hasAllResponses();
		}
		// A repeat caller gets the same answer. While the first caller is still messaging labs,
		// the field is null and this returns true.
		final LabsResponseVector<Instance> labVector = fShutdownACKFromLabFromLabs;
		return labVector == null || labVector.hasAllResponses();
	}

	/**
	 * Forced shutdown: the labs are not told to shut down, and the error is
	 * reported in MATLAB.
	 */
	public void forceShutdown(final HasI18nMatlabIdentifiedMessage errorToReport) {
		if (fHasShutdown.getAndSet(true)) {
			return;
		}
		PackageInfo.LOGGER.log(DistcompLevel.ONE, "Initiating a forced shutdown.");
		fErrorHandler.deactivate();
		// Labs are never told here, so the ACK vector stays null.
		shutdownClient(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.ERROR, errorToReport));
		cleanupStateInMatlabAndError(errorToReport);
	}

	/**
	 * Does nothing on the client.
	 */
	public void sessionStartupComplete() {

	}

	public boolean hasShutdownBegun() {
		return fHasShutdown.get();
	}

	/**
	 * Process shutdown on the client. Basically just closing the IO and
	 * stopping the executors.
	 */
	private void shutdownClient(final SessionShutdownEvent shutdownEvent) {
		if (fShutdownACKFromLabFromLabs != null) {
			PackageInfo.LOGGER.log(DistcompLevel.THREE, "ClientShutdownHandlerImpl: did we receive ACK from all labs: "
					+ fShutdownACKFromLabFromLabs.hasAllResponses());
		} else {
			PackageInfo.LOGGER.log(DistcompLevel.THREE, "ClientShutdownHandlerImpl: didn't ask labs to shut down");
		}
		PackageInfo.LOGGER.log(DistcompLevel.THREE, "Closing IO and stopping executors.");
		try {
			fClosableConnections.run(shutdownEvent);
		} catch (RuntimeException ex) {
			assert (false) : "Caught when calling Runnable to close IO and stop executors." + ex.getClass().getName();
			PackageInfo.LOGGER.log(DistcompLevel.TWO,
					"Caught a RuntimeException when calling Runnable to close IO and stop executors.", ex);
		}
	}

	/**
	 * Send shutdown message to all the labs.
	 * <p>
	 * If there are both precious and non-precious labs, the precious labs are
	 * first told to prepare for shutdown. Then the non-precious labs are shut
	 * down, and the precious labs last.
	 */
	private void tellLabsToShutdown() {
		PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sending shutdown to all labs.");
		final List<Instance> allLabs = fOutGroup.getConnectedInstances();
		final List<Instance> nonPreciousLabs = new ArrayList<Instance>(allLabs);
		// The connected labs are split in two. Example: connected {1,2,3} with precious {3,4}
		// gives non-precious {1,2} and precious {3}. Precious labs that are not connected are
		// never messaged.
		nonPreciousLabs.removeAll(fPreciousInstances);
		final List<Instance> preciousLabs = new ArrayList<Instance>(allLabs);
		preciousLabs.removeAll(nonPreciousLabs);
		PackageInfo.LOGGER.info("tellLabsToShutdown() telling labs to prepare for shutdown " + preciousLabs);
		LabsResponseVector<Instance> labVector = null;
		// Prepare is sent only when both groups are non-empty. If every lab is precious, they are
		// shut down directly.
		if (!nonPreciousLabs.isEmpty() && !preciousLabs.isEmpty()) {
			labVector = sendAndWaitForResponses(preciousLabs, new PrepareForLabShutdown());
		}
		PackageInfo.LOGGER.info("tellLabsToShutdown() shutting down first round: " + nonPreciousLabs);
		if (!nonPreciousLabs.isEmpty()) {
			labVector = sendAndWaitForResponses(nonPreciousLabs, new InitiateLabShutdown());
		}
		PackageInfo.LOGGER.info("tellLabsToShutdown() shutting down second round: " + preciousLabs);
		if (!preciousLabs.isEmpty()) {
			labVector = sendAndWaitForResponses(preciousLabs, new InitiateLabShutdown());
		}
		// Only the last round's vector is kept. The reported result covers the last group sent to,
		// not earlier rounds.
		fShutdownACKFromLabFromLabs = labVector;
	}

	/**
	 * Send shutdown message to the given labs and wait up to 60 seconds for
	 * the responses.
	 * 
	 * @param instances
	 *            to send to
	 * @param message
	 *            to send
	 */
	private LabsResponseVector<Instance> sendAndWaitForResponses(final List<Instance> instances, final Shutdown message) {
		// A lab counts as answered on completion, on abort, or when no return is expected from it.
		// Each round waits at most 60 s, so three rounds can take up to 180 s.
		final LabsResponseVector<Instance> responseVector = new LabsResponseVector<Instance>(instances);
		fOutGroup.sendTo(instances, message, new MessageObserver() {

			public void completed(ReturnMessage returnMessage,
					Instance instance) {
				responseVector.receivedResponse(instance);
			}

			public void aborted(long messageSequenceNumber, Instance instance) {
				responseVector.receivedResponse(instance);
			}

			// Labs outside expectedInstances will never reply. Counting them now keeps the wait
			// from running the full timeout.
			public void expectReturnsFrom(long messageSequenceNumber, List<Instance> expectedInstances) {
				// count any instance that no return is expected from as responded
				final Set<Instance> abortedLabs = new HashSet<Instance>(instances);
				abortedLabs.removeAll(expectedInstances);
				for (final Instance lab : abortedLabs) {
					responseVector.receivedResponse(lab);
				}
			}
		});
		responseVector.waitTillHasAllResponses(60000L);
		return responseVector;
	}

	/**
	 * Exits pmode leaving the GUI open and reports the error in the command
	 * window. Runs on the MATLAB thread.
	 */
	private void cleanupStateInMatlabAndError(final HasI18nMatlabIdentifiedMessage errorToReport) {
		final MatlabWorker<Object> exitWorker = new MatlabWorker<Object>(MatlabRefStore.getMatlabRef()) {
			@Override
			public Object runOnMatlabThread() throws Exception {
				try {
					// Leave pmode first; raising the error is the last step on the MATLAB thread.
					// A failure in either step is swallowed.
					eval("pmode('exitleaveguiopen');");
				} catch (MatlabException ex) {
					// Ignored.
				}
				try {
					// The "%s" format keeps the message text from being read as a format string.
					feval("error", new Object[] { errorToReport.getMessageID(), "%s",
							errorToReport.getLocalizedMessage() }, 0, true);
				} catch (MatlabException e1) {
					// Ignored.
				}
				return null;
			}

			@Override
			public void runOnAWTEventDispatchThread(final Object arg0) {
				// This is not needed by this implementation.
			}
		};
		exitWorker.start();
	}

	/**
	 * After a normal shutdown, stale pools are cleaned up in MATLAB.
	 */
	private void cleanupStateInMatlabNoError() {
		final MatlabWorker<Object> exitWorker = new MatlabWorker<Object>(MatlabRefStore.getMatlabRef()) {
			@Override
			public Object runOnMatlabThread() throws Exception {
				try {
					eval("parallel.internal.pool.PoolArrayManager.cleanupStalePools();");
				} catch (MatlabException ex) {
					PackageInfo.LOGGER.log(DistcompLevel.ONE, "Error thrown when cleaning up stale pools", ex);
				}
				return null;
			}

			@Override
			public void runOnAWTEventDispatchThread(final Object arg0) {
				// This is not needed by this implementation.
			}
		};
		exitWorker.start();
	}

}
