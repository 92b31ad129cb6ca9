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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link ShutdownHandler} that shuts down the client.
 * <p/>
 * This class is thread safe. 
 *
 */
class ClientShutdownHandlerImpl implements ShutdownHandler {

    private final OutputGroup fOutGroup;
    private final ErrorHandler fErrorHandler;
    /**
     * Set once the first shutdown (normal or forced) begins, so that only one shutdown runs
     */
    private final AtomicBoolean fHasShutdown = new AtomicBoolean(false);
    private final ClosableSessionConnections fClosableConnections;

    /**
     * A copy of the precious instances passed in
     */
    private final List<Instance> fPreciousInstances;

    /**
     * volatile because we want the reference to be seen by other threads -- even though we don't mutate the {@link LabsResponseVector}
     * after we've assigned to this field, we still want other threads to see our assignment
     */
    private volatile LabsResponseVector<Instance> fShutdownACKFromLabFromLabs;
    private final UUID fSessionUUID;

    ClientShutdownHandlerImpl(final SessionService sessionWrapper, final OutputGroup outGroup,
                               final ClosableSessionConnections closables, final List<Instance> preciousInstances) {


        fOutGroup = outGroup;
        fClosableConnections = closables;
        fErrorHandler = sessionWrapper.getErrorHandler();
        // The caller's list is copied, so later changes to it do not alter the shutdown rounds. A
        // null list throws here.
        fPreciousInstances = Collections.unmodifiableList(new ArrayList<>(preciousInstances));
        PackageInfo.LOGGER.info("ClientShutdownHandlerImpl() precious instances: " + fPreciousInstances);

        // Null means the labs were never asked to shut down. Both normalShutdown and the forced
        // path treat that as all labs having responded.
        fShutdownACKFromLabFromLabs = null;
        fSessionUUID = sessionWrapper.getSessionUUID();

        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sending shutdown cancellation message.");
    }

