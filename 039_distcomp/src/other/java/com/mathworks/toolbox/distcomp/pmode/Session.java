package com.mathworks.toolbox.distcomp.pmode;

import static com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.io.ResponseTracker;
import com.mathworks.toolbox.distcomp.pmode.mapreduce.MapReduceAssistant;
import com.mathworks.toolbox.distcomp.pmode.mapreduce.MapReduceAssistantImpl;
import com.mathworks.toolbox.distcomp.pmode.matlabpool.attachedfiles.EditorListener;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.KeepAlive;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionServicesFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionStartupFailedException;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskDispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueueImpl;
import com.mathworks.toolbox.distcomp.pmode.transfer.Transfer;
import com.mathworks.toolbox.distcomp.util.FutureWaiter;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.PathNotificationGateway;
import com.mathworks.toolbox.distcomp.util.RunCallableOnce;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

/**
 * Container for all session-specific ivars.
 */
class Session implements SessionService, LanguageControllerProvider {

    /**
     * Evaluated once when the class is initialized. Every explicit AssertionError in this class is
     * guarded by it, so those checks only fire when assertions are enabled for Session.
     */
    private static final boolean assertionsOff = !Session.class.desiredAssertionStatus();

    private final boolean fIsClient;

    private final boolean fSpmdSupported;

    private final ProcessInstance fRole;

    private ExecutorService fListenerExec;
    private ObservableMessageRegistry fReturnMessageRegistry;
    private ErrorHandler fErrorHandler;
    private ResourceManager fResourceManager;
    private ExecutorService fDispatcherExec;

    /**
     * Cached *uninitialized* communication group
     */
    private CommunicationGroup fCommGroup;
    /**
     * Cached *uninitialized* RoleCommunicationGroup
     */
    private RoleCommunicationGroup fRoleCommGroup;
    /**
     * Cached *uninitialized* role mapping
     */
    private SessionRoleMapping fRoleMapping;
    /**
     * Cached *uninitialized* Dispatcher
     */
    private Dispatcher<Message> fDispatcher;
    private FutureWaiter fFutureWaiter;

    private MExecutor fMExec;
    private SpmdExecutor fSpmdExec;
    private ParforController.Factory fParforFactory;
    private SessionWorkerNotifier fSessionWorkerNotifier;
    private TaskQueue fTaskQueue;
    private MapReduceAssistant fMapReduceAssistant;
    private ResponseTracker<Instance> fStartupSucceededCounter;
    /**
     * Starts true and can only become false; see startupSucceeded.
     */
    private boolean fAllSupport64Bit = true;
    private RunCallableOnce<?> fOnSessionStartupComplete;
    private RemoteCompositeAssistant fRemoteCompositeAssistant;
    private FileDependenciesAssistant fFileDependenciesAssistant;
    private Transfer fTransfer;
    private Client fClient;
    private Labs fLabs = null;
    private ShutdownHandler fShutdownHandler;
    private KeepAlive fKeepAlive;
    private long fKeepAlivePeriod;
    private TimeUnit fKeepAliveTimeUnit;
    private PathNotificationListener fPathNotificationListener;
    /**
     * Listeners are kept by equals/hashCode, so adding one twice returns false and it is notified
     * only once per event.
     */
    private final Set<SessionListener> fSessionListenerSet =
        Collections.synchronizedSet(new HashSet<SessionListener>());
    private EditorListener fEditorListener;
    /**
     * The initialization of this attribute is needed to effectively eliminate the risk of a
     * NullPointerException. In MATLABPOOL case, and in LabInstance, fClientSessionInfo will be set
     * to NULL_SESSION_INFO forever.
     */
    private SessionInfo fClientSessionInfo = SessionInfo.NULL_SESSION_INFO;
    /**
     * Assigned only on the client, in initSession.
     */
    private ClientShutdownInvoker fClientShutdownInvoker;

    //
    // Constructors
    //

    static Session create(SessionServicesFactory serviceFactory, List<Connection> connectionList,
                          int currentLab, Instance currentInstance)
        throws InterruptedException, SessionStartupFailedException {

        // Lab-side entry point. The session takes the lab role for currentLab and never supports
        // SPMD.
        final Session session = new Session(currentLab);
        return initCommon(session, serviceFactory, connectionList, currentInstance);
    }

    static Session create(SessionServicesFactory serviceFactory, List<Connection> connectionList,
                          Instance currentInstance, boolean spmdSupported,
                          SessionInfo sessionInfo) throws InterruptedException,
        SessionStartupFailedException {

        // Client-side entry point. sessionInfo replaces the NULL_SESSION_INFO default.
        final Session session = new Session(spmdSupported, sessionInfo);
        return initCommon(session, serviceFactory, connectionList, currentInstance);
    }

    /**
     * Order matters: initSessionServices builds the error handler and return-message registry that
     * buildCommunicationGroup takes, initCommunicationGroup creates fCommGroup, and initSession
     * relies on both. A startup failure leaves as InterruptedException or
     * SessionStartupFailedException.
     */
    private static Session initCommon(final Session session, SessionServicesFactory serviceFactory,
                                      List<Connection> connectionList, Instance currentInstance)
        throws InterruptedException, SessionStartupFailedException {
        // Build partial state first, so that we have enough state to send things
        // to the client to report success or failure.
        //
        final Runnable partialInitWork = session.initSessionServices(serviceFactory);

        // Initialize the communication group, then complete the service initialization.
        //
        session.initCommunicationGroup(connectionList, currentInstance);
        // This must run after initCommunicationGroup, because it registers observers on
        // fCommGroup, which is null until that call assigns it.
        partialInitWork.run();

        // Now, initialize the remaining state.
        //
        session.initSession(currentInstance, serviceFactory);

        return session;
    }

    /**
     * Creates a Session on the lab side.
     * @param labId
     */
    private Session(int labId) {
        // Lab side.
        fIsClient = false;
        // Labs never support SPMD, so createSpmdController() always throws on a lab.
        fSpmdSupported = false;
        fRole = ProcessInstance.getLabInstance(labId);
    }

