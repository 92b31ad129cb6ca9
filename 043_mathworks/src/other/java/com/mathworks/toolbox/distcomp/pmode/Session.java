/*
 * Builds and runs one pmode session, either on the client (connected to every lab) or on a lab
 * (connected only to the client). Each create method first sets the identity of this process. It
 * then calls initSessionServices, which creates the error handler, the listener executor, the
 * return message registry and the resource manager, and then initSession, which wires these into a
 * communication group and a chain of dispatchers. Startup finishes when a latch has counted
 * startup reports from every expected process, and the shutdown handler is then told.
 * closeIOStopExecutors releases the resources step by step when the shutdown handler runs it.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.DispatchableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.pmode.transfer.Transfer;
import com.mathworks.toolbox.distcomp.util.Executor;
import com.mathworks.toolbox.distcomp.util.FixedThreadPool;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.distcomp.util.ObjectCountDownLatch;
import com.mathworks.toolbox.distcomp.util.RunCallableOnce;

import java.nio.channels.SocketChannel;
import java.util.concurrent.TimeUnit;

/**
 * Pmode session abstraction
 * 
 */
public class Session implements SessionService,
        LanguageControllerProvider {

    /**
     * Lab side. This process identity is set before construction because initSession reads
     * ProcessInstance.getThisProcess(). The only peer is the client, reached over one control
     * channel. initSessionServices must run before initSession, which uses the registry and error
     * handler it creates.
     */
    static Session create(SocketChannel controlServerChannel,
            int myLabIndex) {
        ProcessInstance.setThisProcess(ProcessInstance
                .getLabInstance(myLabIndex));
        Session s = new Session(myLabIndex);
        s.initSessionServices();
        s.initSession(new SocketChannel[] { controlServerChannel },
                new ProcessInstance[] { ProcessInstance.getClientInstance() },
                ProcessInstance.getThisProcess());
        return s;
    }

    /*--**** Session object creation and initialization *****/

    static Session create(SocketChannel[] socketChannels) {
        // Client side. The participating lab list gets one entry per socket channel passed in.
        ProcessInstance.setThisProcess(ProcessInstance.getClientInstance());
        Session s = new Session();
        s.initSessionServices();
        s.initSession(socketChannels, ProcessInstance.getAllLabs(socketChannels.length),
                ProcessInstance.getThisProcess());
        return s;
    }

    /**
     * Fixed by whichever constructor runs. It selects the client or lab wiring in initSession and
     * decides which startup message each side should receive.
     */
    private final boolean fIsClient;

    /**
     * myLabIndex is not stored here; the lab identity is held only through
     * ProcessInstance.setThisProcess in create.
     */
    private Session(int myLabIndex) {
        fIsClient = false;
    }

    private Session() {
        fIsClient = true;
    }

    /**
     * Returns the client for this session.
     */
    public Client getClient() {
        return fClient;
    }

    /**
     * Returns the Labs for this session.
     */
    public Labs getLabs() {
        return fLabs;
    }

    /**
     * Returns the transfer for this session.
     */
    public Transfer getTransfer() {
        return fTransfer;
    }

    /**
     * Returns the number of labs connected to the session.
     */
    public int getPoolSize() {
        // initSession uses this to size the client's startup latch, so it must only be called
        // after fCommGroup has been built.
        return fCommGroup.getNumDestinations();
    }

    public CommunicationGroup getCommGroupForDebugONLY() {
        return fCommGroup;
    }

    public Dispatcher getDispatcherForDebugONLY() {
        return fDispatcher;
    }

    /**
     * Returns the helper object for managing/watching the file dependencies
     * from within a session. This will always return the same object
     * 
     * @return FileDependenciesAssistant
     */

    public synchronized FileDependenciesAssistant getFileDependenciesAssistant()
            throws SessionDestroyedException {
        // The check runs under the session's lock, so a session whose shutdown has begun never
        // hands out an assistant. The assistant is built on first use and the same object is
        // returned afterwards.
        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        if (fFileDependenciesAssistant == null) {
            assert fCommGroup != null : "Unable to make FileDependenciesAssistant if there is no CommunicationGroup Available";
            fFileDependenciesAssistant = new FileDependenciesAssistant(this,
                    fCommGroup);

        }
        return fFileDependenciesAssistant;
    }

    /**
     * Returns the helper object for remote composites within a session.
     * Always will return the same object.
     * 
     * @return RemoteCompositeAssistant
     */

    public synchronized RemoteCompositeAssistant getCompositeAssistant()
            throws SessionDestroyedException {
        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        // Same pattern as getFileDependenciesAssistant: a running check under the lock, then lazy
        // creation once.
        if (fRemoteCompositeAssistant == null) {
            assert fCommGroup != null : "Unable to make RemoteCompositeAssistant if there is no CommunicationGroup Available";
            fRemoteCompositeAssistant = new RemoteCompositeAssistant(this,
                    fCommGroup);
        }
        return fRemoteCompositeAssistant;
    }

    /**
     * Creates the parfor executor helper for this session.
     * 
     * @throws SessionDestroyedException
     *             if this session has been destroyed.
     * @throws CannotAcquireLabsException
     *             if the labs cannot be acquired for this
     *             {@code ParforController}.
     */
    public ParforController createParforController()
            throws SessionDestroyedException, CannotAcquireLabsException {
        // Unlike the assistants, nothing is cached here; each call asks ParforControllerImpl for a
        // new controller.
        return ParforControllerImpl.create(this, fCommGroup);
    }

    /**
     * Creates the spmd executor helper for this session.
     * 
     * @throws SessionDestroyedException
     *             if this session has been destroyed.
     * @throws CannotAcquireLabsException
     *             if the labs cannot be acquired for this
     *             {@code SpmdController}.
     */
    public SpmdController createSpmdController()
            throws SessionDestroyedException, CannotAcquireLabsException {
        return SpmdControllerImpl.create(this, fCommGroup);
    }

    /**
     * Returns true if the session can be considered a pool manager session.
     */
    public boolean isPoolManagerSession() {
        // A lab session is never a pool manager session; a client stops counting as one as soon as
        // shutdown has begun.
        return !fShutdownHandler.hasShutdownBegun() && fIsClient;
    }

    /**
     * Registers the path notification listener, if there is one.
     */
    public void startSendPathAndClearNotificationToLabs() {
        // fPathNotificationListener is only assigned near the end of initSession, so the null
        // check covers calls made before that point.
        if (fPathNotificationListener != null) {
            fPathNotificationListener.register();
        }
    }

    /**
     * Unregisters the path notification listener, if there is one.
     */
    public void stopSendPathAndClearNotificationToLabs() {
        if (fPathNotificationListener != null) {
            fPathNotificationListener.unregister();
        }
    }

    public boolean normalShutdown() {
        return fShutdownHandler.normalShutdown();
    }

    public Executor getListenerExecutor() {
        return fListenerExec;
    }

    public ErrorHandler getErrorHandler() {
        return fErrorHandler;
    }

    public ObservableMessageRegistry getReturnMessageRegistry() {
        return fReturnMessageRegistry;
    }

    public ResourceManager getResourceManager() {
        return fResourceManager;
    }

    public boolean isSessionRunning() {
        // False until initSession assigns a shutdown handler, and false again once shutdown has
        // begun.
        return ((fShutdownHandler != null) && !fShutdownHandler
                .hasShutdownBegun());
    }

    /**
     * Returns true if the startup process has completed.
     */
    public boolean hasSessionStarted() {
        // Reads the startup latch built in initSession. That latch needs getPoolSize()+1 reports
        // on a client and 2 on a lab.
        return fStartupSucceededCounter.complete();
    }

    /*--**** Session State ****/

    /**
     * 
     * Dispatcher implementation for dispatching SessionMessages.
     * 
     * Listens for arrival of startup process initialization messages on
     * client and lab.
     * 
     */
    private class SessionMessageDispatcherImpl implements
            Dispatcher<SessionMessage> {
        /**
         * Every StartupSucceeded, whether the client or the lab type, counts its source toward
         * startup. The assertions only check that the message reached the right side, so with
         * assertions off any other message type is ignored.
         */
        public void dispatch(SessionMessage message, ProcessInstance source) {
            if (message instanceof StartupSucceeded) {
                if (message instanceof ClientStartupSucceeded) {
                    assert !fIsClient : "Received a ClientStartupSucceeded message on a client";
                } else if (message instanceof LabStartupSucceeded) {
                    assert fIsClient : "Received a StartupACKFromLab on a lab.";
                }
                startupSucceeded(source);
            } else {
                assert false : "Received an unexpected class "
                        + message.getClass().getName();
            }
        }
    }

    private class DispatchableMessageDispatcherImpl implements
            Dispatcher<DispatchableMessage> {
        public void dispatch(DispatchableMessage message,
                ProcessInstance source) {
            // The message acts on itself, given the comm group, its source and this session.
            message.dispatch(fCommGroup, source, Session.this);
        }
    }

    /**
     * Throws SessionDestroyedException, which is an InterruptedException, when no shutdown handler
     * exists yet or shutdown has begun. Returns true at once if startup is already complete;
     * otherwise it returns the latch's result after waiting up to the timeout.
     */
    public boolean waitForSessionToStart(long timeout, TimeUnit unit)
            throws InterruptedException {

        if (!isSessionRunning()) {
            throw new SessionDestroyedException();
        }
        if (hasSessionStarted()) {
            return true;
        }
        assert fStartupSucceededCounter != null : "Startup Counter missing";
        return fStartupSucceededCounter.await(timeout, unit);
    }

    private void startupSucceeded(ProcessInstance source) {
        // Counts this source on the latch. Any call that then sees the latch complete runs
        // fOnSessionStartupComplete, which wraps the shutdown handler's sessionStartupComplete.
        fStartupSucceededCounter.countDown(source);
        if (hasSessionStarted()) {
            fOnSessionStartupComplete.run();
        }
    }

    private void initSessionServices() {
        // The order matters: the return message registry runs observer callbacks on the listener
        // executor and reports executor failures to the error handler, so both must exist before
        // it.
        fErrorHandler = new FatalErrorHandler(fIsClient);
        fListenerExec = FixedThreadPool.create(1);
        fReturnMessageRegistry = ReturnMessageDispatcherImpl.create(
                fListenerExec, fErrorHandler);
        fResourceManager = new ResourceManagerImpl();
    }

    private void initSession(SocketChannel[] socketChannels,
            ProcessInstance[] participatingInstances,
            ProcessInstance thisInstance) {
        // The steps run in this order: comm group, dispatcher chain, shutdown handler and
        // executors, registration with IO, error handler activation, then the startup handshake.
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Initializing session.");

        Session s = this;
        try {
            // A failure here aborts creation with IllegalStateException; nothing has been started
            // yet, so there is nothing to close.
            fCommGroup = CommunicationGroup.build(s, socketChannels,
                    participatingInstances, thisInstance);
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.THREE,
                    "Failed to build Communicationgroup", e);
            assert false : "Failed to build comm group";
            throw new IllegalStateException("Failed to build comm group", e);
        }

        // Gives the shutdown handler a way to run closeIOStopExecutors when the session stops.
        ClosableSessionConnections stopConnection = new ClosableSessionConnections() {
            public void run() {
                closeIOStopExecutors();
            }
        };
        fClient = null;
        fLabs = null;
        fSpmdExec = null;
        // The numbered steps below fix the order in which the sub-dispatchers are added to this
        // chain.
        DispatcherImpl newDispatcher = DispatcherImpl.create();
        // set up the top level dispatcher
        fDispatcher = newDispatcher;

        // 1.add the ReturnMessageDispatcher
        newDispatcher.addDispatcher(fReturnMessageRegistry.getDispatcher());
        // 2.add the dispatcher for messages which are dispatchable by the
        // comm group
        newDispatcher.addDispatcher(new DispatchableMessageDispatcherImpl());
        // 3. set up shutdown handler and executors for client or lab
        if (fIsClient) {
            // Client: needs a startup report from every lab plus one from itself, so 4 labs gives
            // a latch of 5. It reaches the labs through fLabs and creates no client proxy or SPMD
            // executor.
            fShutdownHandler = new ClientShutdownHandlerImpl(s, fCommGroup,
                    stopConnection);
            fMExec = new ClientMExecutorImpl();
            fLabs = LabsImpl.create(s, fCommGroup);
            fStartupSucceededCounter = new ObjectCountDownLatch<ProcessInstance>(
                    getPoolSize() + 1);
        } else {
            // Lab: a latch of 2, one for the client's ClientStartupSucceeded and one for its own
            // report. It gets a client proxy and an SPMD executor, which is also added as a
            // dispatcher.
            fShutdownHandler = LabShutdownHandlerImpl.create(s, fCommGroup,
                    stopConnection);
            fMExec = new LabMExecutorImpl(fCommGroup);
            fClient = ClientImpl.create(s, fCommGroup);
            fSpmdExec = new SpmdExecutorImpl(fCommGroup); // only for lab
            newDispatcher.addDispatcher(fSpmdExec);
            fStartupSucceededCounter = new ObjectCountDownLatch<ProcessInstance>(2);
        }
        // 4. MExecutor dispatcher
        newDispatcher.addDispatcher(fMExec);
        // 5. Shutdown dispatcher
        newDispatcher.addDispatcher(fShutdownHandler);
        // 6. Transfer dispatcher
        fTransfer = new Transfer(s, fCommGroup);
        newDispatcher.addDispatcher(fTransfer.getTransferManager());
        // 7. SessionMessage dispatcher
        newDispatcher.addDispatcher(new SessionMessageDispatcherImpl());

        // 8. PathNoticificationListener
        fPathNotificationListener = new PathNotificationListener(fCommGroup);

        // Now register dispatcher to IO connection
        fDispatcherExec = FixedThreadPool.create(1);

        // Incoming messages start flowing from here on. If registration fails, everything created
        // so far is closed before IllegalStateException is thrown.
        try {
            fCommGroup.setDispatcher(newDispatcher, fDispatcherExec);
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.THREE,
                    "Failed to set dispatcher for comm group", e);
            assert false : "Failed to set dispatcher for CommunicationGroup";
            closeIOStopExecutors();
            throw new IllegalStateException(
                    "Failed to set dispatcher for CommunicationGroup", e);
        }

        // activate the error handler with the shutdown handler
        fErrorHandler.activate(fShutdownHandler);

        // On completion of startup setup the client or lab
        fOnSessionStartupComplete = new RunCallableOnce<ProcessInstance>(
                new Runnable() {
                    public void run() {
                        // Runs when the startup latch completes and tells the shutdown handler
                        // that startup is done.
                        fShutdownHandler.sessionStartupComplete();
                    }
                });

        // Send ACK for startup to client/lab

        if (fIsClient) {
            // The client announces startup to every lab, then counts its own report on its latch.
            fCommGroup.sendToAll(new ClientStartupSucceeded());
            startupSucceeded(ProcessInstance.getThisProcess());
        } else {
            // On a lab, the ACK is sent once MATLAB has evaluated ";",
            // i.e. after previously queued commands have been processed.
            final Session owner = this;
            MatlabRefStore
                    .getMatlabRef()
                    .eval(";",
                            new CompletionObserver() {
                                public void completed(int arg0, Object arg1) {
                                    // If shutdown began before MATLAB ran the eval, no
                                    // acknowledgement is sent and this lab's own report is never
                                    // counted.
                                    if (owner.isSessionRunning()) {
                                        fCommGroup
                                                .sendTo(
                                                        ProcessInstance
                                                                .getClientInstance(),
                                                        new LabStartupSucceeded());
                                        startupSucceeded(ProcessInstance
                                                .getThisProcess());
                                    }

                                }
                            });

        }
        PackageInfo.LOGGER
                .log(DistcompLevel.THREE, "Initialization complete.");
    }

    /**
     * The lab count caps the result, otherwise it is 1 plus the floor of the square root. For 16
     * labs, min(16, 1+4) = 5; for 2 labs, min(2, 1+1) = 2; for 1 lab, min(1, 2) = 1.
     */
    private int getNumIOThreads(int numLabs) {
        return (int) Math.min(numLabs, 1 + Math.floor(Math.sqrt(numLabs)));
    }

    /**
     * Each resource is released in its own try block and failures are only logged, so one failing
     * step does not stop the later ones. The null checks cover fields that one side never sets,
     * such as fSpmdExec on a client.
     */
    private void closeIOStopExecutors() {
        try {
            PackageInfo.LOGGER.log(DistcompLevel.THREE,
                    "Unregister PathNotificationListener.");
            fPathNotificationListener.unregister();
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                    "Caught a throwable when unregistering "
                            + "fPathNotificationListener.", t);
        }
        try {
            if (fListenerExec != null) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                        "Stopping fListenerExec.");
                fListenerExec.destroy();
            }
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                    "Caught a throwable when stopping fInputExec.", t);
        }

        try {
            if (fDispatcherExec != null) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                        "Stopping fDispatcherExec.");
                fDispatcherExec.destroy();
            }
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                    "Caught a throwable when stopping fDispatcherExec.", t);
        }

        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fCommGroup.");
            // fCommGroup is always built by the time this runs, because initSession throws before
            // creating stopConnection or reaching the other caller if the build fails.
            fCommGroup.closeStreams();
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                    "Caught a throwable when closing fCommGroup.", t);
        }
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fMExec.");
            fMExec.destroy();
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                    "Caught a throwable when closing M executor.", t);
        }
        try {
            // Null on a client, which never creates an SPMD executor.
            if (fSpmdExec != null) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                        "Closing fSpmdExec.");
                fSpmdExec.destroy();
            }
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                    "Caught a throwable when closing SPMD executor.", t);
        }
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing fTransfer.");
            fTransfer.destroy();
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                    "Caught a throwable when closing transfer object.", t);
        }
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                    "Closing fReturnMessageRegistry.");
            // Clearing the registry drops every registered return message observer, so later
            // return messages find no list and are skipped by dispatch.
            fReturnMessageRegistry.destroy();
        } catch (Throwable t) {
            PackageInfo
                    .LOGGER
                    .log(DistcompLevel.ZERO,
                            "Caught a throwable when closing ReturnMessageRegistry object.",
                            t);
        }

        PackageInfo.LOGGER.log(DistcompLevel.THREE,
                "Closed IO, Executors and MExecutor.");
    }

    /**
     * A single-thread executor that the return message registry uses for observer callbacks;
     * getListenerExecutor exposes it.
     */
    private Executor fListenerExec;

    private ObservableMessageRegistry fReturnMessageRegistry;

    private ErrorHandler fErrorHandler;

    private ResourceManager fResourceManager;

    // Session executors
    private Executor fDispatcherExec;

    // Session Communication

    private CommunicationGroup fCommGroup;

    /**
     * The same chain that is registered with the comm group; it is read only by
     * getDispatcherForDebugONLY.
     */
    private Dispatcher<Message> fDispatcher;

    private MExecutor fMExec;
    private SpmdExecutor fSpmdExec; // only valid for lab

    /**
     * Counts startup reports by process instance; initSession sets its size for each side.
     */
    private ObjectCountDownLatch<ProcessInstance> fStartupSucceededCounter;

    // used to signal the shutdown handler on session startup completion
    private RunCallableOnce<ProcessInstance> fOnSessionStartupComplete;

    /**
     * Created lazily under the session lock by getCompositeAssistant and reused after that;
     * getFileDependenciesAssistant does the same for fFileDependenciesAssistant.
     */
    private RemoteCompositeAssistant fRemoteCompositeAssistant;

    private FileDependenciesAssistant fFileDependenciesAssistant;

    private Transfer fTransfer;

    /**
     * Set only on a lab; fLabs is set only on a client, and the other field stays null.
     */
    private Client fClient;

    private Labs fLabs;

    /**
     * Null until initSession assigns it, which keeps isSessionRunning false before then.
     */
    private ShutdownHandler fShutdownHandler;

    /**
     * Created in initSession; the start and stop methods register and unregister it, and
     * closeIOStopExecutors unregisters it.
     */
    private PathNotificationListener fPathNotificationListener;

}
