/*
 * Implements the Connector lifecycle by driving a native library through JNI and wiring Java
 * service providers onto an inner message connector. doInit builds the components once, and
 * doStart starts the native side and then registers providers and starts services. doStart is
 * reached either from doEnsureServiceOn or from the autostart thread once native startup
 * completes. doStop and doShutdown undo this in roughly reverse order. A State field read and
 * written under this object's monitor guards the transitions, and only STARTED counts as running.
 * Static-content requests are built as small messages and sent through a context along a four-step
 * address, blocking until the reply arrives.
 */
package com.mathworks.matlabserver.connector.impl;

import com.mathworks.connector.Address;
import com.mathworks.connector.Context;
import com.mathworks.connector.Future;
import com.mathworks.connector.Message;
import com.mathworks.connector.ServiceProvider;
import com.mathworks.connector.client_services.ClientBrowserServiceImpl;
import com.mathworks.connector.client_services.ClientCommandWindowServiceImpl;
import com.mathworks.connector.client_services.ClientEditorServiceImpl;
import com.mathworks.connector.client_services.UserManagerImpl;
import com.mathworks.connector.cosg.impl.CosgServiceProvider;
import com.mathworks.connector.json.JsonSerializer;
import com.mathworks.connector.json.impl.JsonDeserializationServiceProvider;
import com.mathworks.connector.json.impl.JsonSerializationServiceProvider;
import com.mathworks.connector.json.impl.JsonSerializerImpl;
import com.mathworks.connector.message_service.api.JniMessageServiceAdaptor;
import com.mathworks.connector.message_service.impl.JniMessageServiceAdaptorImpl;
import com.mathworks.connector.native_bridge.NativeBridge;
import com.mathworks.connector.native_bridge.impl.NativeBridgeImpl;
import com.mathworks.connector.native_bridge.impl.NativeBridgeServiceProvider;
import com.mathworks.cosg.CosgRegistry;
import com.mathworks.cosg.CosgRegistryFactory;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.matlabserver.connector.api.ConnectorLifecycleHelper;
import com.mathworks.matlabserver.connector.api.Server;
import com.mathworks.matlabserver.connector.http.AddStaticContentPath;
import com.mathworks.matlabserver.connector.http.AddStaticContentPathResponse;
import com.mathworks.matlabserver.connector.http.GetStaticContentPath;
import com.mathworks.matlabserver.connector.http.GetStaticContentPathResponse;
import com.mathworks.matlabserver.connector.http.RemoveStaticContentPath;
import com.mathworks.matlabserver.connector.util.SessionNonceHelper;
import com.mathworks.matlabserver.internalservices.workersecurity.UserManager;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistry;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFactory;
import com.mathworks.matlabserver.workercommon.client.impl.ClientServiceRegistryImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.eval.WorkerEvalExecutionListener;
import com.mathworks.matlabserver.workercommon.messageservices.matlabexecutionservices.MatlabExecutionStateImpl;
import com.mathworks.matlabserver.workercommon.messageservices.matlabexecutionservices.MatlabExecutionStateRequestMessageDO;
import com.mathworks.matlabserver.workercommon.messageservices.matlabexecutionservices.MatlabExecutionStateResponseMessageDO;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.peermodel.synchronizer.utils.PeerModelInitialize;
import com.mathworks.services.editordataservice.EditorDataServiceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ConnectorImpl extends Connector {
    /**
     * Only STARTED is treated as running; a previous state of STOPPED or UNINITIALIZED is what
     * makes a start notify the lifecycle helper.
     */
    private enum State {UNINITIALIZED, STOPPED, AUTOSTARTING, STARTING, STARTED, ERRORED}

    /**
     * Starts UNINITIALIZED, so the first successful start, whether autostarted or explicit,
     * triggers callConnectorStarted.
     */
    private State state = State.UNINITIALIZED;
    /**
     * Set once doInit has built the components and never cleared by doStop, so a restart reuses
     * the same objects.
     */
    private boolean initialized = false;
    /**
     * Keeps the editor data service from being initialized more than once across restarts.
     */
    private boolean editorInitialized = false;

    /**
     * Inner message connector from the generic connector package; service providers are added to
     * it and removed from it under string addresses such as connector/nativeBridge.
     */
    private com.mathworks.connector.Connector connector;
    private NativeBridge nativeBridge;
    private ServiceProvider nativeBridgeServiceProvider;
    private CosgServiceProvider cosgServiceProvider;
    private ClientEditorServiceImpl clientEditorService;
    private ClientBrowserServiceImpl clientBrowserService;
    private ClientCommandWindowServiceImpl clientCommandWindowService;
    private UserManagerImpl userManager;
    private JsonSerializer jsonSerializer;
    private JsonSerializationServiceProvider serializationServiceProvider;
    private JsonDeserializationServiceProvider deserializationServiceProvider;
    private SessionNonceHelperImpl sessionNonce;
    /**
     * Context used by the static-content methods; those methods only use it once the state is
     * STARTED, which implies doStart has already called doInit to create it.
     */
    private Context context;
    /**
     * Created in initV1Connector, so doGetLifecycleHelper returns null until doInit has run.
     */
    private ConnectorLifecycleHelper lifecycleHelper;

    static {
        // Loads the JNI library behind every native method below when the class is initialized; if
        // the library cannot be found, class initialization fails with an UnsatisfiedLinkError.
        System.loadLibrary("mwconnectorjavaconnectorjavaimpljni");
    }

    private static native int doNativeGetPort();

    private static native int doNativeGetSecurePort();

    private static native String doNativeGetCertificateLocation();

    private static native String doNativeGetUrl(String webPath);

    /**
     * doAutostart passes the Runnable that continues startup on the Java side.
     */
    private static native void doNativeWaitForRunning(Runnable readyCallback);

    private static native void doNativeEnsureServiceOn();

    private static native void doNativeStart();

    private static native void doNativeShutdown();

    private static native void doNativeLog(String channel, String message);

    private static native boolean doNativeGetAutostartEnabled();

    @Override
    public int doGetPort() {
        return doNativeGetPort();
    }

    @Override
    protected int doGetSecurePort() {
        return doNativeGetSecurePort();
    }

    @Override
    protected void doSetCachedState(boolean newRunning, int httpPort, int httpsPort) {
        // Nothing is cached here; ports are queried from native code on each call
    }

    @Override
    protected ConnectorLifecycleHelper doGetLifecycleHelper() {
        return this.lifecycleHelper;
    }

    @Override
    protected synchronized boolean doIsRunning() {
        // Same test as doIsStarted, so AUTOSTARTING and STARTING count as not running and the
        // static-content methods only log during startup.
        return this.state == State.STARTED;
    }

    @Override
    protected String doGetCertificateLocation() {
        return doNativeGetCertificateLocation();
    }

    @Override
    protected String doGetUrl(String webPath) {
        // Plain getUrl always resolves to the HTTPS URL supplied by native code.
        return doGetHttpsUrl(webPath);
    }

    @Override
    protected synchronized String doGetUrl(String webPath, boolean forceHttp) {
        // With forceHttp set, the call reaches doGetHttpUrl, which always throws
        // IllegalArgumentException.
        if (forceHttp) {
            return doGetHttpUrl(webPath);
        }
        return doGetUrl(webPath);
    }

    @Override
    protected String doGetHttpsUrl(String webPath) {
        return doNativeGetUrl(webPath);
    }

    @Override
    protected String doGetHttpUrl(String webPath) {
        throw new IllegalArgumentException("HTTP is no longer supported - please use Connector.getUrl instead.");
    }

    @Override
    protected void doAutostart() throws Exception {
        // The wait runs on its own thread so that doAutostart returns immediately.
        final Thread autostartThread = new Thread() {

            @Override
            public void run() {
                doLog("connector::autostart", "Java doAutostart");
                final ConnectorImpl.State oldState;
                // Records the previous state before switching to AUTOSTARTING, so the callback can
                // decide whether this counts as a fresh start.
                synchronized (ConnectorImpl.this) {
                    oldState = ConnectorImpl.this.state;
                    ConnectorImpl.this.state = ConnectorImpl.State.AUTOSTARTING;
                }

                doNativeWaitForRunning(()-> {
                    doLog("connector::autostart", "Java doAutostart done starting native");

                    // doStart is synchronized and skips its body once STARTED, so if
                    // doEnsureServiceOn gets there first the services are not started twice.
                    ConnectorImpl.this.doStart();

                    doLog("connector::lifecycle", "Java doEnsureServiceOn old state: " + oldState);
                    // Example: if doEnsureServiceOn had already set STARTING when this thread
                    // captured the state, oldState is STARTING and no second callConnectorStarted
                    // is sent from here.
                    if (oldState == ConnectorImpl.State.STOPPED || oldState == ConnectorImpl.State.UNINITIALIZED) {
                        doLog("connector::autostart", "Java doAutostart call connectorStarted");
                        ConnectorImpl.this.lifecycleHelper.callConnectorStarted();
                    }
                });
            }
        };

        // Daemon, so a thread still waiting on native startup does not keep the JVM alive.
        autostartThread.setDaemon(true);
        autostartThread.start();
    }

    @Override
    protected void doEnsureServiceOn() throws Exception {
        final State oldState;

        // The check and the switch to STARTING happen under one lock; a second caller arriving
        // meanwhile sees STARTING as its old state and so does not notify listeners again.
        synchronized (this) {
            if(state == State.STARTED) {
                return;
            } else {
                // Log the current state together with the calling stack
                StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
                String methodName = "";
                for (StackTraceElement e : stacktrace) {
                    // Builds a chain from the innermost frame outward, typically starting with
                    // Thread.getStackTrace <- ConnectorImpl.doEnsureServiceOn <- followed by the
                    // callers.
                    methodName += e.getClassName() + "." + e.getMethodName() + " <- ";
                }

                doLog("connector::lifecycle", "Java doEnsureServiceOn " + state.toString() + " " + methodName);
                oldState = state;
                state = State.STARTING;
            }
        }

        try {
            doLog("connector::lifecycle", "Java doEnsureServiceOn calling native");
            // If this throws, the exception is printed and rethrown before doStart runs, and the
            // state stays at STARTING.
            doNativeEnsureServiceOn();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

        // This does nothing if the autostart path has already reached STARTED.
        doStart();

        doLog("connector::lifecycle", "Java doEnsureServiceOn old state: " + oldState);
        // Notifies only when coming from a stopped or never-started state, so one start produces
        // one notification.
        if(oldState == State.STOPPED || oldState == State.UNINITIALIZED) {
            doLog("connector::lifecycle", "Java doEnsureServiceOn call connectorStarted");
            this.lifecycleHelper.callConnectorStarted();
        }
    }

    @Override
    protected boolean doShutdown() throws Exception {
        // Java services are torn down and the state is set under the lock, while native shutdown
        // runs outside it. The state becomes STOPPED even from UNINITIALIZED, so a later start
        // still sends callConnectorStarted.
        synchronized (this) {
            doStop();
            state = State.STOPPED;
        }
        doNativeShutdown();
        // Returns true whenever the native shutdown call does not throw.
        return true;
    }


    protected void doAddWebAddOnsPath(String webPath, String filePath) {
        // When the connector is not STARTED, the request is only logged and otherwise ignored.
        if(doIsRunning()) {
            // A null argument fails here with NullPointerException rather than
            // IllegalArgumentException.
            if (webPath.isEmpty() || filePath.isEmpty()) {
                doLog("connector::lifecycle", "Java addWebAddOnsPath path and folder must not be empty");
                throw new IllegalArgumentException("Web Add Ons must not be an empty path or folder.");
            }

            java.io.File folder = new java.io.File(filePath);
            // Only existence is checked, so a path naming a regular file also passes.
            if (!folder.exists()) {
                doLog("connector::lifecycle", "Java addWebAddOnsPath folder must exist: " + filePath);
                throw new IllegalArgumentException("Web Add Ons folder does not exist");
            }

            AddStaticContentPath message = new AddStaticContentPath();
            // Add-ons are placed under /addons/; for example, webPath "tools" with a folder
            // becomes /addons/tools.
            message.httpPath = "/addons/" + webPath;
            message.fsPath = filePath;
            message.enableCache = true;
            message.isDeprecated = true;

            // The address lists the JSON serializer, the native bridge, the JSON deserializer and
            // the static content manager; the first three are the providers that startJson and
            // startNativeBridge register.
            Address address = new Address(new String[]{"connector/json/serialize",
                    "connector/nativeBridge",
                    "connector/json/deserialize",
                    "connector/http/staticContentManager"});

            try {
                Future<Message> future = context.handle(message, address);
                // Blocks until the request completes; the reply's content is not used, so only a
                // failure has any effect.
                future.get();
            } catch (Exception ex) {
                doLog("connector::lifecycle", "Java addWebAddOnsPath error: " + ex.getMessage());
                throw ex;
            }
        }else{
            doLog("connector::lifecycle", "Java addWebAddOnsPath connector is not running");
        }
    }

    @Override
    protected String doAddStaticContentOnPath(String route,
                                              String path,
                                              boolean localizeContent,
                                              boolean enableUniqueIdentifier,
                                              boolean skipCompatibilityList) throws Exception {
        // Stays "" and is returned as is when the connector is not running.
        String contentUrlPath = "";

        if(doIsRunning()) {
            if (route.isEmpty() || path.isEmpty()) {
                doLog("connector::lifecycle", "Java addStaticContentOnPath path and folder must not be empty");
                throw new IllegalArgumentException("Route identifier and Path must not be an empty path or folder.");
            }

            final java.io.File folder = new java.io.File(path);
            if (!folder.exists()) {
                doLog("connector::lifecycle", "Java addStaticContentOnPath folder must exist: " + path);
                throw new IllegalArgumentException("The path identifier points to a folder which does not exist");
            }

            final AddStaticContentPath message = new AddStaticContentPath();
            // For example, route "myapp" is requested as /myapp; the URL path returned to the
            // caller is taken from the response, not from this string.
            message.httpPath = '/' + route;
            message.fsPath = path;
            // Caching is always on for this route; the three caller flags are copied as given.
            message.enableCache = true;
            message.localizeContent = localizeContent;
            message.enableUniqueIdentifier = enableUniqueIdentifier;
            message.skipCompatibilityList = skipCompatibilityList;

            final Address address = new Address(new String[]{"connector/json/serialize",
                    "connector/nativeBridge",
                    "connector/json/deserialize",
                    "connector/http/staticContentManager"});
            try {
                Future<Message> future = context.handle(message, address);
                // The cast expects the deserializer to yield an AddStaticContentPathResponse; any
                // other type throws ClassCastException, which the catch logs and rethrows.
                AddStaticContentPathResponse response = (AddStaticContentPathResponse) future.get();
                contentUrlPath = response.httpPath;
            } catch (Exception ex) {
                doLog("connector::lifecycle", "Java addStaticContentOnPath error: " + ex.getMessage());
                throw ex;
            }
        } else {
            doLog("connector::lifecycle", "Java addStaticContentOnPath connector is not running");
        }
        return contentUrlPath;
    }

    @Override
    protected String doGetStaticContentOnPath(String path) throws Exception {
        // Returned as "" when the connector is not running.
        String contentUrlPath = "";

        if (doIsRunning()) {
            if (path.isEmpty()) {
                doLog("connector::lifecycle", "Java getStaticContentOnPath path must not be empty");
                throw new IllegalArgumentException("Path must not be an empty path.");
            }

            // Looks up by filesystem folder, the reverse direction of the add call, which is keyed
            // by route.
            GetStaticContentPath message = new GetStaticContentPath();
            message.fsPath = path;

            Address address = new Address(new String[]{"connector/json/serialize",
                    "connector/nativeBridge",
                    "connector/json/deserialize",
                    "connector/http/staticContentManager"});

            try {
                Future<Message> future = context.handle(message, address);
                // As in the add call, a reply of another type throws ClassCastException, which is
                // logged and rethrown.
                GetStaticContentPathResponse response = (GetStaticContentPathResponse) future.get();
                contentUrlPath = response.httpPath;
            } catch (Exception ex) {
                doLog("connector::lifecycle", "Java getStaticContentOnPath error: " + ex.getMessage());
                throw ex;
            }
        } else {
            doLog("connector::lifecycle", "Java getStaticContentOnPath connector is not running");
        }
        return contentUrlPath;
    }

    @Override
    protected void doRemoveStaticContentOnPath(String route) throws Exception {
        if(doIsRunning()) {
            if (route.isEmpty()) {
                doLog("connector::lifecycle", "Java removeStaticContentOnPath route must not be empty");
                throw new IllegalArgumentException("Route identifier must not be an empty path.");
            }

            RemoveStaticContentPath message = new RemoveStaticContentPath();
            // Must match the path form used when adding; for example, route "myapp" removes
            // /myapp, and an add-on registered as "tools" needs route "addons/tools".
            message.httpPath = '/' + route;

            Address address = new Address(new String[]{"connector/json/serialize",
                    "connector/nativeBridge",
                    "connector/json/deserialize",
                    "connector/http/staticContentManager"});

            try {
                Future<Message> future = context.handle(message, address);
                // Waits for completion so that failures surface here through get.
                future.get();
            } catch (Exception ex) {
                doLog("connector::lifecycle", "Java removeStaticContentOnPath error: " + ex.getMessage());
                throw ex;
            }
        }else{
            doLog("connector::lifecycle", "Java removeStaticContentOnPath connector is not running");
        }
    }

    /**
     * Order matters: later steps use the connector from initConnector, and initV1Connector and
     * initClientServices use the serializer created by initJson.
     */
    public synchronized void doInit() {
        if (!doIsInitialized()) {
            initConnector();
            initNativeBridge();
            initMessageService();
            initCosg();
            initJson();
            initV1Connector();
            initClientServices();
            this.initialized = true;
        }
    }

    public synchronized void doStart() {
        doLog("connector::lifecycle", "Java doStart called");
        // Makes sure the components exist, so doStart works without a separate prior doInit.
        doInit();
        if(!doIsStarted()) {
            doLog("connector::lifecycle", "Java doStart executing");
            // The native side starts first, then the Java providers; the client services, whose
            // addresses name the JSON and native bridge providers, start after those providers are
            // registered.
            doNativeStart();
            startOpaqueJavaInterface();
            startNativeBridge();
            startMessageService();
            startPeerModel();
            startCosg();
            startJson();
            startV1Connector();
            startClientServices();
            // STARTED is set before the editor is initialized, and startEditor catches its own
            // failures, so an editor problem never leaves the connector unstarted.
            state = State.STARTED;
            startEditor();
        }
        doLog("connector::lifecycle", "Java doStart done");
    }

    public synchronized void doStop() {
        // Acts only when STARTED; the peer model, the editor and the class-loader registration are
        // not undone here.
        if (doIsStarted()) {
            stopClientServices();
            stopV1Connector();
            stopJson();
            stopCosg();
            stopMessageService();
            stopNativeBridge();
            state = State.STOPPED;
        }
    }

    public synchronized boolean doIsStarted() {
        return state == State.STARTED;
    }

    public synchronized boolean doIsInitialized() {
        return this.initialized;
    }

    private void initConnector() {
        // Fully qualified because this class has the same simple name ConnectorImpl.
        this.connector = new com.mathworks.connector.impl.ConnectorImpl();
    }

    private void initNativeBridge() {
        this.nativeBridgeServiceProvider = new NativeBridgeServiceProvider();
        // The bridge wraps the connector from initConnector, so initConnector must run first.
        this.nativeBridge = new NativeBridgeImpl(this.connector);
    }

    private void initMessageService() {
        JniMessageServiceAdaptor.setImpl(new JniMessageServiceAdaptorImpl());
    }

    private void initCosg() {
        // Gets its own context, with an address that runs through the native bridge to cosg
        // registration.
        this.cosgServiceProvider = new CosgServiceProvider(this.connector.newContext(), new Address(new String[]{"connector/nativeBridge", "connector/cosg/registration"}));
    }

    private void initJson() {
        this.jsonSerializer = new JsonSerializerImpl();
        this.serializationServiceProvider = new JsonSerializationServiceProvider(this.jsonSerializer);
        this.deserializationServiceProvider = new JsonDeserializationServiceProvider(this.jsonSerializer);
    }

    private void initV1Connector() {
        this.context = this.connector.newContext();
        // The nonce helper gets its own context rather than sharing the one used for
        // static-content messages.
        this.sessionNonce = new SessionNonceHelperImpl(this.jsonSerializer, this.connector.newContext());
        // Publishes the helper through a static holder so other code can reach it; Server.init
        // does the same for a new ServerImpl.
        SessionNonceHelper.init(this.sessionNonce);
        this.lifecycleHelper = new ConnectorLifecycleHelperImpl();
        Server.init(new ServerImpl());
    }

    private void initClientServices() {
        // Each remote service gets its own context and a four-step address ending at a different
        // v1 target.
        ClientServiceRegistry clientServiceRegistry = new ClientServiceRegistryImpl();
        this.clientEditorService = new ClientEditorServiceImpl(
                this.jsonSerializer, this.connector.newContext(),
                new Address(new String[]{"connector/json/serialize", "connector/nativeBridge", "connector/json/deserialize", "connector/v1/editor"}));
        clientServiceRegistry.registerService("ClientEditorService", clientEditorService);

        this.clientBrowserService = new ClientBrowserServiceImpl(
                this.jsonSerializer, this.connector.newContext(),
                new Address(new String[]{"connector/json/serialize", "connector/nativeBridge", "connector/json/deserialize", "connector/v1/hitchhiker"}));
        clientServiceRegistry.registerService("ClientBrowserService", clientBrowserService);

        this.clientCommandWindowService = new ClientCommandWindowServiceImpl();
        clientServiceRegistry.registerService("ClientCommandWindowService", clientCommandWindowService);

        this.userManager = new UserManagerImpl(
                this.jsonSerializer, connector.newContext(),
                new Address(new String[]{"connector/json/serialize", "connector/nativeBridge", "connector/json/deserialize", "connector/v1/worker"}),
                new Address(new String[]{"connector/json/serialize", "connector/nativeBridge", "connector/json/deserialize", "connector/v1/information"})
            );
        clientServiceRegistry.registerService(UserManager.SERVICE_ID, userManager);

        // The registry is made globally visible only after all four services are registered in it.
        ClientServiceRegistryFactory.setClientServiceRegistry(clientServiceRegistry);
    }

    private void startOpaqueJavaInterface() {
        try {
            Class<?> OJI = Connector.getClassLoader().loadClass("com.mathworks.jmi.OpaqueJavaInterface");
            Method method = OJI.getMethod("registerClassLoader", ClassLoader.class);
            // Called as a static method through a null receiver, handing over the Connector class
            // loader.
            method.invoke(null, Connector.getClassLoader());
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            // Ignored when OpaqueJavaInterface cannot be loaded or invoked
        }
    }

    private void startNativeBridge() {
        // The static implementation is set before the provider is exposed; stopNativeBridge
        // removes both again.
        NativeBridge.setImpl(this.nativeBridge);
        this.connector.addServiceProvider("connector/nativeBridge", nativeBridgeServiceProvider);
    }

    private void startMessageService() {
        JniMessageServiceAdaptor.start();
    }

    private void startPeerModel() {
        PeerModelInitialize.initialize();
    }

    private void startCosg() {
        CosgRegistry registry = CosgRegistryFactory.getRegistry();
        // This handler is deregistered again in stopCosg, so restarts do not register it twice
        // under the same name.
        registry.registerMessageHandler("MatlabExecutionState",
                new MatlabExecutionStateImpl(),
                MatlabExecutionStateRequestMessageDO.class,
                MatlabExecutionStateResponseMessageDO.class);

        this.connector.addServiceProvider("connector/cosg/adaptor", cosgServiceProvider);
        this.cosgServiceProvider.start();
        // The same singleton listener is removed in stopCosg, which keeps adds and removes paired
        // across restarts.
        MLExecuteServices.addMLExecutionListener(WorkerEvalExecutionListener.getInstance());
    }

    private void startJson() {
        this.connector.addServiceProvider("connector/json/serialize", serializationServiceProvider);
        this.connector.addServiceProvider("connector/json/deserialize", deserializationServiceProvider);
    }

    private void startV1Connector() {
        // register supported message types for SimpleTypeSerializer
        jsonSerializer.registerSimpleType("connector/http/AddStaticContentPath", AddStaticContentPath.class);
        jsonSerializer.registerSimpleType("connector/http/AddStaticContentPathResponse", AddStaticContentPathResponse.class);
        jsonSerializer.registerSimpleType("connector/http/GetStaticContentPath", GetStaticContentPath.class);
        jsonSerializer.registerSimpleType("connector/http/GetStaticContentPathResponse", GetStaticContentPathResponse.class);
        jsonSerializer.registerSimpleType("connector/http/RemoveStaticContentPath", RemoveStaticContentPath.class);
        // Started after the message types are registered; stopV1Connector deregisters the types
        // and then stops it.
        this.sessionNonce.start();
    }

    private void startEditor() {
        try {
            // The flag is set before initialize runs, so a failed initialization is not retried on
            // a later start.
            if (!this.editorInitialized) {
                this.editorInitialized = true;
                EditorDataServiceManager.getInstance().initialize();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void startClientServices() {
        clientEditorService.start();
        clientBrowserService.start();
        userManager.start();
    }

    private void stopNativeBridge() {
        this.connector.removeServiceProvider("connector/nativeBridge");
        NativeBridge.setImpl(null);
    }

    private void stopCosg() {
        // Reverse of startCosg: the listener and handler are removed before the provider stops and
        // is unregistered.
        MLExecuteServices.removeMLExecutionListener(WorkerEvalExecutionListener.getInstance());
        CosgRegistry registry = CosgRegistryFactory.getRegistry();
        registry.deregisterMessageHandler("MatlabExecutionState");
        cosgServiceProvider.stop();
        this.connector.removeServiceProvider("connector/cosg/adaptor");
    }

    private void stopMessageService() {
        JniMessageServiceAdaptor.stop();
    }

    private void stopJson() {
        this.connector.removeServiceProvider("connector/json/serialize");
        this.connector.removeServiceProvider("connector/json/deserialize");
    }

    private void stopV1Connector() {
        // deregister supported message types for SimpleTypeSerializer
        jsonSerializer.deregisterSimpleType("connector/http/AddStaticContentPath");
        jsonSerializer.deregisterSimpleType("connector/http/AddStaticContentPathResponse");
        jsonSerializer.deregisterSimpleType("connector/http/GetStaticContentPath");
        jsonSerializer.deregisterSimpleType("connector/http/GetStaticContentPathResponse");
        jsonSerializer.deregisterSimpleType("connector/http/RemoveStaticContentPath");
        sessionNonce.stop();
    }

    private void stopClientServices() {
        clientEditorService.stop();
        clientBrowserService.stop();
        userManager.stop();
    }

    private synchronized State getState() {
        return this.state;
    }

    @Override
    protected void doLog(String channel, String message) {
        // Every log line goes to native logging under a channel such as connector::lifecycle or
        // connector::autostart.
        doNativeLog(channel, message);
    }

    @Override
    protected boolean doGetAutostartEnabled() {
        return doNativeGetAutostartEnabled();
    }
}