    /**
     * Creates a Session on the client side.
     * @param spmdSupported The client sends true to indicate we should create an SPMD controller.
     * @param sessionInfo Information about the session that we are creating.
     */
    private Session(boolean spmdSupported, SessionInfo sessionInfo) {
        // Client side.
        fIsClient = true;
        fSpmdSupported = spmdSupported;
        fRole = ProcessInstance.getClientInstance();
        fClientSessionInfo = sessionInfo;
    }

    /**
     * Blocks until the client shutdown completes and returns its result. Interruption or a failed
     * shutdown is logged and reported as false. fClientShutdownInvoker is only assigned on the
     * client.
     */
    public boolean destroyClientSession() {
        Future<Boolean> fu;
        boolean result = false;
        LOGGER.log(DistcompLevel.THREE, "Destroying the client session object.");
        fu = shutdown();
        try {
            result = fu.get();
        } catch (InterruptedException | ExecutionException ex) {
            LOGGER.log(DistcompLevel.THREE,
                       "Exception while shutting down of the client session object.", ex);
        }
        return result;
    }

    @Override
    public Client getClient() {
        return fClient;
    }

    @Override
    public synchronized Labs getLabs() {
        // Created lazily under this object's lock and registered as a comm-group observer exactly
        // once. fCommGroup must already exist.
        if (fLabs == null) {
            final LabsImpl ret = LabsImpl.create(this);
            fCommGroup.addCommunicationObserver(ret);
            fLabs = ret;
        }
        return fLabs;
    }

    @Override
    public SessionRoleMapping getRoleMapping() {
        return fRoleMapping;
    }

    @Override
    public RoleCommunicationGroup getRoleCommGroup() {
        return fRoleCommGroup;
    }

    /**
     * Get transfer object which handles distCommFiles <-> SET/GET synchronization.
     */
    @Override
    public Transfer getTransfer() {
        return fTransfer;
    }

    @Override
    public int getPoolSize() {
        return fRoleCommGroup.getConnectedProcessInstances().size();
    }

    public void releaseCurrentParforController() {
        final Object currentHolder = fResourceManager.getCurrentHolder();

        // either the resource isn't allocated to anyone, so we're done...
        if (currentHolder == null) {
            return;
        }

        // Or it s a PFCI, in which case we can relinquish it. This prevents
        // a deadlock if the PFC object never closes itself properly.
        if (!assertionsOff && !(currentHolder instanceof ParforController)) {
            throw new AssertionError();
        }
        ((ParforControllerImpl) currentHolder).relinquishParforControl();
    }

    /**
     * TODO : what use is it for outside packages, like pcluster ?
     */
    public Dispatcher<? extends Message> getDispatcher() {
        return fDispatcher;
    }

    private synchronized FileDependenciesAssistant getFileDependenciesAssistantImpl() {
        if (fFileDependenciesAssistant == null) {
            fFileDependenciesAssistant = new FileDependenciesAssistantImpl(this);
        }
        return fFileDependenciesAssistant;
    }

    /**
     * Fails once shutdown has begun or before the shutdown handler exists. The assistant is
     * created at most once, under this object's lock.
     */
    @Override
    public FileDependenciesAssistant getFileDependenciesAssistant() throws SessionDestroyedException {
        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        if (!assertionsOff && fRoleCommGroup == null) {
            throw new AssertionError("Unable to make FileDependenciesAssistant if there is "
                + "no CommunicationGroup Available");
        }
        return getFileDependenciesAssistantImpl();
    }

    @Override
    public boolean addSessionListener(final SessionListener listener) {
        return fSessionListenerSet.add(listener);
    }

    @Override
    public boolean removeSessionListener(final SessionListener listener) {
        return fSessionListenerSet.remove(listener);
    }

    /**
     * This interface should be used as the first argument to the method
     * {@link #notifySessionListeners} to define the event
     * that will be fired.
     */
    private interface SessionEventDispatcher {
        void dispatch(final SessionListener listener);
    }

    /**
     * @param dispatcher
     * This method copies the SessionListener instances registered with this composite the method
     * dispatch from {@code dispatcher}. Then it notifies known listeners about the event reported.
     */
    private void notifySessionListeners(final SessionEventDispatcher dispatcher) {
        // Listeners are copied while holding the set's lock, since iterating a synchronizedSet
        // needs manual locking. They are then called outside the lock, so a listener may add or
        // remove listeners without deadlock or ConcurrentModificationException. Call order is
        // unspecified because the copy is a HashSet.
        Set<SessionListener> listenerSetCopy = new HashSet<>();
        // copy the set of listeners
        synchronized (fSessionListenerSet) {
            listenerSetCopy.addAll(fSessionListenerSet);
        }
        for (SessionListener listener : listenerSetCopy) {
            try {
                dispatcher.dispatch(listener);
            } catch (Throwable t) {
                // Catch throwable: a bad listener could throw an error.
                LOGGER.log(DistcompLevel.ZERO, "Listener threw exception.", t);
            }
        }
    }

