/*
 * Builds and runs one parallel session object, either on the client or on a lab, and tears it down
 * again. A create factory calls initCommon, which builds the error handler, listener executor,
 * return-message registry and resource manager. It then builds the communication group from the
 * first connection's join info and attaches the deferred observers. Last, initSession builds the
 * role-specific shutdown handler, executors and dispatcher tree, installs the dispatcher and
 * exchanges startup-succeeded messages until every expected instance has reported. On the client,
 * fClientSessionInfo is replaced on each change and broadcast to SessionListeners, and shutdown
 * runs closeIOStopExecutors, which closes every resource in its own try block.
 */
package com.mathworks.toolbox.distcomp.pmode;

import static com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER;
import static java.util.concurrent.TimeUnit.NANOSECONDS;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.io.ResponseTracker;
import com.mathworks.toolbox.distcomp.pmode.matlabpool.attachedfiles.EditorListener;
import com.mathworks.toolbox.distcomp.pmode.parfor.ParforController;
import com.mathworks.toolbox.distcomp.pmode.parfor.ParforControllerImpl;
import com.mathworks.toolbox.distcomp.pmode.parfor.ParforExecutorImpl;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AcceptorOrConnector;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

/**
 * Concrete implementation of the {@link SessionService} interface.
 */
class Session implements SessionService, LanguageControllerProvider {

    /**
     * Turns path, cd, clear and rehash notifications from PathNotificationGateway into commands
     * sent to the output group. The fRegistered flag, read and written only inside the
     * synchronized methods, keeps the gateway registration and the flag in step.
     */
    private static class PathNotificationListener implements PathNotificationGateway.Listener {

        private boolean fRegistered = false;
        private final OutputGroup fOutputGroup;

        PathNotificationListener(OutputGroup outputGroup) {
            fOutputGroup = outputGroup;
        }

        /**
         * A second call while already registered does nothing, so the gateway never holds this
         * listener twice.
         */
        synchronized void register() {
            if (!fRegistered) {
                PathNotificationGateway.addListener(this);
                fRegistered = true;
            }
        }

        /**
         * Does nothing when not registered, so closeIOStopExecutors can call it even if register
         * was never called.
         */
        synchronized void unregister() {
            if (fRegistered) {
                PathNotificationGateway.removeListener(this);
                fRegistered = false;
            }
        }
        
        @Override
        public void addpath(byte[] path) {
            // The path bytes go into the command unchanged; the same pattern serves RMPATH and CD
            // below.
            sendCommand(new PathNotificationCommand(PathNotificationCommand.PathNotificationType.ADDPATH, path));
        }

        @Override
        public void rmpath(byte[] path) {
            sendCommand(new PathNotificationCommand(PathNotificationCommand.PathNotificationType.RMPATH, path));
        }

        @Override
        public void cd(byte[] path) {
            sendCommand(new PathNotificationCommand(PathNotificationCommand.PathNotificationType.CD, path));
        }

        @Override
        public void clear(byte[] id) {
            sendCommand(new ClearNotificationCommand(id));
        }

        @Override
        public void rehash() {
            sendCommand(new RehashNotificationCommand());
        }

        /**
         * Targets the instances connected when the notification fires, so an instance that
         * connects later gets only the notifications that follow.
         */
        private void sendCommand(Message message) {
            fOutputGroup.sendTo(fOutputGroup.getConnectedInstances(), message);
        }
    }

    /**
     * A new random value for each Session object, written into log lines and returned by
     * getSessionUUID.
     */
    private final UUID fSessionUUID = UUID.randomUUID();
    /**
     * Whether this Session runs on the client rather than on a lab.
     */
    private final boolean fIsClient;
    /**
     * On Client:  set at construction.
     * On Labs:  set true once SPMD has been initialized.
     */
    private boolean fSpmdInitialized;

    /**
     * Lab role with its index or the client role, fixed by the constructor and registered against
     * the local instance in initCommunicationGroup.
     */
    private final ProcessInstance fRole;
    /**
     * Single-thread daemon executor handed to the return-message dispatcher; closeIOStopExecutors
     * calls shutdown on it.
     */
    private ExecutorService fListenerExec;
    /**
     * The same object as the return-message dispatcher built in initSessionServices, seen through
     * its registry interface.
     */
    private ObservableMessageRegistry fReturnMessageRegistry;
    private SessionErrorHandler fErrorHandler;
    private ResourceManager fResourceManager;
    private CommunicationGroup fCommGroup;
    private RoleCommunicationGroup fRoleCommGroup;
    private SessionRoleMapping fRoleMapping;
    private List<AcceptorOrConnector> fAcceptorOrConnectors;
    private Dispatcher<Message> fDispatcher;
    private FutureWaiter fFutureWaiter;
    private MExecutor fMExec;
    private SpmdExecutor fSpmdExec;
    private ParforController.Factory fParforFactory;
    private SessionWorkerNotifier fSessionWorkerNotifier;
    private TaskQueue fTaskQueue;
    /**
     * Records which expected instances have reported startup; initSession creates it and sets its
     * expected responders.
     */
    private ResponseTracker<Instance> fStartupSucceededCounter;
    /**
     * Logical AND of supports64Bit over every startup message recorded; it starts true, so one
     * false report keeps it false. For reports true, false and true the result is false.
     */
    private boolean fAllSupport64Bit = true;
    /**
     * startupSucceeded calls run() on this for every message that arrives once the tracker reports
     * completion, so the keep-alive start and the startup-complete call are wrapped in
     * RunCallableOnce.
     */
    private RunCallableOnce<?> fOnSessionStartupComplete;
    private RemoteCompositeAssistant fRemoteCompositeAssistant;
    private CompositeKeysMap fCompositeKeysToClearMap;
    private FileDependenciesAssistant fFileDependenciesAssistant;

