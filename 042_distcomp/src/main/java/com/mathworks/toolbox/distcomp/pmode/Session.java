package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.matlabpool.attachedfiles.EditorListener;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.KeepAlive;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.DispatchableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskDispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueueImpl;
import com.mathworks.toolbox.distcomp.pmode.transfer.Transfer;
import com.mathworks.toolbox.distcomp.util.FutureWaiter;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.distcomp.util.ObjectCountDownLatch;
import com.mathworks.toolbox.distcomp.util.RunCallableOnce;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared state of a pmode session.
 */
public class Session implements SessionService, com.mathworks.toolbox.distcomp.pmode.SessionService,
                                LanguageControllerProvider {

    /* Fields that are initialized explicitly. */
    /** Is this session on the client side? 
        false ==> This is the lab side */
    private final boolean fIsClient;
    /** The Role of this Process. */
    private final ProcessInstance fRole;
    private ExecutorService fListenerExec;
    private ObservableMessageRegistry fReturnMessageRegistry;
    private ErrorHandler fErrorHandler;
    private ResourceManager fResourceManager;
    /** Executor for dispatching messages synchronously. This must be a single
     * thread executor becuse many utilities (especially things like matlabpool)
     * expect that messages are executed in the order they are received. */
    private ExecutorService fDispatcherExec;
    private CommunicationGroup fCommGroup;
    private RoleCommunicationGroup fRoleCommGroup;
    private SessionRoleMapping fRoleMapping;
    private Dispatcher<Message> fDispatcher;
    private FutureWaiter fFutureWaiter;
    private MExecutor fMExec;
    private SpmdExecutor fSpmdExec;
    /** Used to count down the number of instances in the session that have started successfully. */
    private ObjectCountDownLatch<Instance> fStartupSucceededCounter;
    // ideally 64 bit status should be known/defined for all sessions before this call, 
    // but lets be safe.
    private boolean fAllSupport64Bit = true;
    private RunCallableOnce<?> fOnSessionStartupComplete;

    /* Fields that are initialized later */
    private RemoteCompositeAssistant fRemoteCompositeAssistant;
    private FileDependenciesAssistant fFileDependenciesAssistant;
    private Transfer fTransfer;
    
    private Client fClient;
    private Labs fLabs;
    private ShutdownHandler fShutdownHandler;
    private KeepAlive fKeepAlive;
    private PathNotificationListener fPathNotificationListener;
    /** Keeps track of what objects are listening for session events */
    private final Set<SessionListener> fSessionListenerSet = Collections.synchronizedSet(new HashSet<SessionListener>());
    private EditorListener fEditorListener;
    private final UUID fSessionUUID = UUID.randomUUID();
    private final ProfilingListenerWrapper fSessionProfileWrapper = new ProfilingListenerWrapper();
    /** Workers that the task queue holds, as it tells the worker notifier. */
    private final AtomicInteger fBusyWorkers = new AtomicInteger();
    /** Created on the client by the first getTaskQueue call. */
    private TaskQueue fTaskQueue;
    
    /**
     * Construct the Lab side of the pmode session.
     * @param aConnection The connection to the client.
     * @param aLabId The index of the lab role that I am taking in this session.
     * @param aLocalInstance The local instance.
     */
    static Session create(final Connection aConnection, final int aLabId, final Instance aLocalInstance) {
        // Order matters. The constructor fixes the role, and initSessionServices builds the error
        // handler, role mapping and return registry that initSession needs. Creation listeners run
        // only after the session is fully wired.
        final Session session = new Session(aLabId);
        session.initSessionServices();
        // A lab session has exactly one connection, to the client, and maps it to the client role.
        session.initSession(new Connection[] { aConnection }, new ProcessInstance[] { ProcessInstance.getClientInstance() }, aLocalInstance);
        notifySessionCreatedListeners(session);
        return session;
    }
    
    /**
     * Construct a Client-side pmode session.
     * @param someConnections The connections to the labs.
     * @param aLocalInstance The local instance.
     */
    static Session create(final Connection[] someConnections, final Instance aLocalInstance) {
        final Session session = new Session();
        session.initSessionServices();
        // Labs get one role per connection. initSession pairs someConnections[i] with the i-th
        // role by index.
        session.initSession(someConnections, ProcessInstance.getAllLabs(someConnections.length), aLocalInstance);
        notifySessionCreatedListeners(session);
        return session;
    }
    
    private Session(final int aLabId) {
        fIsClient = false;
        fRole = ProcessInstance.getLabInstance(aLabId);
    }
    
    private Session() {
    	fIsClient = true;
    	fRole = ProcessInstance.getClientInstance();
    }
        
    /**
     * Get access to the interface to the Client
     */
    public Client getClient() {
        return fClient;
    }
    
    /**
     * Get access to the interface to Labs.
     */
    public Labs getLabs() {
        return fLabs;
    }

    /**
     * Get access to the interface to Transfer.
     */
    public Transfer getTransfer() {
        return fTransfer;
    }
    
    /**
     * @return The number of labs that should exist in this session.
     */
    public int getPoolSize() {
        // Assume that the number of lab connections makes up the pool.
        return fRoleCommGroup.getConnectedProcessInstances().size();
    }
    
    /**
     * Get access to the DFS Communication Group.
     * This is built for debugging and should not be used.
     */
    public CommunicationGroup getCommGroupForDebugONLY() {
        return fCommGroup;
    }
    
    /**
     * Get access to the Dispatcher for the communication layer -- Can be thought of as the message being gone after the point where this is accessed
     * !! Highly dangerous to use -- do not add a dispatcher directly to this!
     * This is built for debugging and should not be used.
     */
    public Dispatcher<?> getDispatcherForDebugONLY() {
        return fDispatcher;
    }
    
    /**
     * Created lazily and at most once per session; synchronized so concurrent callers share one
     * instance. Throws once shutdown has begun, even if the assistant already exists.
     */
    public synchronized FileDependenciesAssistant getFileDependenciesAssistant() throws SessionDestroyedException {
        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        if (fFileDependenciesAssistant == null) {
            assert fCommGroup != null:"Unable to make FileDependenciesAssistant if there is no CommunicationGroup Available";
            fFileDependenciesAssistant = new FileDependenciesAssistant(this, fRoleCommGroup);
        }
        return fFileDependenciesAssistant;
    }
    
    
    private static final Set<SessionCreatedListener> sSessionCreatedListenersSet = Collections.synchronizedSet(new HashSet<SessionCreatedListener>());

    public static boolean addSessionCreatedListener(SessionCreatedListener aSessionCreatedListener) {
        return sSessionCreatedListenersSet.add(aSessionCreatedListener);
    }
    
    public static boolean removeSessionCreatedListener(SessionCreatedListener aSessionCreatedListener) {
        return sSessionCreatedListenersSet.remove(aSessionCreatedListener);        
    }   
    
    /**
     * A snapshot is taken under the set's lock so listeners run without it. A listener can then
     * add or remove listeners without a ConcurrentModificationException or a lock held across
     * foreign code.
     */
    private static void notifySessionCreatedListeners(Session aSession) {
        // Grab some pains to minimize time spend in lock
        final SessionCreatedEvent event = new SessionCreatedEvent(aSession);
        final SessionCreatedListener[] listeners;
        synchronized (sSessionCreatedListenersSet) {
            listeners = sSessionCreatedListenersSet.toArray(new SessionCreatedListener[sSessionCreatedListenersSet.size()]);
        }
        
        // Fire events
        for (SessionCreatedListener listener : listeners) {
            // A listener's Throwable is swallowed so it cannot stop the remaining listeners or
            // abort session creation.
            try {
                listener.sessionCreated(event);
            } catch (Throwable t) {
                // Listener failures are ignored.
            }
        }
    }

    public boolean addSessionListener(SessionListener aSessionListener) {
        return fSessionListenerSet.add(aSessionListener);
    }
    
    public boolean removeSessionListener(SessionListener aSessionListener) {
        return fSessionListenerSet.remove(aSessionListener);
    }
    
    /**
     * Only NORMAL and ERROR reach listeners, as sessionClosed and sessionErrored. Any other state
     * is logged and no listener is called.
     */
    private void notifySessionEnded(final SessionShutdownEvent anEvent) {
        final SessionEndedEventDispatcher dispatcher;
        switch (anEvent.getShutdownState()) {
        case NORMAL:
            dispatcher = new SessionEndedEventDispatcher() {
                @Override
                public void dispatch(SessionListener aSessionListener) {
                    aSessionListener.sessionClosed(new SessionEndedEvent(Session.this, anEvent));
                }
            };
            break;
        case ERROR:
            dispatcher = new SessionEndedEventDispatcher() {
                @Override
                public void dispatch(SessionListener aSessionListener) {
                    aSessionListener.sessionErrored(new SessionEndedEvent(Session.this, anEvent));
                }
            };
            break;
        default:
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Session ended with unexpected ShutdownState" + anEvent.getShutdownState());
            return;
        }
        
        // Grab some pains to minimize time spend in lock
        final SessionListener[] listeners;
        synchronized (fSessionListenerSet) {
            listeners = fSessionListenerSet.toArray(new SessionListener[fSessionListenerSet.size()]);
        }
        
        // Fire events
        for (SessionListener listener : listeners) {
            // Each listener is isolated: a Throwable is logged and the remaining listeners still
            // run.
            try {
                dispatcher.dispatch(listener);
            } catch (final Throwable throwable) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Listener threw exception.", throwable);
            }
        }
    }
    
    /**
     * Retrieve a composite assistant
     */
    @Override
    public synchronized RemoteCompositeAssistant getCompositeAssistant() throws SessionDestroyedException {
        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        // Same lazy, once-per-session creation as getFileDependenciesAssistant.
        if (fRemoteCompositeAssistant == null) {
            assert fCommGroup != null:"Unable to make RemoteCompositeAssistant if there is no CommunicationGroup Available";
            fRemoteCompositeAssistant = new RemoteCompositeAssistant(this, fRoleCommGroup);
        }
        return fRemoteCompositeAssistant;
    }
    
    /**
     * Get a FutureWaiter that is valid in this Session.
     */
    public FutureWaiter getFutureWaiter() {
        // Null only before initSession has run.
        assert fFutureWaiter != null : "No FutureWaiter";
        return fFutureWaiter;
    }
    
    /**
     * Create a controller object used (on the Client process) to send parfor commands into the
     * Session.
     */
    @Override
    public ParforController createParforController() throws SessionDestroyedException, CannotAcquireLabsException {
        return ParforControllerImpl.create(this, fRoleCommGroup);
    }
    
    /**
     * Create a controller object used (on the Client process) to send spmd commands into the
     * Session.
     */
    @Override
    public SpmdController createSpmdController() throws SessionDestroyedException, CannotAcquireLabsException {
        return SpmdControllerImpl.create(this, fRoleCommGroup);
    }

    
    /**
     * This method is used to distinguish between a true interactive
     * pmode and this pmode session being used for spmd etc.
     * @return boolean is this the session acting as an interactive
     *         parallel job.
     */
    public boolean isPoolManagerSession() {
        // TODO: We are locking in an incorrect assumption here
        return !fShutdownHandler.hasShutdownBegun() && fIsClient;
    }

    /**
     * Puts client to send path and clear commands to Labs.
     */
    public void startSendPathAndClearNotificationToLabs() {
        // Both listeners are null until initSession has run, hence the checks.
        if (fPathNotificationListener != null) {
            fPathNotificationListener.register();
        }
        if (fEditorListener != null) {
            fEditorListener.register();
        }
    }

    /**
     * Puts client to stop send path and clear commands to Labs.
     */
    public void stopSendPathAndClearNotificationToLabs() {
        if (fPathNotificationListener != null) {
            fPathNotificationListener.unregister();
        }
        if (fEditorListener != null) {
            fEditorListener.unregister();
        }
    }

    /**
     * This will shut down this Session in an orderly method.
     */
    public boolean normalShutdown() {
        return fShutdownHandler.normalShutdown();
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
        // False both before initSession has created the shutdown handler and once shutdown has
        // begun.
        return ( fShutdownHandler != null && !fShutdownHandler.hasShutdownBegun());
    }
    
    @Override
    public boolean hasSessionStarted() {
        // True once every instance in the startup latch has counted down. The latch exists only
        // after initSession, so this must not be called earlier.
        return fStartupSucceededCounter.complete();
    }

    public boolean supports64BitSerialization() {
        return fAllSupport64Bit;
    }

    /**
     * The session's task queue (client side), created by the first call; later calls return it
     * whatever queue length they pass. A lab runs its tasks through the TaskDispatcherImpl that
     * initSession registers.
     */
    public synchronized TaskQueue getTaskQueue(final int aQueueLength) throws SessionDestroyedException {
        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        if (fTaskQueue == null) {
            final TaskQueueImpl queue = new TaskQueueImpl(this, fCommGroup, aQueueLength);
            fTaskQueue = queue;
            fCommGroup.addCommunicationObserver(queue);
        }
        return fTaskQueue;
    }

    @Override
    public UUID getSessionUUID() {
        return fSessionUUID;
    }

    @Override
    public SessionRoleMapping getRoleMapping() {
        return fRoleMapping;
    }

    @Override
    public RoleCommunicationGroup getRoleCommGroup() {
        return fRoleCommGroup;
    }

    @Override
    public SessionProfilingListener getProfilingListener() {
        return fSessionProfileWrapper;
    }

    /** Keeps the count of busy workers that getClientSessionInfo reports. */
    @Override
    public SessionWorkerNotifier getSessionWorkerNotifier() {
        return new SessionWorkerNotifier() {
            @Override
            public void notifyAcquiredWorkers(final int aNumAcquired) {
                fBusyWorkers.set(aNumAcquired);
            }

            @Override
            public void notifyReleasedWorkers(final int aNumReleased) {
                fBusyWorkers.updateAndGet(busy -> Math.max(0, busy - aNumReleased));
            }
        };
    }

    /** The session's state as the session events give it, busy while workers are held. */
    @Override
    public SessionInfo getClientSessionInfo() {
        final SessionInfo info = new SessionCreatedEvent(this).getSessionInfo();
        final int busy = fBusyWorkers.get();
        return busy > 0 && info.getState() == SessionInfo.SessionState.IDLE ? SessionInfo.busy(info, busy) : info;
    }

    /** Shuts the session down as normalShutdown does, on another thread. */
    @Override
    public Future<Boolean> shutdown() {
        return CompletableFuture.supplyAsync(this::normalShutdown);
    }

    /** This session has no idle shutdown, so the idle timeout, restart and extension settings have no effect. */
    @Override
    public void setShutdownIdleTimeout(final long aTimeoutMillis) {
    }

    @Override
    public void setRestartOnClusterChange(final boolean aRestartOnClusterChange) {
    }

    @Override
    public void extendShutDownTimeout() {
    }

    /**
     * Lets each DispatchableMessage handle itself, given the raw comm group, its source and this
     * session.
     */
    private class DispatchableMessageDispatcherImpl implements Dispatcher<DispatchableMessage> {

        @Override
        public Class<DispatchableMessage> getRootMessageClass() {
            return DispatchableMessage.class;
        }

        @Override
        public void dispatch(DispatchableMessage aMessage, Instance aSource) {
            aMessage.dispatch(fCommGroup, aSource, Session.this);
        }
    }
    
    /** Object responsible for firing an event. */
    private interface SessionEndedEventDispatcher {
        void dispatch(SessionListener aSessionListener);
    }

    /**
     * Throws SessionDestroyedException if shutdown has begun. Otherwise returns the latch result:
     * true once all instances reported, false on timeout.
     */
    public boolean waitForSessionToStart(final long aTimeout, final TimeUnit aUnit) throws InterruptedException {
        if (!isSessionRunning()) {
            // Fast failure
            throw new SessionDestroyedException();
        }
        if (hasSessionStarted()) {
            // This check is not necessary just saves creating a Runnable
            return true;
        }
        assert fStartupSucceededCounter!= null : "Startup Counter missing";
        return fStartupSucceededCounter.await(aTimeout, aUnit);
    }
    
    /**
     * Called from the dispatcher thread for remote reports and once for the local instance.
     * fAllSupport64Bit starts true and is ANDed, so a single instance without 64-bit support turns
     * it off for good. fOnSessionStartupComplete must already be assigned before the latch can
     * complete.
     */
    private void startupSucceeded(final Instance aInstance, final StartupSucceeded aStartupSucceeded) {
        fStartupSucceededCounter.countDown(aInstance);
        fAllSupport64Bit = fAllSupport64Bit && aStartupSucceeded.supports64Bit();
        // Several calls may see the latch complete, but RunCallableOnce runs the callback only the
        // first time.
        if (hasSessionStarted()) { // Always execute this once after all start up messages received.
            fOnSessionStartupComplete.run();
        }
    }
    
    /**
     * The role mapping is handed to FatalErrorHandler while still empty; roles are registered
     * later in initSession.
     */
    private void initSessionServices() {
        fRoleMapping = new SessionRoleMapping();
        fErrorHandler = new FatalErrorHandler(fIsClient, fRoleMapping);
        // Single thread, so return-message notifications are handled one at a time in arrival
        // order.
        fListenerExec = Executors.newSingleThreadExecutor();

        // Combines certain messages that we expect to receive on notification from the network.
        fReturnMessageRegistry = ReturnMessageDispatcherImpl.create(fListenerExec, fErrorHandler);

        fResourceManager = new ResourceManagerImpl(null);
    }
    
    private void initSession(final Connection[] someConnections, final ProcessInstance[] someRoles, final Instance aLocalInstance) {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Initializing session.");
        final Session us = this;
        // We pass in the ObservableMessageRegistry to the CommunicationGroups so it will receive 
        // return messages delivered by the CommunicationGroups.
        try {
            // A failure here is logged and asserted, and stops initialization.
            fCommGroup = DirectCommunicationGroup.build(fErrorHandler, fReturnMessageRegistry, aLocalInstance);
            for (final Connection connection : someConnections) {
                fCommGroup.addConnection(connection);
            }
        } catch (final Exception exception) {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Failed to build CommunicationGroup", exception);
            assert false: "Failed to build comm group";
            throw new IllegalStateException("Failed to build comm group", exception);
        }
        
        // The local role is registered first, then each remote instance with the role at the same
        // index. someRoles must be at least as long as someConnections.
        fRoleMapping.registerProcess(fRole, aLocalInstance);
        for (int i=0; i<someConnections.length; i++){
            // Map each remote instance to its role.
            fRoleMapping.registerProcess(someRoles[i], someConnections[i].getRemoteInstance());
        }
        fRoleCommGroup = new RoleCommunicationGroup(fCommGroup, fRoleMapping);
        final ClosableSessionConnections closableConnections = new ClosableSessionConnections() {

            @Override
            public void run(SessionShutdownEvent anEvent) {
                closeIOStopExecutors(anEvent);
            }
        };
        
        // Only one side gets each interface. The client gets fLabs; a lab gets fClient and
        // fSpmdExec, which stay null on the client.
        fClient = null;
        fLabs = null;
        fSpmdExec = null;
        // Used to deliver messages to fReturnMessageRegistry and fMExec
        final DispatcherImpl lDispatcherImpl = DispatcherImpl.create(fRoleMapping);
        // Every addDispatcher call below comes before fCommGroup.setDispatcher, so no message is
        // delivered before its handler is registered.
        fDispatcher = lDispatcherImpl;
        lDispatcherImpl.addDispatcher(fReturnMessageRegistry.getDispatcher());
        lDispatcherImpl.addDispatcher(new DispatchableMessageDispatcherImpl());
        // Both sides have a FutureWaiter: a lab's spmd executor waits with it, and the client
        // answers a queued task's request for more sources with it.
        fFutureWaiter = new FutureWaiter(SessionConstants.sFUTURE_WAITER_BACKLOG);
        if (fIsClient) {
            fShutdownHandler = new ClientShutdownHandlerImpl(us, fCommGroup, closableConnections);
            fMExec = new ClientMExecutorImpl();
            fLabs = LabsImpl.create(us, fRoleCommGroup);
        } else {
            fShutdownHandler = LabShutdownHandlerImpl.create(us, fCommGroup, closableConnections);
            fMExec = new LabMExecutorImpl(fCommGroup);
            fClient = ClientImpl.create(fRole, fRoleCommGroup);
            fSpmdExec = new SpmdExecutorImpl(fCommGroup, fFutureWaiter);
            lDispatcherImpl.addDispatcher(fSpmdExec);
            lDispatcherImpl.addDispatcher(new TaskDispatcherImpl(us, fCommGroup));
        }
        
        // Count down as connected instances and the local one sends StartupSucceeded message out of main
        final List<Instance> instanceList = fCommGroup.getConnectedInstances();
        // The latch counts the local instance as well as each connected one. Example: a client
        // with 4 labs waits for 5 reports; a lab waits for 2, the client and itself.
        instanceList.add(aLocalInstance);        
        fStartupSucceededCounter = new ObjectCountDownLatch<Instance>(instanceList);
        lDispatcherImpl.addDispatcher(fMExec);
        lDispatcherImpl.addDispatcher(fShutdownHandler);
        
        fKeepAlive = new KeepAlive(fCommGroup, fCommGroup.getConnectedInstances(),
                KeepAlive.getKeepAlivePeriodFromSystemEnvOrDefault(), KeepAlive.getKeepAliveTimeUnitFromSystemEnvOrDefault());
        lDispatcherImpl.addDispatcher(fKeepAlive.getDispatcher());
        
        fTransfer = new Transfer(us, fRoleCommGroup);
        lDispatcherImpl.addDispatcher(fTransfer.getTransferManager());
        // Each side counts only the opposite side's startup message plus its own. A lab never
        // counts other labs.
        if (fIsClient) {
            // Client counts down when it receives messages from the labs
            lDispatcherImpl.addDispatcher(new Dispatcher<LabStartupSucceeded>() {

                @Override
                public Class<LabStartupSucceeded> getRootMessageClass() {
                    return LabStartupSucceeded.class;
                }

                @Override
                public void dispatch(LabStartupSucceeded aStartupSucceeded, Instance aSource) {
                    startupSucceeded(aSource, aStartupSucceeded);
                }
            });
        } else {
            // The lab counts down only for clients, not labs
            lDispatcherImpl.addDispatcher(new Dispatcher<ClientStartupSucceeded>() {

                @Override
                public Class<ClientStartupSucceeded> getRootMessageClass() {
                    return ClientStartupSucceeded.class;
                }

                @Override
                public void dispatch(ClientStartupSucceeded aStartupSucceeded, Instance aSource) {
                    startupSucceeded(aSource, aStartupSucceeded);
                }
            });
        }
        fPathNotificationListener = new PathNotificationListener(fCommGroup);
        fEditorListener = new EditorListener();
        
        // Create a dispatcher for messages.
        // The message dispatcher must execute messages synchronously and therefore executes in
        // a single thread. That said, we do not want any single message to affect all the other
        // messages sent in the system. So, we do not expect the dispatcher executor to be used
        // for heavy user computations.
        fDispatcherExec = Executors.newSingleThreadExecutor();

        try {
            fCommGroup.setDispatcher(fDispatcher);
        } catch (final Exception anException) {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Failed to set dispatcher for comm group", anException);
            assert false : "Failed to set dispatcher for CommunicationGroup";
            throw new IllegalStateException("Failed to set dispatcher for CommunicationGroup", anException);
        }

        // Activated only after the shutdown handler and dispatch are in place, so a reported error
        // can start a shutdown.
        fErrorHandler.activate(fShutdownHandler);

        // This will run only when the last lab signals it's session initialization is succeeding. Failure is not handled here.
        fOnSessionStartupComplete = new RunCallableOnce<Object>(
                new Runnable() { @Override public void run() {
                    fKeepAlive.start();
                    fShutdownHandler.sessionStartupComplete();
                }});

        // On the client, fOnSessionStartupComplete is set above, before the client's own
        // count-down, which may complete the latch for a pool with no labs.
        if (fIsClient) {            
            // Tell the labs that the client has started, and count the client itself.
            final ClientStartupSucceeded startupSucceededMessage = new ClientStartupSucceeded();
            fCommGroup.sendTo(fCommGroup.getConnectedInstances(), startupSucceededMessage);
            startupSucceeded(aLocalInstance, startupSucceededMessage);
        } else {
            // Add observer to GUI Thread to ensure everything is finished before we send message back to client 
            MatlabRefStore.getMatlabRef().eval(";", new CompletionObserver() {

                @Override
                public void completed(int aCommandNumber, Object anObject) {
                    if (isSessionRunning()) {
                        final LabStartupSucceeded labStartupSucceeded = new LabStartupSucceeded();
                        fRoleCommGroup.sendTo(ProcessInstance.getClientInstance(), labStartupSucceeded);
                        startupSucceeded(aLocalInstance, labStartupSucceeded);
                    }
                }
            });
        }
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Initialization complete.");
    }

    //TODO: Make this NOT do IO on the listenerExecutor
    private void closeIOStopExecutors(final SessionShutdownEvent anEvent) {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "In closeIOStopExecutors with event data: " + anEvent.getShutdownState());
        try{
            fKeepAlive.shutdownNow();
        }
        catch (final RuntimeException exception) {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Problem shutting down KeepAlive ", exception);
        }

        try {
            // Remove associated listener and stop listener threads, observing errors.
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Unregister PathNotificationListener.");
            fPathNotificationListener.unregister();
        }catch (final Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when unregistering fPathNotificationListener.", t);
        }
        try {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Unregister EditorListener.");
            fEditorListener.unregister();
        } catch (final Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when unregistering fEditorListener.", t);
        }
        // This listener is called by the ErrorHandler when errors happen, stop this listener to avoid weird stuff (aka labs throwing meaningless error messages on shutdown)
        // TODO: Figure out why this is not locking --- Shutdown could be locking up in here because the call to close IO is coming from this executor
        try {
            if (fListenerExec != null) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Stopping fListenerExec.");
                // shutdown() lets queued tasks finish but accepts no new ones. This may run on
                // this executor's own thread, so waiting for termination here would block forever.
                fListenerExec.shutdown();
            }
        } catch (final Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when stopping fInputExec.", t);
        }
        try {
            if (fDispatcherExec != null) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Stopping fDispatcherExec.");
                fDispatcherExec.shutdown();
            }
        } catch (final Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when stopping fDispatcherExec.", t);
        }
            
        /* Important note, think very carefully before changing the order of cleanup here.
         * The shutdownNow call from closeStreams on this is a cause of liveness issues.
         */
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fCommGroup.");
            // Streams are closed only after both executors stop accepting work.
            fCommGroup.closeStreams();
        } catch (final Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing fCommGroup.", t);
        }
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fMExec.");
            fMExec.destroy();
        } catch (final Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing M executor.", t);
        }
        try {
            if (fFutureWaiter != null) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fFutureWaiter.");
                fFutureWaiter.destroy();
            }
        } catch (final Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing FutureWaiter.", t);
        }
        try {
            if (fSpmdExec != null) { // On all labs we have this
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fSpmdExec.");
                fSpmdExec.destroy();
            }
        } catch (final Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing SPMD executor.", t);
        }
        try {
            // Locked because getTaskQueue creates fTaskQueue under the same monitor.
            synchronized (this) {
                if (fTaskQueue != null) {
                    PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fTaskQueue.");
                    fTaskQueue.shutdown();
                }
            }
        } catch (final Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing Task Queue.", t);
        }
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fTransfer.");
            fTransfer.destroy();
        } catch (final Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing transfer object.", t);
        }
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fReturnMessageRegistry.");
            fReturnMessageRegistry.destroy();
        } catch (final Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when closing ReturnMessageRegistry object.", t);
        }
        
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Firing SessionEndedEvent listeners.");
            // Listeners are told last, so they observe a session whose IO and executors are
            // already released.
            notifySessionEnded(anEvent);
        } catch (final Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught a Throwable when Firing SessionEndedEvent listeners.", t);
        }
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Closed IO, Executors and MExecutor.");
    }

}