    /**
     * Notifies session listeners that the session has closed.
     *
     * The caller of the private method notifySessionClosed is the method
     * {@link #closeIOStopExecutors(SessionShutdownEvent)}, called when the session
     * is shut down.
     */
    private void notifySessionClosed(final SessionShutdownEvent shutProps) {
        // In Matlab case fClientSessionInfo is set to NULL_SESSION_INFO and
        // a NullPointerException is potentially thrown while trying to access
        // fClientSessionInfo. Even when the ivar fClientSessionInfo is not set
        // to NULL_SESSION_INFO, using the method getState, could result in a
        // NullPointerException.
        if (fClientSessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            return;
        }
        // Only NORMAL and ERROR shutdowns produce an event; any other state leaves
        // fClientSessionInfo unchanged and notifies no one. In both cases the stored info is
        // replaced before the event is built, so the event and later getClientSessionInfo() calls
        // agree.
        switch (shutProps.getShutdownState()) {
        case NORMAL:
            fClientSessionInfo = SessionInfo.close(fClientSessionInfo);
            final SessionEndedEvent eNormal = new SessionEndedEvent(fClientSessionInfo, this);
            notifySessionListeners(new SessionEventDispatcher() {
                @Override
                public void dispatch(final SessionListener listener) {
                    listener.sessionClosed(eNormal);
                }
            });
            break;
        case ERROR:
            fClientSessionInfo = SessionInfo.closeDueToError(fClientSessionInfo,
                                                             shutProps.getErrorMsg()
                                                                      .getLocalizedMessage());
            final SessionEndedEvent eError = new SessionEndedEvent(fClientSessionInfo, this);
            notifySessionListeners(new SessionEventDispatcher() {
                @Override
                public void dispatch(final SessionListener listener) {
                    listener.sessionErrored(eError);
                }
            });
            break;
        default:
        }

    }

    private void notifySessionChangedSize() {
        // In Matlab case fClientSessionInfo is set to NULL_SESSION_INFO and
        // a NullPointerException is potentially thrown while trying to access
        // fClientSessionInfo. Even when the ivar fClientSessionInfo is not set
        // to NULL_SESSION_INFO, using the method getState, could result in a
        // NullPointerException.
        if (fClientSessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            return;
        }
        // Once the info is CLOSED, size, busy and idle changes are ignored, so no such event
        // follows sessionClosed or sessionErrored.
        if (fClientSessionInfo.getState().equals(SessionInfo.SessionState.CLOSED)) {
            return;
        }
        final int clusterSize = this.getPoolSize();
        fClientSessionInfo = SessionInfo.sizeChanged(fClientSessionInfo, clusterSize);
        final SessionEvent e = new SessionEvent(fClientSessionInfo);
        notifySessionListeners(new SessionEventDispatcher() {
            @Override
            public void dispatch(final SessionListener listener) {
                listener.sessionChangedSize(e);
            }
        });
    }

    /**
     * Also reached from handleReleasedWorkers, with the number of workers still busy.
     */
    private void handleAcquiredWorkers(final int newWorkersAcquired) {
        // In Matlab case fClientSessionInfo is set to NULL_SESSION_INFO and
        // a NullPointerException is potentially thrown while trying to access
        // fClientSessionInfo. Even when the ivar fClientSessionInfo is not set
        // to NULL_SESSION_INFO, using the method getState, could result in a
        // NullPointerException.
        if (fClientSessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            return;
        }
        if (fClientSessionInfo.getState().equals(SessionInfo.SessionState.CLOSED)) {
            return;
        }
        // The session is busy, so let's notify the listeners.
        fClientSessionInfo = SessionInfo.busy(fClientSessionInfo, newWorkersAcquired);
        final SessionEvent e = new SessionEvent(fClientSessionInfo);
        notifySessionListeners(new SessionEventDispatcher() {
            @Override
            public void dispatch(final SessionListener listener) {
                listener.sessionBusy(e);
            }
        });
    }

    private void handleReleasedWorkers(final int workersReleased) {
        // In Matlab case fClientSessionInfo is set to NULL_SESSION_INFO and
        // a NullPointerException is potentially thrown while trying to access
        // fClientSessionInfo. Even when the ivar fClientSessionInfo is not set
        // to NULL_SESSION_INFO, using the method getState, could result in a
        // NullPointerException.
        if (fClientSessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            return;
        }
        if (fClientSessionInfo.getState().equals(SessionInfo.SessionState.CLOSED)) {
            return;
        }
        // fClientSessionInfo is read once, so the busy count and the idle transition use the same
        // snapshot.
        final SessionInfo info = fClientSessionInfo;
        final int oldWorkersBusy = info.getNumWorkersBusy();
        // With 3 workers busy, releasing 1 reports busy with 2. Releasing 3 or more moves the
        // session to idle.
        if (workersReleased < oldWorkersBusy) {
            // There is still at least one more busy worker, so the session stays busy.
            handleAcquiredWorkers(oldWorkersBusy - workersReleased);
            return;
        }
        // The session state has changed from busy to idle.
        fClientSessionInfo = SessionInfo.idle(info);
        final SessionEvent e = new SessionEvent(fClientSessionInfo);
        notifySessionListeners(new SessionEventDispatcher() {
            @Override
            public void dispatch(final SessionListener listener) {
                listener.sessionIdle(e);
            }
        });
    }

    private synchronized RemoteCompositeAssistant getCompositeAssistantImpl() {
        if (fRemoteCompositeAssistant == null) {
            fRemoteCompositeAssistant = new RemoteCompositeAssistant(this);
        }
        return fRemoteCompositeAssistant;
    }

    @Override
    public RemoteCompositeAssistant getCompositeAssistant() throws SessionDestroyedException {
        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        if (!assertionsOff && fRoleCommGroup == null) {
            throw new AssertionError("Unable to make RemoteCompositeAssistant if there is "
                + "no CommunicationGroup Available");
        }
        return getCompositeAssistantImpl();
    }

    @Override
    public FutureWaiter getFutureWaiter() {
        if (!assertionsOff && fFutureWaiter == null) {
            throw new AssertionError("No FutureWaiter");
        }
        return fFutureWaiter;
    }