    /**
     * When session is closing normally. The {@link SessionService} and all other
     * references can be discarded after this method is invoked.
     * <p/>
     * If this object knows that an abnormal shutdown has already begun by the
     * time one calls {@code normalShutdown} then this method has no effect (and
     * will return {@code true}).
     *
     * @return {@code true} if all labs responding correctly to shutdown, false
     * if not
     */
    @Override
    public boolean normalShutdown() {
        // getAndSet makes only the first call to normalShutdown or forceShutdown run a shutdown.
        // If that first shutdown is still sending when a second caller arrives, the field may
        // still be null and this returns true.
        if (fHasShutdown.getAndSet(true)) {
            //reached if fHasShutdown was previously true
            final LabsResponseVector<Instance> ackVector = fShutdownACKFromLabFromLabs;
            return ackVector == null || ackVector.hasAllResponses();
        }
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Initiating a shutdown.");
        //Turn off error handling, because all messaging errors here are expected and handled below.
        //If the messaging system is in better shape, this could possibly be handled in that layer.
        fErrorHandler.deactivate();

        // The labs are told before shutdownClient closes the client connections, because the
        // shutdown messages go out over those connections.
        tellLabsToShutdown();
        shutdownClient(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.NORMAL));
        cleanupStateInMatlabNoError();
        return fShutdownACKFromLabFromLabs == null || fShutdownACKFromLabFromLabs.hasAllResponses();
    }

    /**
     * When the session is ending due to some error.
     * <p/>
     * <p/>
     * If this object knows that an abnormal shutdown has already begun by the
     * time one calls {@code forceShutdown} then this method has no effect.
     * <p/>
     * That being the case, even if we detect an error in {@code forceShutdown},
     * once we detect that another shutdown is in progress, we cannot throw any
     * other errors.
     *
     * @param e errors meant to be presented to the user
     */
    @Override
    public void forceShutdown(HasI18nMatlabIdentifiedMessage e) {
        // A forced shutdown never messages the labs. It only closes the client side and raises the
        // error in MATLAB.
        if (fHasShutdown.getAndSet(true)) {
            return;
        }
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Initiating a forced shutdown.");
        //Turn off error handling, because all messaging errors here are expected and handled below.
        //If the messaging system is in better shape, this could possibly be handled in that layer.
        fErrorHandler.deactivate();

        shutdownClient(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.ERROR, e));
        cleanupStateInMatlabAndError(e);
    }

    @Override
    public boolean hasShutdownBegun() {
        return fHasShutdown.get();
    }

    @Override
    public void sessionStartupComplete() {
        //We do nothing on the client
    }

    private void shutdownClient(final SessionShutdownEvent event) {
        if (fShutdownACKFromLabFromLabs != null) {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "ClientShutdownHandlerImpl: did we receive ACK from all labs: " + fShutdownACKFromLabFromLabs.hasAllResponses());
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "ClientShutdownHandlerImpl: didn't ask labs to shut down");
        }

        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Closing IO and stopping executors.");
        try {
            // The RuntimeException is caught so the MATLAB cleanup after this still runs. The
            // assert makes it fail loudly only under -ea.
            fClosableConnections.run(event);
        } catch (final RuntimeException e) {
            assert false : "Caught when calling Runnable to close IO and stop executors."+ e.getClass().getName();
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Caught a RuntimeException when calling Runnable to close IO and stop executors.", e);
        }
    }


    private void tellLabsToShutdown() {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sending shutdown to all labs.");

        // Only connected instances take part. For example, connected {A,B,C} with precious {B,D}
        // gives non-precious {A,C} and precious {B}, so D is dropped.
        final List<Instance> allInstances = fOutGroup.getConnectedInstances();
        final List<Instance> nonPreciousInstances = new ArrayList<>(allInstances);
        nonPreciousInstances.removeAll(fPreciousInstances);

        final List<Instance> preciousInstances = new ArrayList<>(allInstances);
        preciousInstances.removeAll(nonPreciousInstances);

        PackageInfo.LOGGER.info("tellLabsToShutdown() telling labs to prepare for shutdown "+preciousInstances);
        LabsResponseVector<Instance> vectorOfLabsResponsesFromInitiateShutDown = null;
        // Prepare is sent only when both groups are non-empty, that is, when precious labs will
        // outlive a first round.
        if(!nonPreciousInstances.isEmpty() && !preciousInstances.isEmpty()){
            vectorOfLabsResponsesFromInitiateShutDown = sendAndWaitForResponses(preciousInstances, new PrepareForLabShutdown());
        }

        //we tell the non precious instances to shutdown first
        PackageInfo.LOGGER.info("tellLabsToShutdown() shutting down first round: "+nonPreciousInstances);
        if(!nonPreciousInstances.isEmpty())  {
            // Each round overwrites the vector, so only the last round decides the result. A
            // timed-out first round followed by a complete precious round still reports success.
            vectorOfLabsResponsesFromInitiateShutDown = sendAndWaitForResponses(nonPreciousInstances, new InitiateLabShutdown());
        }

        //now that there is possibly more traffic cause from the non precious orderly shutdown
        //we shutdown the precious ones
        PackageInfo.LOGGER.info("tellLabsToShutdown() shutting down second round: "+preciousInstances);
        if(!preciousInstances.isEmpty())  {
            vectorOfLabsResponsesFromInitiateShutDown = sendAndWaitForResponses(preciousInstances, new InitiateLabShutdown());
        }

        // The vector is published only after all rounds have finished waiting, so readers see
        // either null or the final vector.
        fShutdownACKFromLabFromLabs = vectorOfLabsResponsesFromInitiateShutDown;
    }

    /**
     * Send the provided shutdown message to the provided instances, and wait
     * until all labs have responded or until time runs out.
     */
    private LabsResponseVector<Instance> sendAndWaitForResponses(final List<Instance> instances,
                                                                 final Shutdown shutdown) {
        // The vector starts out expecting a reply from every listed instance.
        final LabsResponseVector<Instance> responseVector = new LabsResponseVector<Instance>(instances);
        fOutGroup.sendTo(instances, shutdown, new MessageObserver() {

            @Override
            public void completed(ReturnMessage msg, Instance responder) {
                responseVector.receivedResponse(responder);
            }

            @Override
            public void aborted(long commandID, Instance responder) {
                // An abort counts as a response, so the wait does not run to its timeout for it.
                responseVector.receivedResponse(responder);
            }

            @Override
            public void expectReturnsFrom(long commandID, List<Instance> responders) {
                // Instances the messaging layer will not expect a return from are marked as
                // responded at once, so the wait does not block on them.
                final Set<Instance> notResponders = new HashSet<Instance>(instances);
                notResponders.removeAll(responders);

                for (final Instance notResponder : notResponders) {
                    responseVector.receivedResponse(notResponder);
                }
            }
        });

        //wait only a minute because most of the labs have probably already shut down,
        //they just haven't sent the message back
        responseVector.waitTillHasAllResponses(60 * 1000L);

        // The vector may still be incomplete if the 60 s wait ran out. Callers check
        // hasAllResponses.
        return responseVector;
    }

    private void cleanupStateInMatlabAndError(final HasI18nMatlabIdentifiedMessage error) {
        // start() returns without waiting. The pool exit and the error run later on the MATLAB
        // thread.
        final MatlabWorker runner = new MatlabWorker<Object>(MatlabRefStore.getMatlabRef()) {
            public Object runOnMatlabThread() throws Exception {
                try {
                    // A failure here is ignored so that the error below is still raised.
                    feval("parallel.internal.pool.exitLeaveGuiOpen", new Object[]{fSessionUUID.toString()}, 0);
                } catch (MatlabException ignored) {
                    //noop
                }

                // The error is raised last, after the pool exit, so the user sees it once cleanup
                // is done. The "%s" format keeps the text literal.
                try {
                    //Do not MessageFormat.format because the exception could have '{' and '}'.
                    feval("error", new Object[]{error.getMessageID(), "%s", error.getLocalizedMessage()}, 0, true);
                } catch (MatlabException ignored) {
                    //noop
                }
                return null;
            }

            public void runOnAWTEventDispatchThread(Object result) {

            }
        };
        runner.start();
    }

    private void cleanupStateInMatlabNoError() {
        final MatlabWorker runner = new MatlabWorker<Object>(MatlabRefStore.getMatlabRef()) {
            public Object runOnMatlabThread() throws Exception {
                try {
                    eval("parallel.internal.pool.PoolArrayManager.cleanupStalePools();");
                } catch (MatlabException me) {
                    // Failures are only logged. Normal shutdown does not report them.
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Error thrown when cleaning up stale pools", me);
                }
                return null;
            }

            public void runOnAWTEventDispatchThread(Object result) {

            }
        };
        runner.start();
    }
}
