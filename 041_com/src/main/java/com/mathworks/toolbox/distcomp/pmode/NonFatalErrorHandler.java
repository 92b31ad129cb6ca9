/*
 * Decides whether a communication failure with a remote instance shuts the pool down or is only
 * logged as a lost worker. Connected instances are added when communication is established and
 * removed on read, write or lost-communication errors. Shutdown happens when the last one goes,
 * when the failed instance is in a fixed fatal set, or after spmd has been initialized. Executor
 * and communication errors always go straight to maybeShutDown. Once any worker is lost, spmd
 * initialization is refused.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class NonFatalErrorHandler extends AbstractErrorHandler {
    /**
     * A synchronized set, so concurrent add and remove calls keep it consistent.
     */
    private final Set<Instance> fConnectedInstances = Collections.synchronizedSet(new HashSet<Instance>());
    private final Set<Instance> fTreatAsFatalInstances;
    /** 
     * Threshold of remaining connected instances at or below which a lost
     * worker causes a shutdown.
     */
    private static final int SHUTDOWN_SIZE_THRESHOLD = 0;
    
    /**
     * Set once initializeSpmd succeeds; from then on every lost instance triggers shutdown.
     */
    private boolean fTreatAllProblemsAsFatal = false;
    private boolean fAnyWorkersLost = false;       
    private LostWorkerErrorLogger fLostWorkerErrorLogger;

    public NonFatalErrorHandler(boolean deployed, SessionRoleMapping roleMap,
            List<Instance> initialInstances, List<Instance> treatAsFatalInstances) {
        this(deployed, roleMap, initialInstances, treatAsFatalInstances, new NonFatalLostWorkerErrorLogger());
    }
    
    public NonFatalErrorHandler(boolean deployed, SessionRoleMapping roleMap,
            List<Instance> initialInstances, List<Instance> treatAsFatalInstances,
            LostWorkerErrorLogger errorLogger) {
        super(deployed, roleMap);
        fConnectedInstances.addAll(initialInstances);
        fTreatAsFatalInstances = Collections.unmodifiableSet(new HashSet<>(treatAsFatalInstances));
        fLostWorkerErrorLogger = errorLogger;
    }
    
    private void shutDownIfWorkersLost(Instance remoteEndPoint, FatalError err) {
        // With instances {A, B}, losing A leaves one and is only logged; losing B then leaves zero
        // and shuts down. An instance already removed does not count again, because remove returns
        // false for it.
        boolean shutDown = (fConnectedInstances.remove(remoteEndPoint) &&
                            fConnectedInstances.size() <= SHUTDOWN_SIZE_THRESHOLD) ||
                           fTreatAsFatalInstances.contains(remoteEndPoint) ||
                           fTreatAllProblemsAsFatal;
        if (PackageInfo.LOGGER.isLoggable(DistcompLevel.FOUR)) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NonFatalErrorHandler: got error with ID " + err.getMessageID() +
                                           " from " + remoteEndPoint);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NonFatalErrorHandler: will invoke shutdown? " + shutDown);
        }
        
        if (shutDown) {
            maybeShutDown(err);
        } else {
            // Recorded so that canInitializeSpmd refuses from now on.
            fAnyWorkersLost = true;
            fLostWorkerErrorLogger.logWorkerLostError(remoteEndPoint, err);
        }
    }
        
    @Override
    public void readError(Instance remoteEndPoint, Throwable t) {
        shutDownIfWorkersLost(remoteEndPoint, buildReadError(remoteEndPoint, t));
    }

    @Override
    public void writeError(Instance remoteEndPoint, Throwable t) {
        shutDownIfWorkersLost(remoteEndPoint, buildWriteError(remoteEndPoint, t));
    }
    
    @Override
    public void lostCommunication(final Instance remoteEndPoint, Throwable t) {
        // Delegates to communicationLost, so both callbacks take the same path.
        communicationLost(remoteEndPoint, t);
    }

    @Override
    public void executorError(Throwable t) {
        maybeShutDown(buildExecutorError(t));
    }
    
    @Override
    public void communicationError(Error e) {
        maybeShutDown(buildExecutorError(e));
    }
    
    @Override
    public void communicationLost(Instance remoteEndPoint, Throwable t) {        
        shutDownIfWorkersLost(remoteEndPoint, buildLostCommunicationError(remoteEndPoint, t));
    }

    @Override
    public void communicationEstablished(Instance remoteEndPoint) {
        // An instance connected again after being lost counts toward the threshold again.
        fConnectedInstances.add(remoteEndPoint);        
    }
    
    @Override
    public boolean canInitializeSpmd() {
        return !fAnyWorkersLost;
    }
    
    /**
     * Prepares the ErrorHandler for spmd. Fails if any worker has already
     * been lost; otherwise any further lost worker is treated as fatal.
     * 
     * @return true if the client is ready for SPMD, false otherwise
     */
    @Override
    public boolean initializeSpmd() {
        boolean canInitializeSpmd = canInitializeSpmd();
        if (canInitializeSpmd) {
            // don't allow more workers to be lost
            fTreatAllProblemsAsFatal = true;
        }
        return canInitializeSpmd;
    }

}