    private Transfer fTransfer;
    private Client fClient;
    /**
     * Maintains a dependent relationship between the Session and the Labs that
     * it creates. Otherwise it is possible that the Labs could be GCd before
     * the Session. Users should call {@link #getLabs} instead of directly
     * accessing this variable.
     */
    private Labs fLabs = null;
    /**
     * ClientShutdownHandlerImpl or LabShutdownHandlerImpl, chosen in initSession; until then it is
     * null, which isSessionRunning reports as not running.
     */
    private ShutdownHandler fShutdownHandler;
    /**
     * The keep-alive period and unit are copied from the join info in initCommunicationGroup and
     * used to build fKeepAlive in initSession.
     */
    private KeepAlive fKeepAlive;
    private long fKeepAlivePeriod;
    private TimeUnit fKeepAliveTimeUnit;
    private PathNotificationListener fPathNotificationListener;
    /**
     * Copy-on-write lets listeners be added or removed while notifySessionListeners iterates; each
     * notification walks the list as it stood when iteration began.
     */
    private final List<SessionListener> fSessionListeners = new CopyOnWriteArrayList<>();
    private EditorListener fEditorListener;
    /** 
     * On a Client the fClientSessionInfo is supplied at Session construction.
     * On a Lab it stays NULL_SESSION_INFO.
     */
    private SessionInfo fClientSessionInfo = SessionInfo.NULL_SESSION_INFO;
    /**
     * Built only in the client branch of initSession, where it is also added as a session
     * listener.
     */
    private ClientShutdownInvoker fClientShutdownInvoker;
    /** Wrapper used to track session performance profile parameters. */
    private final ProfilingListenerWrapper fSessionProfileWrapper = new ProfilingListenerWrapper();

    /**
     * The wrapper fans profiling events out to its listeners; the resource manager, dispatcher,
     * connections and executors all hold this one wrapper, so a listener added later still
     * receives later events from all of them.
     */
    public void addProfilingListener(SessionProfilingListener listener) {
        fSessionProfileWrapper.addSessionProfileListener(listener);
    }