    @Override
    public Future<ParforController> createParforController() {
        final Session thisSession = this;
        // Each call gets a fresh single-thread daemon executor.
        final ExecutorService pfcExecSrv = Executors
                .newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(getClass()
                        .getSimpleName() + " createParforController-", LOGGER));
        final Future<ParforController> pfcFut = pfcExecSrv
                .submit(new Callable<ParforController>() {
                    @Override
                    public ParforController call() throws SessionDestroyedException,
                            CannotAcquireLabsException {
                        return fParforFactory.build(thisSession);
                    }
                });
        // shutdown() only stops new submissions. The submitted build still runs and its thread
        // then ends, so the executor need not be kept.
        pfcExecSrv.shutdown();
        return pfcFut;
    }

    @Override
        public boolean isSpmdSupported() {
        return fSpmdSupported;
    }

    @Override
        public Future<SpmdController> createSpmdController() {
        if (!assertionsOff && !fSpmdSupported) {
            throw new AssertionError("SPMD not supported");
        }
        // Repeats the check as an exception so it still holds when assertions are disabled.
        if (!fSpmdSupported) {
            throw new IllegalStateException("Session does not support SPMD.");
        }
        final Session thisSession = this;
        final ExecutorService spmdExecSrv = Executors
                .newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(getClass()
                        .getSimpleName() + " createSpmdController-", LOGGER));
        final Future<SpmdController> spmdFut = spmdExecSrv.submit(new Callable<SpmdController>() {
            @Override
            public SpmdController call() throws SessionDestroyedException,
                    CannotAcquireLabsException {
                return SpmdControllerImpl.create(thisSession, thisSession);
            }
        });
        spmdExecSrv.shutdown();
        return spmdFut;
    }

    @Override
    public synchronized TaskQueue getTaskQueue() throws SessionDestroyedException {
        // Same lazy pattern. closeIOStopExecutors locks this same object, so a queue created here
        // is either seen and shut down there or created only after that check.
        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        if (fTaskQueue == null) {
            final TaskQueueImpl taskQueue = new TaskQueueImpl(this, fCommGroup);
            fTaskQueue = taskQueue;
            fCommGroup.addCommunicationObserver(taskQueue);
        }
        return fTaskQueue;

    }

    @Override
    public synchronized MapReduceAssistant getMapReduceAssistant() throws SessionDestroyedException {
        // Unlike the other assistants, this one is built in initSession. This method only checks
        // that the session is still running.
        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }

        if (!assertionsOff && fMapReduceAssistant == null) {
            throw new AssertionError();
        }
        return fMapReduceAssistant;
    }

    public Map<Instance, Pair<Long, Long>> getCurrentBytesTransferredToInstances() {
        return fCommGroup.getBytesTransferredToInstances();
    }

    public boolean isPoolManagerSession() {
        // True only on the client, and only until shutdown begins.
        return (!fShutdownHandler.hasShutdownBegun() && fIsClient) ;
    }

    public void startSendPathAndClearNotificationToLabs() {
        // Both are null-checked: fEditorListener exists only when the editor is supported, and
        // neither is set before initSession.
        if (fPathNotificationListener != null) {
            fPathNotificationListener.register();
        }
        if (fEditorListener != null) {
            fEditorListener.register();
        }

    }

    public void stopSendPathAndClearNotificationToLabs() {
        if (fPathNotificationListener != null) {
            fPathNotificationListener.unregister();
        }
        if (fEditorListener != null) {
            fEditorListener.unregister();
        }
    }

    //
    // SessionServices
    //
    @Override
    public ExecutorService getListenerExecutor() {
        return fListenerExec;
    }

    @Override
    public ErrorHandler getErrorHandler() {
        return fErrorHandler;
    }

    @Override
    public ResourceManager getResourceManager() {
        return fResourceManager;
    }

    @Override
    public boolean isSessionRunning() {
        // fShutdownHandler may still be null if the session has not been fully initialized.
        return (fShutdownHandler != null) && !fShutdownHandler.hasShutdownBegun();
    }

    @Override
    public boolean hasSessionStarted() throws InterruptedException {
        // A zero timeout makes this a non-blocking check of whether all expected responders have
        // reported.
        return fStartupSucceededCounter.await(0, TimeUnit.NANOSECONDS);
    }

    public boolean supports64BitSerialization() {
        return fAllSupport64Bit;
    }

    @Override
    public SessionWorkerNotifier getSessionWorkerNotifier() {
        return fSessionWorkerNotifier;
    }

    @Override
    public SessionInfo getClientSessionInfo() {
        // On a lab with assertions disabled this returns NULL_SESSION_INFO.
        if (!assertionsOff && !fIsClient) {
            throw new AssertionError("Client session info should only be used on the client");
        }
        return fClientSessionInfo;
    }

    public boolean waitForSessionToStart(final long timeout, final TimeUnit unit)
        throws InterruptedException, TimeoutException {

        // Throws SessionDestroyedException when shutdown has begun or the shutdown handler is not
        // yet created. Otherwise waits up to the timeout for all responders and returns the
        // tracker's answer.
        if (isSessionRunning()) {
            return fStartupSucceededCounter.await(timeout, unit);
        }
        throw new SessionDestroyedException();
    }

    /**
     * Called for remote replies through message dispatch, from the init thread for the client's
     * own reply, and from a MATLAB completion callback for a lab's own reply. It takes no lock.
     * Once every expected responder has been added, hasSessionStarted() is true for every later
     * caller, so more than one caller may reach fOnSessionStartupComplete.run(); that field is a
     * RunCallableOnce.
     */
    private void startupSucceeded(Instance sender, StartupSucceeded message) throws InterruptedException {
        // NB: Unsynchronized.
        fStartupSucceededCounter.addResponder(sender);
        // Logical AND across all responders, including this process. One responder without 64-bit
        // support makes the flag false for good: true, true, false gives false.
        fAllSupport64Bit = fAllSupport64Bit && message.supports64Bit();
        if (hasSessionStarted()) {
            fOnSessionStartupComplete.run();
        }
    }

    /**
     * Initialize some simple state components of the Session, store them on the Session
     * @return a runnable which, when run, completes the second-half (i.e., logic-related bits) of
     *   SessionService initialization.
     */
    private Runnable initSessionServices(SessionServicesFactory serviceFactory) {
        // First create a role mapping - we need this for the error handler
        fRoleMapping = new SessionRoleMapping();
        // Give the error handler *completely uninitalized* fields
        final SessionErrorHandler errorHandler = serviceFactory.buildErrorHandler(fRoleMapping);
        fErrorHandler = errorHandler;

        // A single-thread executor runs the tasks submitted to it one at a time, in submission
        // order.
        fListenerExec = Executors.newSingleThreadExecutor(NamedThreadFactory
                .createDaemonThreadFactory(getClass().getSimpleName() + " fListenerExec-", LOGGER));
        final ReturnMessageDispatcherImpl returnMessageDispatcher = ReturnMessageDispatcherImpl
                .create(fListenerExec, fErrorHandler);
        fReturnMessageRegistry = returnMessageDispatcher;

        fResourceManager = new ResourceManagerImpl();

        // Observers are added in this order: return-message dispatcher, error handler, then a
        // helper that fires a size-change event on every connect and disconnect.
        return new Runnable() {
            @Override
            public void run() {
                // Link the dispatchers with the comm group
                fCommGroup.addCommunicationObserver(returnMessageDispatcher);
                // now add at the same time as the error handler
                fCommGroup.addCommunicationObserver(errorHandler);
                // add a small helper to deal with connect/disconnect
                fCommGroup.addCommunicationObserver(new CommunicationObserver() {
                    @Override
                    public void communicationLost(Instance sender, Throwable t) {
                        notifySessionChangedSize();
                    }

                    @Override
                    public void communicationEstablished(Instance sender) {
                        notifySessionChangedSize();
                    }
                });
            }
        };
    }

    /**
     * Initialize communication group.
     * This is separated out from the initSession method because this can be done
     * before the dispatchers are initialized, and we need to be able to send some
     * exceptions to the client.
     */
    private void initCommunicationGroup(final List<Connection> connectionList,
            Instance currentInstance) {
        try {
            // First, see if we can make the comm group
            final JoinInfo joinInfo = connectionList.get(0).getJoinInfo();
            // check that they match
            checkConnectionGroupConsistency(connectionList);

            LOGGER.info("pmode.Session building communication group with the following joinInfo: "
                + joinInfo);
            LOGGER.info("pmode.Session about to build communication group type: "
                        + joinInfo.getGroupImplementation().getSimpleName());
            // Create the communication group
            // Collect keepAlive period as well as units of time for that period.
            fKeepAlivePeriod = joinInfo.getKeepAlivePeriod();
            fKeepAliveTimeUnit = joinInfo.getKeepAliveTimeUnit();
            // activate the current session information with a real communicationGroup.
            fCommGroup = CommunicationGroup.CommunicationGroupBuilder
                    .buildCommunicationGroup(joinInfo, fErrorHandler,
                                             fReturnMessageRegistry, currentInstance);

        } catch (Exception e) {
            LOGGER.log(DistcompLevel.THREE, "Failed to build DirectCommunicationGroup", e);
            // With assertions enabled a failed build becomes an AssertionError; with them disabled
            // it stops initialization all the same.
            if (!assertionsOff) {
                // If comm group fails, you're dead...
                throw new AssertionError("Failed to build comm group");
            }
            throw new IllegalStateException("Failed to build comm group", e);
        }

        // Can make the roleMapping & roleCommGroup immediately
        fRoleMapping.registerProcess(fRole, currentInstance);
        fRoleCommGroup = new RoleCommunicationGroup(fCommGroup, fRoleMapping);

        // Add the connections to the comm group, and remote instances to the role mapping
        // This must be done *after* role comm group is created
        fCommGroup.addCommunicationObserver(fRoleCommGroup);
        // fRoleCommGroup is already an observer when each connection is added, so it is in place
        // from the first connection on. Each remote instance is also registered with it.
        for (Connection c : connectionList) {
            fCommGroup.addConnection(c);
            fRoleCommGroup.registerConnection(c.getRemoteInstance());
        }
    }

    /** @return true iff assertions are enabled */
    private static boolean areAssertionsEnabled() {
        boolean assertOn = false;
        if (!assertionsOff) {
            assertOn = true;
            if (assertOn == false) {
                // Programming error, bug in this class --
                // should never be false if assertions were enabled.
                throw new AssertionError();
            }
        }
        return assertOn;
    }

    /**
     * Checks that all connections use the same group implementation. If not, and assertions
     * are enabled, throws an AssertionError.
     * @param connectionList
     */
    private void checkConnectionGroupConsistency(List<Connection> connectionList) {
        // The check runs only when assertions are enabled. With them disabled, connections with
        // differing group implementations are not detected and the first connection's join info is
        // used.
        if (areAssertionsEnabled()) {
            final Set<Class<?>> groupTypes = new HashSet<>();
            for (Connection c : connectionList) {
                groupTypes.add(c.getJoinInfo().getGroupImplementation());
            }
            // Exactly one distinct implementation class must appear. The list is known to be
            // non-empty here because get(0) already succeeded.
            if (!assertionsOff && (groupTypes.size() != 1)) {
                // programming error, if this happens
                throw new AssertionError("Found multiple communication group classes: " + groupTypes);
            }
        }
    }

    /**
     * Initialize the Session, store the initialized state on the Session
     */
    private void initSession(Instance currentInstance, SessionServicesFactory servicesFactory)
        throws InterruptedException, TimeoutSettingDispatcherException {

        LOGGER.log(DistcompLevel.THREE, "Initializing session.");

        final Session session = this;
        final ClosableSessionConnections closePipes = new ClosableSessionConnections() {
            @Override
            public void run(final SessionShutdownEvent p) {
                closeIOStopExecutors(p);
            }
        };

        // LabInstances must complete initialization before referencing a Client
        // LabInstances can have a Client null until then
        // We capture that reference in the dispatcher thread, so we have to initialise it to null.
        fClient = null;
        // Also SpmdExecutor
        fSpmdExec = null;
        final DispatcherImpl dispatcherImpl = DispatcherImpl.create(fRoleMapping);
        fDispatcher = dispatcherImpl;
        final List<Dispatcher<? extends Message>> dispatchers =
            new ArrayList<>();
        // First few are required by the rest of the system
        dispatchers.add(fReturnMessageRegistry.getDispatcher());
        dispatchers.add(new DispatchableMessageDispatcherImpl());
        // mapreduce part of the dispatcher
        final MapReduceAssistantImpl mapper = new MapReduceAssistantImpl(this, fCommGroup);
        fMapReduceAssistant = mapper;
        // Client and lab build different shutdown handlers and executors. Only the lab creates
        // fClient, fSpmdExec, fFutureWaiter and the task and clear-notification dispatchers. Only
        // the client gets a parfor factory and a shutdown invoker.
        if (fIsClient) {
            final List<Instance> connectedInstanceList = fCommGroup.getConnectedInstances();
            // client side:
            fShutdownHandler = new ClientShutdownHandlerImpl(session, fCommGroup, closePipes,
                    connectedInstanceList);
            fMExec = new ClientMExecutorImpl();
            fParforFactory = servicesFactory.getParforControllerFactory();
            fClientShutdownInvoker = ClientShutdownInvoker.buildClientShutdownInvoker(fShutdownHandler,
                                                                                    fClientSessionInfo);
            // The shutdown invoker is registered as a session listener, so it receives the same
            // events as external listeners. shutdown() relies on it.
            addSessionListener(fClientShutdownInvoker);
            dispatchers.add(mapper.getDispatcher());
        } else {
            final LabShutdownHandlerImpl shandler = LabShutdownHandlerImpl.create(fErrorHandler,
                                                                                fCommGroup,
                                                                                closePipes);
            // The lab shutdown handler also handles incoming messages, so it is added as a
            // dispatcher too.
            dispatchers.add(shandler);
            fShutdownHandler = shandler;

            // Only labs create a FutureWaiter. On the client fFutureWaiter stays null, so
            // getFutureWaiter() fails its assertion there, or returns null with assertions
            // disabled.
            fFutureWaiter = new FutureWaiter(2);
            fMExec = new LabMExecutorImpl(fCommGroup);

            // lab side - must construct before we make client instance
            fClient = ClientImpl.create(fRole, fRoleCommGroup);

            fSpmdExec = new SpmdExecutorImpl(fCommGroup, fFutureWaiter);
            dispatchers.add(fSpmdExec);

            // task dispatcher on the lab side
            dispatchers.add(new TaskDispatcherImpl(session, fCommGroup));
            dispatchers.add(new ClearNotificationDispatcher());
        }
        // Always expose a sessionWorkerNotifier
        fSessionWorkerNotifier = new SessionWorkerNotifier() {
            @Override
            public void notifyAcquiredWorkers(final int numAcquired) {
                handleAcquiredWorkers(numAcquired);

            }

            @Override
            public void notifyReleasedWorkers(final int numReleased) {
                handleReleasedWorkers(numReleased);
            }
        };
        fStartupSucceededCounter = new ResponseTracker<>();
        dispatchers.add(fMExec);
        fKeepAlive = servicesFactory.buildKeepAlive(fCommGroup, fKeepAlivePeriod, fKeepAliveTimeUnit);
        dispatchers.add(fKeepAlive.getDispatcher());

        fTransfer = new Transfer(session);
        // The transfer manager is added to dispatcherImpl directly, so it is registered before
        // every dispatcher in the list, which are only added in the loop below.
        dispatcherImpl.addDispatcher(fTransfer.getTransferManager());

        // Dispatchers for the startup-succeeded message coming from the other side.
        if (fIsClient) {
            dispatchers.add(new Dispatcher<LabStartupSucceeded>() {
                @Override
                public Class<LabStartupSucceeded> getRootMessageClass() {
                    return LabStartupSucceeded.class;
                }

                @Override
                public void dispatch(final LabStartupSucceeded message, final Instance sender) {
                    try {
                        startupSucceeded(sender, message);
                    } catch (InterruptedException e) {
                        LOGGER.log(Level.SEVERE, "Startup failed.", e);
                    }
                }
            });
        } else {
            dispatchers.add(new Dispatcher<ClientStartupSucceeded>() {

                @Override
                public Class<ClientStartupSucceeded> getRootMessageClass() {
                    return ClientStartupSucceeded.class;
                }

                @Override
                public void dispatch(final ClientStartupSucceeded message, final Instance sender) {
                    try {
                        LOGGER.fine("Session got startup succeeded:" + message);
                        startupSucceeded(sender, message);
                    } catch (InterruptedException e) {
                        LOGGER.log(Level.SEVERE, "Startup failed.", e);
                    }
                }
            });
        }

        // Dispatchers are registered in list order: return-message registry, DispatchableMessage
        // handler, role-specific ones, the M executor, keep-alive, then the startup-succeeded
        // handler.
        for (Dispatcher<? extends Message> d: dispatchers) {
            dispatcherImpl.addDispatcher(d);
        }

        fPathNotificationListener = new PathNotificationListener(fCommGroup);
        // Created only when the editor is supported; every use null-checks it.
        if (EditorListener.editorSupported()) {
          fEditorListener = new EditorListener();
        }

        // actually hook up the input push parser
        fDispatcherExec = Executors.newSingleThreadExecutor(NamedThreadFactory
                .createDaemonThreadFactory(getClass().getSimpleName() + "fDispatcherExec-", LOGGER));
        try {
            // Waits up to 60000 ms (60 s) for the comm group to accept the dispatcher. A timeout
            // becomes TimeoutSettingDispatcherException; runtime failures and interruption are
            // logged and rethrown unchanged.
            if (!fCommGroup.setDispatcher(fDispatcher, fDispatcherExec).await(60000L, TimeUnit.MILLISECONDS)) {
                LOGGER.severe("Timed out setting dispatcher.");
                throw new TimeoutSettingDispatcherException();
            }
        } catch (RuntimeException | InterruptedException ex) {
            LOGGER.log(DistcompLevel.THREE, "Failed to set dispatcher for comm group", ex);
            throw ex;
        }
        // Now that we've started listening to the input stream, it is possible for error handlers
        // to be invoked before fShutdownHandler is set. Now it is set, activate the error handler
        fErrorHandler.activate(fShutdownHandler);

        // Runs once every expected responder has reported startup. It must be assigned before the
        // startupSucceeded calls below can complete the count.
        fOnSessionStartupComplete = new RunCallableOnce<>(new Runnable() {
            @Override
            public void run() {
                LOGGER.finer("fOnSessionStartupComplete() starting.");
                // Start the keep alive messaging sub system and mark the fact that the session has now started up for purposes of
                // the shutdown handler.
                fKeepAlive.start();
                fShutdownHandler.sessionStartupComplete();
                LOGGER.finer("fOnSessionStartupComplete() done.");
            }
        });

        if (fIsClient) {
            final List<Instance> extendedConnectedInstanceList =
                new ArrayList<>(fCommGroup.getConnectedInstances());
            extendedConnectedInstanceList.add(currentInstance);
            // On the client the expected set is every connected lab plus the client itself, so 4
            // connected labs give 5 responders. It is set before the message goes out so that no
            // reply arrives before the tracker knows whom to expect.
            fStartupSucceededCounter.setExpectedResponders(extendedConnectedInstanceList);
            final ClientStartupSucceeded outMessageC = new ClientStartupSucceeded();
            fCommGroup.sendTo(fCommGroup.getConnectedInstances(), outMessageC);
            // The client counts its own startup directly instead of sending the message to itself.
            startupSucceeded(currentInstance, outMessageC);
        } else {
            // Expect a startup message from the client as well as from this lab itself.
            final List<Instance> extendedConnectedInstanceList =
                new ArrayList<>(fRoleMapping.roleToInstance(Collections.singletonList(ProcessInstance.getClientInstance())));
            extendedConnectedInstanceList.add(currentInstance);
            // On a lab the expected set is the instance mapped to the client role plus the lab
            // itself. A lab therefore counts as started only after ClientStartupSucceeded has
            // arrived and its own LabStartupSucceeded has been counted.
            fStartupSucceededCounter.setExpectedResponders(extendedConnectedInstanceList);

            // The lab reports its own startup only from the completion callback of evaluating ";".
            // It does so only if shutdown has not begun by then; otherwise the lab never counts
            // itself and hasSessionStarted() stays false.
            MatlabRefStore.getMatlabRef().eval(";", new CompletionObserver() {
                @Override
                public void completed(int arg0, Object arg1) {
                    if (isSessionRunning()) {
                        final LabStartupSucceeded outMessageS = new LabStartupSucceeded();
                        fRoleCommGroup.sendTo(ProcessInstance.getClientInstance(), outMessageS);
                        try {
                            startupSucceeded(currentInstance, outMessageS);
                        } catch (InterruptedException e) {
                            LOGGER.log(Level.SEVERE, "Startup failed.", e);
                        }
                    }
                }
            });
        }
        LOGGER.log(DistcompLevel.THREE, "Initialization complete.");
    }

    /**
     * Shutdown the IO, stop the executors and notify the session listeners that the
     * session has closed.
     */
    private void closeIOStopExecutors(final SessionShutdownEvent shutProps) {

        LOGGER.log(DistcompLevel.THREE,
                   "In closeIOStopExecutors with event data: " + shutProps.getShutdownState());

        // Each shutdown step has its own try, so a failure in one step is logged and the remaining
        // steps still run. Keep-alive is stopped first.
        try {
            fKeepAlive.shutdownNow();
        } catch (RuntimeException rex) {
            LOGGER.log(DistcompLevel.THREE,
                       "Problem shutting down KeepAlive ",rex);
        }

        // Unregister the path notification listener, so that we don't try to
        // send messages any more (the comm group is about to close).
        try {
            LOGGER.log(DistcompLevel.THREE,
                       "Unregister PathNotificationListener.");
            fPathNotificationListener.unregister();
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO,
                       "Caught a Throwable when unregistering fPathNotificationListener.", t);
        }

        try {
            LOGGER.log(DistcompLevel.THREE,
                       "Unregister EditorListener.");
            if (fEditorListener != null) {
                fEditorListener.unregister();
            }
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO,
                       "Caught a Throwable when unregistering fEditorListener.", t);
        }

        // Stop incoming messages.
        //
        try {
            if (fListenerExec != null) {
                LOGGER.log(DistcompLevel.FIVE, "Stopping fListenerExec.");
                // shutdown(), not shutdownNow(): tasks already queued may still run, but nothing
                // new is accepted.
                fListenerExec.shutdown();
            }
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when stopping fInputExec.", t);
        }
        try {
            if (fDispatcherExec != null) {
                LOGGER.log(DistcompLevel.FIVE, "Stopping fDispatcherExec.");
                fDispatcherExec.shutdown();
            }
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when stopping fDispatcherExec.", t);
        }

        // Disallow any output.
        //
        try {
            LOGGER.log(DistcompLevel.FIVE, "Closing fCommGroup.");
            fCommGroup.closeStreams();
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing fCommGroup.", t);
        }
        try {
            LOGGER.log(DistcompLevel.FIVE, "Closing fMExec.");
            fMExec.destroy();
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing M executor.", t);
        }
        try {
            if (fFutureWaiter != null) {
                LOGGER.log(DistcompLevel.FIVE, "Closing fFutureWaiter.");
                fFutureWaiter.destroy();
            }
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing FutureWaiter.", t);
        }
        try {
            if (fSpmdExec != null) {
                LOGGER.log(DistcompLevel.FIVE, "Closing fSpmdExec.");
                fSpmdExec.destroy();
            }
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing SPMD executor.", t);
        }
        try {
            // Pairs with the synchronized getTaskQueue(), so this read sees a queue created on
            // another thread.
            synchronized (this) {
                if (fTaskQueue != null) {
                    LOGGER.log(DistcompLevel.FIVE, "Closing fTaskQueue.");
                    fTaskQueue.shutdown();
                }
            }
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing Task Queue.", t);
        }
        try {
            LOGGER.log(DistcompLevel.FIVE, "Closing fTransfer.");
            fTransfer.destroy();
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing transfer object.", t);
        }
        try {
            LOGGER.log(DistcompLevel.FIVE, "Closing fReturnMessageRegistry.");
            fReturnMessageRegistry.destroy();
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO,
                       "Caught a Throwable when closing ReturnMessageRegistry object.", t);
        }

        try {
            LOGGER.log(DistcompLevel.FIVE, "Firing SessionEndedEvent listeners.");
            // Listeners are notified last, after IO and executors are closed. When the info is
            // NULL_SESSION_INFO, as on labs, this returns at once.
            notifySessionClosed(shutProps);
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when Firing SessionEndedEvent listeners.", t);
        }

        LOGGER.log(DistcompLevel.THREE, "Closed IO, Executors and MExecutor.");
    }

    /**
     * Every check here is an assertion, so with assertions disabled this method does nothing. On
     * the client only the non-null handler is checked.
     */
    public void assertStartupWasSuccessful() throws InterruptedException {
        if (!assertionsOff && fShutdownHandler == null) {
            throw new AssertionError();
        }
        // On the lab side, the shutdown handler must already have been told
        // that the session startup is complete.
        if (fShutdownHandler instanceof LabShutdownHandlerImpl) {
            final LabShutdownHandlerImpl handler = (LabShutdownHandlerImpl) fShutdownHandler;
            if (!assertionsOff && !handler.sessionStartupIsComplete()) {
                throw new AssertionError();
            }
        }
    }

    @Override
    public Future<Boolean> shutdown() {
        // Only the client branch of initSession assigns fClientShutdownInvoker.
        return fClientShutdownInvoker.shutDownNow();
    }

    @Override
    public void setShutdownIdleTimeout(long timeout) {
        // No-op without client session info. Otherwise the new info replaces the old before
        // listeners are told.
        if (fClientSessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            return;
        }
        fClientSessionInfo = SessionInfo.timeoutChanged(fClientSessionInfo, timeout);
        final SessionEvent e = new SessionEvent(fClientSessionInfo);
        notifySessionListeners(new SessionEventDispatcher() {
            @Override
            public void dispatch(final SessionListener listener) {
                listener.sessionChangedIdleTimeout(e);
            }
        });
    }

    @Override
    public void setRestartOnClusterChange(boolean restartOnClusterChange) {
        if (fClientSessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            return;
        }
        fClientSessionInfo = SessionInfo.restartOnClusterChanged(fClientSessionInfo,
                                                                 restartOnClusterChange);
        final SessionEvent e = new SessionEvent(fClientSessionInfo);
        notifySessionListeners(new SessionEventDispatcher() {
            @Override
            public void dispatch(final SessionListener listener) {
                listener.sessionChangedRestartOnClusterChange(e);
            }
        });
    }

    @Override
    public void extendShutDownTimeout() {
        if (fClientSessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            return;
        }
        // Resetting the idle time is reported to listeners as sessionIdle, not as a separate
        // event.
        fClientSessionInfo = SessionInfo.resetIdleAtTime(fClientSessionInfo);
        final SessionEvent e = new SessionEvent(fClientSessionInfo);
        notifySessionListeners(new SessionEventDispatcher() {
            @Override
            public void dispatch(final SessionListener listener) {
                listener.sessionIdle(e);
            }
        });
    }

    /**
     * Private inner classes.
     */
    private static class PathNotificationListener implements PathNotificationGateway.Listener {
        private boolean fRegistered = false;
        private final OutputGroup fOutputGroup;

        PathNotificationListener(OutputGroup outputGroup) {
            fOutputGroup = outputGroup;
        }

        synchronized void register() {
            // register and unregister are synchronized and idempotent, so repeated calls from
            // start, stop and shutdown add or remove the listener at most once.
            if (!fRegistered) {
                PathNotificationGateway.addListener(this);
                fRegistered = true;
            }
        }

        synchronized void unregister() {
            if (fRegistered) {
                PathNotificationGateway.removeListener(this);
                fRegistered = false;
            }
        }

        @Override
        public void addpath(String[] pathToFixInWords, String addpathArgInWords) {
            sendCommand(new PathNotificationCommand(
                                PathNotificationCommand.PathNotificationType.ADDPATH,
                                pathToFixInWords, addpathArgInWords));
        }

        @Override
        public void rmpath(String[] pathToFixInWords) {
            sendCommand(new PathNotificationCommand(
                                PathNotificationCommand.PathNotificationType.RMPATH,
                                pathToFixInWords));
        }

        @Override
        public void cd(String cdArgInWords) {
            sendCommand(new PathNotificationCommand(
                                PathNotificationCommand.PathNotificationType.CD,
                                cdArgInWords));
        }

        @Override
        public void clear(String[] pathToFixInWords) {
            sendCommand(new ClearNotificationCommand(pathToFixInWords));
        }

        private void sendCommand(Message pCmd) {
            // Each notification goes to every instance connected at the moment of the call.
            fOutputGroup.sendTo(fOutputGroup.getConnectedInstances(), pCmd);
        }
    }

    // Inner class representing a dispatcher of DispatchableMessages
    private class DispatchableMessageDispatcherImpl implements Dispatcher<DispatchableMessage> {

        @Override
        public Class<DispatchableMessage> getRootMessageClass() {
            return DispatchableMessage.class;
        }

        @Override
        public void dispatch(DispatchableMessage message, Instance sender) {
            // The message acts on itself, given the comm group, its sender and this session.
            message.dispatch(fCommGroup, sender, Session.this);
        }
    }
}