    public void removeProfilingListener(SessionProfilingListener listener) {
        fSessionProfileWrapper.removeSessionProfileListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public SessionProfilingListener getProfilingListener() {
        return fSessionProfileWrapper;
    }

    /**
     * Handles the (de)serialization state change and notifies profile listener.
     * 
     * @param isSerializing  if true, indicates serialization, otherwise deserialization.
     * @param isStarted      if true, indicates beginning of operation, otherwise end.
     * @param elapsedTime    time elapsed between beginning and end of operation,
     *                        only meaningful when 'isStarted' is false.
     * @param arrayLoad      array count being (de)serialized
     */
    public void notifySerializationStatus(boolean isSerializing, boolean isStarted,
            long elapsedTime, long arrayLoad) {
        // Picks one of four event types from the two flags; for example isSerializing false and
        // isStarted true gives DESERIALIZATION_STARTED.
        final SessionProfilingListener.MatlabEventType eventType;
        if (isSerializing) {
            eventType = (isStarted ? SessionProfilingListener.MatlabEventType.SERIALIZATION_STARTED
                    : SessionProfilingListener.MatlabEventType.SERIALIZATION_COMPLETED);
        } else {
            eventType = (isStarted ? SessionProfilingListener.MatlabEventType.DESERIALIZATION_STARTED
                    : SessionProfilingListener.MatlabEventType.DESERIALIZATION_COMPLETED);
        }
        // The array count travels as a decimal string, and elapsedTime is passed through even for
        // start events.
        fSessionProfileWrapper.matlabEvent(eventType, elapsedTime, Long.toString(arrayLoad));
    }

    /**
     * Static factory to create an instance of Session set within a lab
     * environment. Construction is required this way to avoid leaking the
     * Session before it is fully constructed.
     * 
     * The Session constructed here uses a specific {@code labIndex}
     * 
     * @param servicesFactory
     * @param connections
     * @param acceptorOrConnectors
     * @param labIndex
     * @param localInstance
     * @return a concrete implementation of the {@code SessionService} interface
     * @throws InterruptedException
     * @throws SessionStartupFailedException 
     */
    static Session create(
        SessionServicesFactory servicesFactory,
        List<Connection> connections,
        List<AcceptorOrConnector> acceptorOrConnectors,
        int labIndex,
        Instance localInstance)
            throws
                InterruptedException,
                SessionStartupFailedException {

        // Lab factory: fRole is the lab with this index, and the client session info stays
        // NULL_SESSION_INFO.
        return initCommon(
            new Session(labIndex),
            servicesFactory,
            connections,
            acceptorOrConnectors,
            localInstance);
    }

    /**
     * Second Static factory to create an instance of Session within a client
     * process. Construction is required this way to avoid leaking the Session
     * before it is fully constructed. 
     *
     * The Session constructed here uses a specific {@code sessionInfo} supplied
     * here and a client role.
     *
     * @param servicesFactory
     * @param labs
     * @param acceptorOrConnectors
     * @param localInstance
     * @param spmdInitialized sets whether the spmd and labs functionality is set up.
     * 
     * @return
     * @throws InterruptedException
     * @throws SessionStartupFailedException 
     */
    static Session create(
        SessionServicesFactory servicesFactory,
        List<Connection> labs,
        List<AcceptorOrConnector> acceptorOrConnectors,
        Instance localInstance,
        boolean spmdInitialized,
        SessionInfo sessionInfo)
            throws
                InterruptedException,
                SessionStartupFailedException {
        // Client factory: fRole is the client instance and sessionInfo becomes the starting client
        // session info.
        return initCommon(
            new Session(spmdInitialized, sessionInfo),
            servicesFactory,
            labs,
            acceptorOrConnectors,
            localInstance);
    }
    
    /**
     * The order of steps matters. The comm group builder needs the error handler and return
     * registry from initSessionServices, the observers can be attached only once fCommGroup
     * exists, and initSession needs the comm group, role mapping and connections.
     */
    private static Session initCommon(
        Session session,
        SessionServicesFactory servicesFactory,
        List<Connection> labs,
        List<AcceptorOrConnector> acceptorOrConnectors,
        Instance localInstance)
            throws
                InterruptedException,
                SessionStartupFailedException {

        // Builds the services now and returns the work that must wait for the communication group.
        final Runnable onBuildSessionServicesComplete =
            session.initSessionServices(servicesFactory);
        // Assigns fCommGroup, fRoleCommGroup and fAcceptorOrConnectors and registers each
        // connection.
        session.initCommunicationGroup(labs, acceptorOrConnectors, localInstance);
        // Safe only after the previous line, because the runnable dereferences fCommGroup.
        onBuildSessionServicesComplete.run();
        // Ends by sending or awaiting startup messages, so the returned session may not have
        // started yet; waitForSessionToStart blocks until it has.
        session.initSession(localInstance, servicesFactory);
        return session;
    }

    /**
     * Private constructor since we only want to construct Session instances
     * through the static factory method {@code create}.
     *
     * @param labIndex
     */
    private Session(final int labIndex) {
        // Leaving fClientSessionInfo at NULL_SESSION_INFO makes every client-info notification
        // method return early on labs.
        fIsClient = false;
        fSpmdInitialized = false;
        fRole = ProcessInstance.getLabInstance(labIndex);
        
    }

    /**
     * Private constructor since we only want to construct Session instances
     * through the static factory method {@code create}.
     *
     * @param spmdInitialized
     * @param sessionInfo
     */
    private Session(boolean spmdInitialized, SessionInfo sessionInfo) {
        fIsClient = true;
        // A client can be created with SPMD already enabled; otherwise initializeSpmd enables it
        // later.
        fSpmdInitialized = spmdInitialized;
        fRole = ProcessInstance.getClientInstance();
        fClientSessionInfo = sessionInfo;
        LOGGER.info("New Session object constructed with UUID: " + fSessionUUID);
    }

    /**
     * Asks the client session object to shut down and waits for the
     * destruction of the session whether successful or not.
     *
     * @return true if successfully destroyed the session object, false otherwise.
     */
    public boolean destroyClientSession() {
        // Blocks on the shutdown future with no timeout.
        LOGGER.log(DistcompLevel.THREE, "Destroying the client session object with UUID: " + fSessionUUID);
        Future<Boolean> shutdownFuture = shutdown();
        // A null future counts as a failed destruction.
        if (shutdownFuture == null) {
            LOGGER.log(DistcompLevel.FOUR, "Session.destroyClientSession: shutDownFuture was null.");
            return false;
        }
        boolean done = false;
        try {
            // An interrupt or a failed shutdown is logged and reported as false.
            done = shutdownFuture.get();
        } catch (InterruptedException | ExecutionException ex) {
            LOGGER.log(DistcompLevel.THREE,
                       "Exception while shutting down of the client session object.",
                       ex);
        }
        return done;
    }

    @Override
    public Client getClient() {
        return fClient;
    }

    @Override
    public synchronized Labs getLabs() {
        // Lazy and synchronized, so exactly one LabsImpl is created and added as a comm group
        // observer, however many threads call this.
        if (fLabs == null) {
            LabsImpl labs = LabsImpl.create(this);
            fCommGroup.addCommunicationObserver(labs);
            fLabs = labs;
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

    public ProcessInstance getRole() {
        return fRole;
    }

    @Override
    public Transfer getTransfer() {
        return fTransfer;
    }

    @Override
    public int getPoolSize() {
        // Counts process instances the role group currently sees as connected, so the value moves
        // as connections are established or lost.
        return fRoleCommGroup.getConnectedProcessInstances().size();
    }

    public void releaseCurrentParforController() {
        // A null holder means no parfor controller currently holds the resource, so there is
        // nothing to release.
        final Object holder = fResourceManager.getCurrentHolder();
        if (holder == null) {
            return;
        }

        // With assertions off, a holder of any other type fails at the cast below with
        // ClassCastException.
        assert holder instanceof ParforControllerImpl;
        ParforControllerImpl pci = (ParforControllerImpl) holder;
        pci.relinquishParforControl();
    }

    public Dispatcher<? extends Message> getDispatcher() {
        return fDispatcher;
    }

    /**
     * Synchronized lazy creation, so concurrent callers share one assistant.
     */
    private synchronized FileDependenciesAssistant getFileDependenciesAssistantImpl() {
        if (fFileDependenciesAssistant == null) {
            fFileDependenciesAssistant = new FileDependenciesAssistantImpl(this);
        }
        return fFileDependenciesAssistant;
    }

    @Override
    public FileDependenciesAssistant getFileDependenciesAssistant() throws SessionDestroyedException {
        // Refuses once shutdown has begun or before initSession has set a shutdown handler.
        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        // A FileDependenciesAssistant should not be constructed unless the
        // Session has an active CommunicationGroup.
        assert(fRoleCommGroup != null) : "Unable to make FileDependenciesAssistant if there is no CommunicationGroup Available";
        return getFileDependenciesAssistantImpl();
    }
    
    @Override
    public boolean addSessionListener(final SessionListener listener) {
        // CopyOnWriteArrayList.add always appends, so adding the same listener twice makes it
        // receive every event twice; remove drops only the first occurrence.
        return fSessionListeners.add(listener);
    }

    @Override
    public boolean removeSessionListener(final SessionListener listener) {
        return fSessionListeners.remove(listener);
    }

    /**
     * Calls listeners in registration order on the caller's thread; catching Throwable means one
     * failing listener does not stop the others.
     */
    private void notifySessionListeners(final SessionEventDispatcher dispatcher) {
        for(SessionListener listener : fSessionListeners) {
            try {
                dispatcher.dispatch(listener);
            } catch(Throwable t) {
                LOGGER.log(DistcompLevel.ZERO, "Listener threw exception.", t);
            }
        }
    }

    private void notifySessionClosed(final SessionShutdownEvent shutDownEvent) {
        // Labs hold NULL_SESSION_INFO, so they never fire session-ended events.
        if (fClientSessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            return;
        }
        // A shutdown state other than NORMAL or ERROR leaves the info unchanged and notifies
        // nobody.
        switch (shutDownEvent.getShutdownState()) {
            case NORMAL:
                // The new info is stored before the event is built, so listeners and
                // getClientSessionInfo see the same closed state.
                fClientSessionInfo = SessionInfo.close(fClientSessionInfo);
                final SessionEndedEvent closedEvent =
                    new SessionEndedEvent(fClientSessionInfo, this);
                notifySessionListeners(new SessionEventDispatcher() {
                    @Override
                    public void dispatch(final SessionListener listener) {
                        listener.sessionClosed(closedEvent);
                    }
                });
                break;
            case ERROR:
                // The stored info records the error's localized message text.
                fClientSessionInfo = 
                    SessionInfo.closeDueToError(fClientSessionInfo,
                                                shutDownEvent.getErrorMsg().getLocalizedMessage());
                final SessionEndedEvent erroredEvent =
                    new SessionEndedEvent(fClientSessionInfo, this);
                notifySessionListeners(new SessionEventDispatcher() {
                    @Override
                    public void dispatch(final SessionListener listener) {
                        listener.sessionErrored(erroredEvent);
                    }
                });
                break;
        }
    }

    /**
     * Runs from the comm group observer on every established or lost connection; the CLOSED check
     * keeps connections lost after the session closed from firing size events.
     */
    private void notifySessionChangedSize() {
        if (fClientSessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            return;
        }
        if (fClientSessionInfo.getState().equals(SessionInfo.SessionState.CLOSED)) {
            return;
        }
        // The new size comes from getPoolSize, the number of connected instances in the role group
        // at this moment.
        final int newSessionSize = this.getPoolSize();
        fClientSessionInfo = SessionInfo.sizeChanged(fClientSessionInfo, newSessionSize);

        final SessionEvent sessionEvent = new SessionEvent(fClientSessionInfo);
        this.notifySessionListeners(new SessionEventDispatcher() {
            @Override
            public void dispatch(SessionListener listener) {
                listener.sessionChangedSize(sessionEvent);
            }});
    }

    /**
     * numAcquired is the total busy count stored by SessionInfo.busy, not an increment, which
     * handleReleasedWorkers relies on when it passes the remainder.
     */
    private void handleAcquiredWorkers(final int numAcquired) {
        if (fClientSessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            return;
        }
        if (fClientSessionInfo.getState().equals(SessionInfo.SessionState.CLOSED)) {
            return;
        }
        fClientSessionInfo = SessionInfo.busy(fClientSessionInfo, numAcquired);
        final SessionEvent sessionEvent = new SessionEvent(fClientSessionInfo);
        this.notifySessionListeners(new SessionEventDispatcher() {
            @Override
            public void dispatch(SessionListener listener) {
                listener.sessionBusy(sessionEvent);
            }});
    }

    private void handleReleasedWorkers(int numReleased) {
        if (fClientSessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            return;
        }
        if (fClientSessionInfo.getState().equals(SessionInfo.SessionState.CLOSED)) {
            return;
        }
        // Uses a local snapshot so the busy count and the idle update below use the same
        // SessionInfo.
        final SessionInfo sessionInfo = fClientSessionInfo;
        final int numBusyWorkers = sessionInfo.getNumWorkersBusy();
        // With 4 workers busy, releasing 1 calls handleAcquiredWorkers(3) and fires sessionBusy
        // with 3. Releasing 4 or more stores the idle info and fires sessionIdle.
        if (numReleased < numBusyWorkers) {
            handleAcquiredWorkers(numBusyWorkers - numReleased);
        } else {
            fClientSessionInfo = SessionInfo.idle(sessionInfo);
            final SessionEvent sessionEvent = new SessionEvent(fClientSessionInfo);
            this.notifySessionListeners(new SessionEventDispatcher() {
                @Override
                public void dispatch(SessionListener listener) {
                    listener.sessionIdle(sessionEvent);
                }});
        }
    }

    /**
     * Synchronized lazy creation; the assistant shares the same keys map that
     * getCompositeKeysToClearMap returns.
     */
    private synchronized RemoteCompositeAssistant getCompositeAssistantImpl() {
        if (this.fRemoteCompositeAssistant == null) {
            this.fRemoteCompositeAssistant =
                new RemoteCompositeAssistant(this, this.getCompositeKeysToClearMapImpl());
        }
        return this.fRemoteCompositeAssistant;
    }

    @Override
    public RemoteCompositeAssistant getCompositeAssistant() throws SessionDestroyedException {
        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        // A RemoteCompositeAssistant should not be constructed unless the
        // Session has an active CommunicationGroup.
        assert(fRoleCommGroup != null) : "Unable to make RemoteCompositeAssistant if there is no CommunicationGroup Available";
        return getCompositeAssistantImpl();
    }

    /**
     * Lazy and synchronized; the assistant and direct callers both get this single map.
     */
    private synchronized CompositeKeysMap getCompositeKeysToClearMapImpl() {
        if (fCompositeKeysToClearMap == null) {
            fCompositeKeysToClearMap = new CompositeKeysMap();
        }

        return fCompositeKeysToClearMap;
    }

    @Override
    public CompositeKeysMap getCompositeKeysToClearMap() throws SessionDestroyedException {
        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        return getCompositeKeysToClearMapImpl();
    }

    @Override
    public FutureWaiter getFutureWaiter() {
        assert fFutureWaiter != null : "No FutureWaiter";
        return fFutureWaiter;
    }

    @Override
    public Future<ParforController> createParforController() {
        // Builds the controller on a new single-thread daemon executor, so the caller gets a
        // Future at once. Exceptions thrown by the factory reach the caller as ExecutionException
        // from get.
        final Session thisSession = this;
        final ExecutorService exec = Executors.newSingleThreadExecutor(
            NamedThreadFactory.createDaemonThreadFactory(
                getClass().getSimpleName() + " createParforController-", LOGGER));
        
        final Future<ParforController> parforFuture =
            exec.submit(new Callable<ParforController>() {
                @Override
                public ParforController call()
                        throws SessionDestroyedException,
                               CannotAcquireLabsException {

                    return fParforFactory.build(thisSession);
                }});

        // shutdown still runs the task already submitted, then lets the thread end, so each call
        // leaves no idle thread behind.
        exec.shutdown();
        return parforFuture;
    }

    @Override
    public boolean initializeSpmd() {
        // The error handler is asked only while SPMD is off; the flag is set only on success, so a
        // failed attempt can be retried, and later calls return true without asking again.
        if (!fSpmdInitialized) {
            final boolean spmdInitialised = fErrorHandler.initializeSpmd();
            if (spmdInitialised) {
                fSpmdInitialized = true;
            }
            return spmdInitialised;
        }
        return true;
    }

    @Override
    public boolean isSpmdInitialized() {
        return fSpmdInitialized;
    }

    @Override
    public boolean canInitializeSpmd() {
        return fErrorHandler.canInitializeSpmd();
    }

    @Override
    public Future<SpmdController> createSpmdController() {
        assert fSpmdInitialized : "SPMD not initialized";
        
        // Repeats the assertion as a runtime check so the call is still refused when assertions
        // are disabled.
        if (!fSpmdInitialized) {
            throw new IllegalStateException("Session does not support SPMD.");
        }
        
        final Session thisSession = this;
        ExecutorService exec = Executors.newSingleThreadExecutor(
            NamedThreadFactory.createDaemonThreadFactory(
                getClass().getSimpleName() + " createSpmdController-", LOGGER));
        
        final Future<SpmdController> future =
            exec.submit(new Callable<SpmdController>() {
                @Override
                public SpmdController call()
                        throws SessionDestroyedException,
                               CannotAcquireLabsException {
                    // Passes this session in both argument positions.
                    return SpmdControllerImpl.create(thisSession, thisSession);
                }});
        
        exec.shutdown();
        return future;
    }

    /**
     * <p> Get an instance of the default TaskQueue associated with this Session.
     *
     * @return a {@code TaskQueue}
     */
    @Override
    public synchronized TaskQueue getTaskQueue(int queueSize) throws SessionDestroyedException {
        // Throws once shutdown has begun, before any queue is created.
        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        // queueSize takes effect only on the first call; later calls return the existing queue
        // whatever size they pass.
        if (fTaskQueue == null) {
            TaskQueueImpl tq = new TaskQueueImpl(this, fCommGroup, queueSize);
            fTaskQueue = tq;
            fCommGroup.addCommunicationObserver(tq);
        }

        return fTaskQueue;
    }

    public Map<Instance,Pair<Long, Long>> getCurrentBytesTransferredToInstances() {
        return fCommGroup.getBytesTransferredToInstances();
    }

    /**
     * True only on the client and only until shutdown begins.
     */
    public boolean isPoolManagerSession() {
        return !fShutdownHandler.hasShutdownBegun() && fIsClient;
    }

    public void startSendPathAndClearNotificationToLabs() {
        // The path listener exists once initSession has run; the editor listener exists only where
        // the editor is supported.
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

    @Override
    public UUID getSessionUUID() {
        return fSessionUUID;
    }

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
        // False before initSession assigns a shutdown handler and from the moment shutdown begins.
        return fShutdownHandler != null && !fShutdownHandler.hasShutdownBegun();
    }

    @Override
    public boolean hasSessionStarted() throws InterruptedException {
        // A zero timeout turns the await into a poll that reports the current state without
        // blocking.
        return fStartupSucceededCounter.await(0, NANOSECONDS);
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
        assert fIsClient : "Client session info should only be used on the client";
        return fClientSessionInfo;
    }

    /**
     * Refuses with SessionDestroyedException if the session is not running, then blocks for up to
     * the given time on the startup tracker.
     */
    public boolean waitForSessionToStart(long timeout, final TimeUnit unit)
            throws InterruptedException, TimeoutException {
        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        
        return fStartupSucceededCounter.await(timeout, unit);
    }

    /**
     * Runs for every startup message, local or remote. It records the sender, folds in its 64-bit
     * support, then polls the tracker and runs the completion hook once all expected instances
     * have reported.
     */
    private void startupSucceeded(
        final Instance instance,
        final StartupSucceeded startupSucceededMessage
    )
        throws InterruptedException
    {
        fStartupSucceededCounter.addResponder(instance);
        fAllSupport64Bit = fAllSupport64Bit && startupSucceededMessage.supports64Bit();
        if (hasSessionStarted()) {
            fOnSessionStartupComplete.run();
        }
    }

    /**
     * Basic session/communication setup that is required to setup
     * communication.
     *
     * @param servicesFactory
     */
    private Runnable initSessionServices(SessionServicesFactory servicesFactory) {
        // These objects must be registered as listeners of the communicaton objects
        // after they have been built -- they can be registered when communication
        // group has been established.
        fRoleMapping = new SessionRoleMapping();
        // The error handler shares the role mapping that initCommunicationGroup later fills in.
        fErrorHandler = servicesFactory.buildErrorHandler(fRoleMapping);
        // Daemon threads, so this executor does not keep the JVM alive.
        fListenerExec = Executors.newSingleThreadExecutor(
            NamedThreadFactory.createDaemonThreadFactory(
                getClass().getSimpleName() + " fListenerExec-", LOGGER));

        // One object serves as the registry handed to the comm group builder and as an observer
        // attached in the runnable below.
        final ReturnMessageDispatcherImpl returnMessageDispatcher =
            ReturnMessageDispatcherImpl.create(fListenerExec, fErrorHandler);
        fReturnMessageRegistry = returnMessageDispatcher;
        // Resource manager events go to the same profiling wrapper as the rest of the session.
        fResourceManager = new ResourceManagerImpl(fSessionProfileWrapper);

        // Must run only after fCommGroup is assigned; initCommon runs it right after
        // initCommunicationGroup.
        return new Runnable() {
            @Override public void run() {
                fCommGroup.addCommunicationObserver(returnMessageDispatcher);
                fCommGroup.addCommunicationObserver(fErrorHandler);
                // Connections gained and lost both lead to a fresh size event through
                // notifySessionChangedSize.
                fCommGroup.addCommunicationObserver(new CommunicationObserver() {
                    
                    @Override
                    public void communicationLost(Instance instance, Throwable reason) {
                        notifySessionChangedSize();
                    }
                    
                    @Override
                    public void communicationEstablished(Instance instance) {
                        notifySessionChangedSize();
                    }
                });
            }};
    }

    private void initCommunicationGroup(
        List<Connection> connections,
        List<AcceptorOrConnector> acceptorOrConnectors,
        Instance localInstance) {
        // connections.get(0) requires at least one connection. Any exception while building is
        // logged and stops setup; with assertions enabled, the assert in the catch fails first.
        try {
            // Use the first connection to discover the join info that we use to build
            // the comm group - every other connection will have the same join parameters.
            final JoinInfo joinInfo = connections.get(0).getJoinInfo();
            // Double check that it is the case that every connection will have the same
            // comm group implementation!
            checkConnectionGroupConsistency(connections);
            LOGGER.info("pmode.Session building communication group with the following joinInfo: " + joinInfo);
            LOGGER.info("pmode.Session about to build communication group type: " + joinInfo.getGroupImplementation().getSimpleName());
            
            // The constructor code is not yet running in the constructed
            // object's thread. If a listener is passed to the comm group
            // builder, it could be synchronously notified of incoming data
            // before the constructed object gets a chance to try to hook on
            // to the comm group. Therefore, any listeners that want to get
            // notifications from the comm group must be added later.
            fKeepAlivePeriod = joinInfo.getKeepAlivePeriod();
            // Kept for initSession, which builds the keep-alive from this period and unit.
            fKeepAliveTimeUnit = joinInfo.getKeepAliveTimeUnit();
            // The builder receives the error handler and return registry built in
            // initSessionServices, which is why those services exist first.
            fCommGroup = CommunicationGroup.CommunicationGroupBuilder.buildCommunicationGroup(
                joinInfo,
                fErrorHandler,
                fReturnMessageRegistry,
                localInstance);
        } catch(Exception e) {
            LOGGER.log(DistcompLevel.THREE, "Failed to build DirectCommunicationGroup", e);
            assert false : "Failed to build comm group";
            throw new IllegalStateException("Failed to build comm group", e);
        }

        // Owned by this session; closeIOStopExecutors closes each entry.
        fAcceptorOrConnectors = new LinkedList<AcceptorOrConnector>();
        // The local process is mapped to its role before the role group is built over the mapping.
        fRoleMapping.registerProcess(fRole, localInstance);
        fRoleCommGroup = new RoleCommunicationGroup(fCommGroup, fRoleMapping);
        // The role group observes the comm group so it can track connections established and lost.
        fCommGroup.addCommunicationObserver(fRoleCommGroup);
        
        // Connections and acceptor-or-connectors are paired by index; with assertions off, a
        // shorter acceptor list throws IndexOutOfBoundsException in the loop.
        assert(connections.size() == acceptorOrConnectors.size()) : "There must be exactly one AcceptorOrConnector for each Connection";
        for (int i = 0; i < connections.size(); i++) {
            final Connection connection = connections.get(i);
            // Each connection carries the profiling wrapper, and its remote instance is then
            // registered with the role group.
            fCommGroup.addConnection(connection, fSessionProfileWrapper);
            fAcceptorOrConnectors.add(acceptorOrConnectors.get(i));
            fRoleCommGroup.registerConnection(connection.getRemoteInstance());
        }
    }
    
    /**
     * The assignment inside the assert runs only when assertions are enabled, so the method
     * returns true exactly then.
     */
    private static boolean areAssertionsEnabled() {
        boolean enabled = false;
        assert enabled = true;
        return enabled;
    }
    
    /**
     * Collects the distinct group implementation classes and asserts there is one. Two connections
     * reporting the same class give a set of size 1 and pass. The whole check is skipped when
     * assertions are off, and getJoinInfo is then read only from the first connection.
     */
    private void checkConnectionGroupConsistency(final List<Connection> connections) {
        if (areAssertionsEnabled()) {
            final Set<Class<?>> groupImplementations = new HashSet<Class<?>>();
            
            for(Connection connection : connections) {
                groupImplementations.add(connection.getJoinInfo().getGroupImplementation());
            }
            
            assert groupImplementations.size() == 1 : "Found multiple communication group classes: " + groupImplementations;
        }
    }
    
    private void initSession(
        final Instance localInstance,
        SessionServicesFactory servicesFactory
    ) throws InterruptedException, TimeoutSettingDispatcherException {
        
        LOGGER.log(DistcompLevel.THREE, "Initializing session.");
        final Session thisSession = this;
        // Handed to the shutdown handler; this is the route by which a shutdown reaches
        // closeIOStopExecutors.
        final ClosableSessionConnections connectionCloser = new ClosableSessionConnections() {
            @Override
            public void run(final SessionShutdownEvent shutdownEvent) {
                closeIOStopExecutors(shutdownEvent);
            }
        };
        
        // On the client both stay null; only the lab branch below assigns them, so the null checks
        // in closeIOStopExecutors matter.
        fClient = null;
        fSpmdExec = null;
        
        // Root dispatcher; child dispatchers are collected in a list and added together after the
        // role branches, except the transfer manager added directly below.
        final DispatcherImpl dispatcher = DispatcherImpl.create(fRoleMapping, fSessionProfileWrapper);
        fDispatcher = dispatcher;
        final List<Dispatcher<? extends Message>> dispatchers =
            new ArrayList<Dispatcher<? extends Message>>();
        dispatchers.add(fReturnMessageRegistry.getDispatcher());
        dispatchers.add(new DispatchableMessageDispatcherImpl());
        // The waiter is passed Integer.MAX_VALUE; closeIOStopExecutors destroys it.
        fFutureWaiter = new FutureWaiter(Integer.MAX_VALUE);
        
        if (fIsClient) {
            // The client shutdown handler gets the instances connected at this moment.
            final List<Instance> connectedInstances = fCommGroup.getConnectedInstances();

            final ClientShutdownHandlerImpl shutdownHandler =
                new ClientShutdownHandlerImpl(thisSession, fCommGroup, connectionCloser,
                                              connectedInstances);

            fShutdownHandler = shutdownHandler;
            fMExec = new ClientMExecutorImpl();
            // Only the client gets a parfor controller factory, which createParforController uses.
            fParforFactory = servicesFactory.getParforControllerFactory();
            fClientShutdownInvoker =
                ClientShutdownInvoker.buildClientShutdownInvoker(fShutdownHandler,
                                                                 fClientSessionInfo);

            // Registered as a session listener so it receives the client session events fired by
            // this class.
            addSessionListener(fClientShutdownInvoker);
        } else {
            // On a lab the shutdown handler is also a dispatcher, so it receives messages through
            // the dispatcher tree.
            final LabShutdownHandlerImpl shutdownHandler =
                LabShutdownHandlerImpl.create(fErrorHandler, fCommGroup, connectionCloser);
            dispatchers.add(shutdownHandler);
            fShutdownHandler = shutdownHandler;
            fMExec = new LabMExecutorImpl(fCommGroup);
            // A lab gets a Client view built from its role and the role group; on the client
            // fClient stays null.
            fClient = ClientImpl.create(fRole, fRoleCommGroup);
            fSpmdExec = new SpmdExecutorImpl(fCommGroup, fFutureWaiter, fSessionProfileWrapper);
            // The SPMD, task, parfor and clear-notification dispatchers are registered only on
            // labs.
            dispatchers.add(fSpmdExec);
            dispatchers.add(new TaskDispatcherImpl(this, fCommGroup));
            dispatchers.add(new ParforExecutorImpl(fCommGroup, fSessionProfileWrapper));
            dispatchers.add(new ClearNotificationDispatcher());
        }

        // Adapts worker acquire and release notices into the busy and idle client session events.
        fSessionWorkerNotifier = new SessionWorkerNotifier() {
            @Override
            public void notifyAcquiredWorkers(int numAcquired) {
                handleAcquiredWorkers(numAcquired);
            }

            @Override
            public void notifyReleasedWorkers(int numReleased) {
                handleReleasedWorkers(numReleased);
            }};

        // Created here, before setDispatcher installs the startup dispatchers that call
        // startupSucceeded.
        fStartupSucceededCounter = new ResponseTracker<Instance>();
        dispatchers.add(fMExec);

        // Built now but started only by fOnSessionStartupComplete once every expected instance has
        // reported.
        fKeepAlive = servicesFactory.buildKeepAlive(fCommGroup, fKeepAlivePeriod, fKeepAliveTimeUnit);
        dispatchers.add(fKeepAlive.getDispatcher());

        // The transfer manager is added straight to the root dispatcher, ahead of the list
        // children.
        fTransfer = new Transfer(thisSession);
        dispatcher.addDispatcher(fTransfer.getTransferManager());
        
        // Each side listens for the startup message that the other side sends below.
        if (fIsClient) {
            dispatchers.add(new Dispatcher<LabStartupSucceeded>() {
                @Override
                public Class<LabStartupSucceeded> getRootMessageClass() {
                    return LabStartupSucceeded.class;
                }

                @Override
                public void dispatch(
                    final LabStartupSucceeded message,
                    final Instance source
                ) {
                    try {
                        // The reporting lab is recorded as a responder under its own instance.
                        startupSucceeded(source, message);
                    } catch (InterruptedException e) {
                        LOGGER.log(Level.SEVERE, "Startup failed.", e);
                        // dispatch cannot throw InterruptedException, so the interrupt flag is set
                        // again for the dispatching thread.
                        Thread.currentThread().interrupt();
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
                public void dispatch(
                    final ClientStartupSucceeded msg,
                    final Instance source
                ) {
                    try {
                        LOGGER.fine("Session got startup succeeded:" + msg);
                        // A lab records the client's report here; it counts only if the source is
                        // the client instance expected below.
                        startupSucceeded(source, msg);
                    } catch (InterruptedException e) {
                        LOGGER.log(Level.SEVERE, "Startup failed.", e);
                        Thread.currentThread().interrupt();
                    }
                }
            });
        }
        
        // All children join the root dispatcher before it is handed to the comm group below.
        for(Dispatcher<? extends Message> childDispatcher : dispatchers) {
            dispatcher.addDispatcher(childDispatcher);
        }

        // Created but not registered; notifications flow only after
        // startSendPathAndClearNotificationToLabs.
        fPathNotificationListener = new PathNotificationListener(fCommGroup);
        if (EditorListener.editorSupported()) {
            fEditorListener = new EditorListener();
        }
        try {
            // setDispatcher returns a handle whose await is given 60000 ms; a false result becomes
            // TimeoutSettingDispatcherException, and runtime or interrupt failures are logged and
            // rethrown unchanged.
            final boolean completed = fCommGroup.setDispatcher(fDispatcher).await(
                60000L, TimeUnit.MILLISECONDS);
            
            if (!completed) {
                LOGGER.severe("Timed out setting dispatcher.");
                throw new TimeoutSettingDispatcherException();
            }
        } catch (RuntimeException | InterruptedException e) {
            LOGGER.log(DistcompLevel.THREE, "Failed to set dispatcher for comm group", e);
            throw e;
        }
        
        // The error handler is activated with the shutdown handler only after the dispatcher is in
        // place.
        fErrorHandler.activate(fShutdownHandler);
        fOnSessionStartupComplete = new RunCallableOnce<Object>(
            new Runnable() {
                @Override
                public void run() {
                    LOGGER.finer("fOnSessionStartupComplete() starting.");
                    // Keep-alive starts only after every expected instance has reported startup.
                    fKeepAlive.start();
                    fShutdownHandler.sessionStartupComplete();
                    LOGGER.finer("fOnSessionStartupComplete() done.");
                }
            });
        
        // The client counts itself along with every connected lab. With 4 labs there are 5
        // expected responders, and startup completes when the 4 lab reports and the local report
        // are recorded.
        if (fIsClient) {
            final List<Instance> initialInstances =
                new ArrayList<Instance>(fCommGroup.getConnectedInstances());
            // 'localInstance' is the instance that represents the client during
            // the session startup proccess. To say that the client has been
            // successfully started up means that each Lab *and* the client itself
            // have successfully started up.  Therefore, we need to take startup
            // messages from localInstance as well as all of the connected instances.
            initialInstances.add(localInstance);
            
            fStartupSucceededCounter.setExpectedResponders(initialInstances);
            
            final ClientStartupSucceeded clientStartupSucceeded = new ClientStartupSucceeded();
            // Labs receive the client's report first; the local record follows, so a client with
            // no labs completes at once.
            fCommGroup.sendTo(fCommGroup.getConnectedInstances(), clientStartupSucceeded);
            startupSucceeded(localInstance, clientStartupSucceeded);
        } else {
            // A lab expects the instances mapped to the client role plus itself; with one client
            // instance that makes 2 expected responders.
            final List<Instance> initialInstances = new ArrayList<Instance>(
                fRoleMapping.roleToInstance(Collections.<ProcessInstance>singletonList(ProcessInstance.getClientInstance())));
            initialInstances.add(localInstance);
            fStartupSucceededCounter.setExpectedResponders(initialInstances);
            
            // The lab reports startup only from the completion callback of evaluating a bare ';'
            // in MATLAB, so the report waits for that evaluation to finish.
            MatlabRefStore.getMatlabRef().eval(
                ";",
                new CompletionObserver() {
                    @Override
                    public void completed(
                        final int id,
                        final Object hasCompleted
                    ) {
                        // If shutdown began while the evaluation was pending, no report is sent or
                        // recorded.
                        if (isSessionRunning()) {
                            final LabStartupSucceeded labStartupSucceededMessage =
                                new LabStartupSucceeded();
                            fRoleCommGroup.sendTo(ProcessInstance.getClientInstance(), labStartupSucceededMessage);
                            try {
                                startupSucceeded(localInstance, labStartupSucceededMessage);
                            } catch (final InterruptedException e) {
                                LOGGER.log(Level.SEVERE, "Startup failed.", e);
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                });
        }
        LOGGER.log(DistcompLevel.THREE, "Initialization complete.");
    }

    /**
     * Closes all IO, stops and shuts down executors owned by this Session,
     * then notifies listeners that the session has ended.
     */
    private void closeIOStopExecutors(final SessionShutdownEvent eventData) {
        // Each step sits in its own try block so one failure does not skip the later ones;
        // keep-alive stops first and session listeners are told last.
        LOGGER.log(DistcompLevel.THREE,
                   "In closeIOStopExecutors with event data: " +
                   eventData.getShutdownState());
        LOGGER.log(DistcompLevel.THREE,
                   "In closeIOStopExecutors for Session with UUID: " +
                   fSessionUUID);
        try {
            fKeepAlive.shutdownNow();
        } catch (RuntimeException rte) {
            LOGGER.log(DistcompLevel.THREE, "Problem shutting down KeepAlive ", rte);
        }
        try {
            LOGGER.log(DistcompLevel.THREE, "Unregister PathNotificationListener.");
            fPathNotificationListener.unregister();
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when unregistering fPathNotificationListener.", t);
        }
        try {
            LOGGER.log(DistcompLevel.THREE, "Unregister EditorListener.");
            if (fEditorListener != null) {
                fEditorListener.unregister();
            }
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when unregistering fEditorListener.", t);
        }
        try {
            if (fListenerExec != null) {
                LOGGER.log(DistcompLevel.FIVE, "Stopping fListenerExec.");
                // shutdown rather than shutdownNow, so listener tasks already queued still run.
                fListenerExec.shutdown();
            }
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when stopping fInputExec.", t);
        }
        try {
            LOGGER.log(DistcompLevel.FIVE, "Closing fAcceptorsOrConnectors");
            // One try covers the whole loop, so a close that throws skips the remaining
            // acceptor-or-connectors.
            for(AcceptorOrConnector acceptorOrConnector : fAcceptorOrConnectors) {
                acceptorOrConnector.close();
            }
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing fAcceptorsOrConnectors.", t);
        }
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
            // Locks the same monitor as getTaskQueue, so a queue created lazily is seen here and
            // shut down.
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
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing ReturnMessageRegistry object.", t);
        }
        try {
            LOGGER.log(DistcompLevel.FIVE, "Firing SessionEndedEvent listeners.");
            // Runs last, so listeners hear of the end only after IO and executors are closed.
            notifySessionClosed(eventData);
        } catch (Throwable t) {
            LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when Firing SessionEndedEvent listeners.", t);
        }

        LOGGER.log(DistcompLevel.THREE, "Closed IO, Executors and MExecutor.");
    }

    /**
     * Asserts that a shutdown handler exists and, on a lab, that session
     * startup has completed.
     */
    public void assertStartupWasSuccessful() throws InterruptedException {
        // Only asserts, so with assertions off this does nothing; on the client only the null
        // check applies.
        assert fShutdownHandler != null;
        if (fShutdownHandler instanceof LabShutdownHandlerImpl) {
            final LabShutdownHandlerImpl shutdownHandler =
                (LabShutdownHandlerImpl) fShutdownHandler;
            assert shutdownHandler.sessionStartupIsComplete();
        }
    }

    /**
     * Asks the client shutdown invoker to shut the session down now.
     */
    @Override
    public Future<Boolean> shutdown() {
        // Returns the invoker's future; destroyClientSession waits on it.
        return fClientShutdownInvoker.shutDownNow();
    }

    @Override
    public void setShutdownIdleTimeout(final long timeoutInMins) {
        // Labs have no client session info, so the call is ignored there.
        if (fClientSessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            return;
        }
        // The timeout is in minutes and goes into a new SessionInfo before listeners are notified.
        fClientSessionInfo = SessionInfo.timeoutChanged(fClientSessionInfo, timeoutInMins);

        final SessionEvent sessionEvent = new SessionEvent(fClientSessionInfo);
        this.notifySessionListeners(new SessionEventDispatcher() {

            @Override
            public void dispatch(SessionListener listener) {
                listener.sessionChangedIdleTimeout(sessionEvent);
            }
        });
    }

    @Override
    public void setRestartOnClusterChange(final boolean restartOnClusterChange) {
        if (fClientSessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            return;
        }
        // The new flag is stored before the change event is fired.
        fClientSessionInfo = SessionInfo.restartOnClusterChanged(fClientSessionInfo, restartOnClusterChange);

        final SessionEvent sessionEvent = new SessionEvent(fClientSessionInfo);
        this.notifySessionListeners(new SessionEventDispatcher() {

            @Override
            public void dispatch(SessionListener listener) {
                listener.sessionChangedRestartOnClusterChange(sessionEvent);
            }
        });
    }

    @Override
    public void extendShutDownTimeout() {
        if (fClientSessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
            return;
        }
        // Resets the idle-at time and reports it through sessionIdle rather than a separate event.
        fClientSessionInfo = SessionInfo.resetIdleAtTime(fClientSessionInfo);

        final SessionEvent sessionEvent = new SessionEvent(fClientSessionInfo);
        this.notifySessionListeners(new SessionEventDispatcher() {

            @Override
            public void dispatch(SessionListener listener) {
                  listener.sessionIdle(sessionEvent);
            }
        });
    }

    /**
     * Lets each notification method pass the listener call it needs to notifySessionListeners.
     */
    private interface SessionEventDispatcher {
        void dispatch(final SessionListener listener);
    }

    /**
     * Specialized {@link Dispatcher} that dispatches all messages that are
     * instances of {@link DispatchableMessage}.
     */
    private class DispatchableMessageDispatcherImpl implements Dispatcher<DispatchableMessage> {

        @Override
        public Class<DispatchableMessage> getRootMessageClass() {
            return DispatchableMessage.class;
        }

        @Override
        public void dispatch(final DispatchableMessage message, final Instance source) {
            // The message carries its own handling and receives the comm group, its sender and
            // this session.
            message.dispatch(fCommGroup, source, Session.this);
        }
    }
}
