package com.mathworks.toolbox.coder.web;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlwidgets.MatlabHyperlinkHandler;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.net.URL;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base implementation of {@link WebClient} which includes various utility functions and
 * complex state transitions.
 */
public abstract class AbstractWebClient implements WebClient {

    /**
     * Counter from which client IDs are generated, seeded with the current time in
     * milliseconds.
     */
    private static final AtomicLong ID_COUNTER = new AtomicLong(System.currentTimeMillis());

    /**
     * Object to use for synchronized block parameter.
     */
    private final Object fMutex;

    /**
     * Mapping of state-specific task that should be run when this client transitions into that
     * state.
     */
    private final Map<WebClientState, List<Runnable>> fStateTasks;

    /**
     * Mapping of (lower case) URI scheme to the runnable responsible for processing the
     * URI.
     */
    private final Map<String, ParameterRunnable<String>> fLinkHandlers;

    /**
     * Path to read release build.
     */
    private final String fReleasePath;

    /**
     * Path to read debug build.
     */
    private final String fDebugPath;

    /**
     * Component-specific message bus for this client.
     */
    private MessageBus fLocalMessageBus;

    /**
     * ID which is unique to this life-cycle of the client.
     */
    private volatile String fClientId;

    /**
     * Current activity state of this component.
     */
    private volatile WebClientState fClientState;

    /**
     * Handler to process global hyperlink requests, overriding any installed request
     * handler.
     */
    private volatile ParameterRunnable<String> fGlobalHyperlinkHandler;

    /**
     * Context in which this client is launching.
     */
    private volatile WebAppContext fWebContext;

    /**
     * The current display URL, in the event that {@link #getCurrentUrl()} is requested by
     * the API.
     */
    private volatile URL fCurrentUrl;

    /**
     * Indicates whether the current client is in the process of shutting down.
     */
    private volatile boolean fShuttingDown;

    /**
     * Current handshake task. This is stored to ensure that future activations do not mix
     * callbacks with a stale activation attempt.
     */
    private volatile ClientSetupTask fCurrentHandshakeTask;

    /**
     * Constructs a new {@link AbstractWebClient}.
     *
     * @param resourceBase the name of the folder containing the resources. This value will
     *                     be used to automatically construct display URLs.
     */
    protected AbstractWebClient(@NotNull final String resourceBase) {
        // Both paths use the same separator rule: a trailing "/" is kept and otherwise one is
        // added. So "res" and "res/" both give "res/index.html" and "res/index-debug.html".
        this(resourceBase + (resourceBase.endsWith("/") ? "" : "/") + "index.html",
             resourceBase + (resourceBase.endsWith("/") ? "" : "/") + "index-debug.html");
    }

    /**
     * Constructs a new {@link AbstractWebClient} with all configuration parameters.
     *
     * @param releasePath the path of the resource to be opened when in release mode.
     * @param debugPath   the path of the resource to be opened when in debug mode.
     */
    protected AbstractWebClient(@NotNull final String releasePath,
                                @NotNull final String debugPath) {
        fReleasePath = releasePath;
        fDebugPath = debugPath;
        // An EnumMap is not thread-safe, so every read and write of fStateTasks happens while
        // holding fMutex (see whenState and doSetState).
        fStateTasks = new EnumMap<WebClientState, List<Runnable>>(WebClientState.class);
        // Handlers are registered and looked up without fMutex, so the map itself must be
        // concurrent. A ConcurrentHashMap rejects a null handler with an exception.
        fLinkHandlers = new ConcurrentHashMap<String, ParameterRunnable<String>>();
        fMutex = new Object();
        fClientState = WebClientState.UNINITIALIZED;
        fShuttingDown = false;
        // The ID must exist before init, which names the local message bus after it. It is
        // replaced each time the client enters DEACTIVATED.
        fClientId = generateClientId();
        // Must come after fLinkHandlers is created, because registration writes into that map.
        registerDefaultHyperlinkHandlers();
    }

    /**
     * Generates a new client-ID. Sequential IDs are separated by a randomized increment of
     * the shared counter.
     * <p/>
     * The ID will always be represented as a number in the base-16 number format.
     *
     * @return a string representing the client part of a hexadecimal number.
     */
    @NotNull
    private static String generateClientId() {
        // Advance the counter by 2016 plus a random amount of up to 1000
        final long milliseconds = 2016L + Math.round(1000 * Math.random());
        // getAndAdd returns the value before the increment, so the first ID is the seed itself in
        // hex. Each later ID is 2016 to 3016 above the previous one, e.g. seed 1000 gives "3e8"
        // and the next is at least 3016, i.e. "bc8".
        return Long.toHexString(ID_COUNTER.getAndAdd(milliseconds));
    }

    //region WebClient Implementation

    @Override
    public final void init(@NotNull final WebAppContext context) {
        // The wrapper makes getWebContext().getMessageBus() return this client's own bus. It reads
        // fLocalMessageBus on every call, so it sees the bus assigned on the next line and the
        // null set on shutdown.
        fWebContext = new ContextWrapper(context);
        fLocalMessageBus = context.getMessageBus().addMessageBus("AbstractWebClient-" + fClientId, true);

        // Startup runs on the connector task thread, which initializes the connector first. Until
        // this task runs, the state stays UNINITIALIZED, and shutdown ignores the client during
        // that time.
        getWebContext().getConnectorApi().runOnTaskThread(new Runnable() {
            @Override
            public void run() {
                if (!fShuttingDown) {
                    // Entering DEACTIVATED also replaces fClientId. The handshake channels
                    // therefore use a different ID from the one in the local bus name.
                    setState(WebClientState.DEACTIVATED);
                    doStartup();
                }
            }
        });
    }

    @Override
    public final void shutdown() {
        shutdown(false);
    }

    @Override
    public final void shutdownNow() {
        shutdown(true);
    }

    /**
     * Shutdown internal routine which is used to cover for the differing needs of
     * {@link #shutdown()} and {@link #shutdownNow()}.
     *
     * @param shutdownNow indicates whether the shutdown should be performed immediately or
     *                    after various tasks are performed.
     */
    private void shutdown(final boolean shutdownNow) {
        // Do nothing if already shutting down or never initialized
        if (fShuttingDown || getState() == WebClientState.UNINITIALIZED) {
            return;
        }

        final Runnable shutdownTask = new Runnable() {
            @Override
            public void run() {
                // The bus is shut down before SHUTDOWN tasks run. The fields are cleared only
                // afterwards, so those tasks can still reach getWebContext().
                fLocalMessageBus.shutdown();
                setState(WebClientState.SHUTDOWN);

                // From here on, getWebContext() returns null and the wrapper's getMessageBus()
                // returns null.
                fLocalMessageBus = null;
                fWebContext = null;
            }
        };

        // Set before doShutdown so that a shutdown call made during doShutdown returns at once.
        fShuttingDown = true;
        // With shutdownNow the subclass receives the real cleanup and decides when to run it.
        // Otherwise it receives a no-op, and cleanup runs as soon as doShutdown returns.
        doShutdown(shutdownNow, shutdownNow ? shutdownTask : new Runnable() { public void run() { } });

        // Perform cleanup for clients which have conducted all disposal tasks
        if (!shutdownNow) {
            shutdownTask.run();
        }
    }

    /**
     * Moves the client into the activating state and subscribes to the handshake channels
     * for the current client ID.
     *
     * @param setupTask the setup task for which the handshake is performed.
     */
    private void prepareForHandshake(@NotNull final ClientSetupTask setupTask) {
        // Only begin handshaking from an untouched state
        if (getState() != WebClientState.DEACTIVATED) {
            throw new IllegalStateException("Client is not in a actionable state");
        }

        // Forced, because setState rejects ACTIVATING.
        doSetState(WebClientState.ACTIVATING, true);

        final MessageService messageService = getWebContext().getConnectorApi().getMessageService();
        // The channel names are fixed with the ID current at this point. For ID "bc8" the result
        // is "/mlc/handshake/bc8/initiation".
        final String initiationChannel = String.format(WebConstants.HANDSHAKE_INITIATION_CHANNEL, getClientId());
        final String readyChannel = String.format(WebConstants.HANDSHAKE_ACKNOWLEDGED_CHANNEL, getClientId());

        // When we receive the initiation request, we must then immediately *unsubscribe*
        // from future notifications and then formulate the handshake response.
        messageService.subscribe(initiationChannel, new Subscriber() {
            @Override
            public void handle(final Message message) {
                assert message.getChannel().equals(initiationChannel);

                // Messages whose data is not the current client ID are ignored, and the
                // subscription stays in place.
                if (fClientId.equals(message.getData())) {
                    // Unsubscribing comes before the stale-task check, so a superseded handshake
                    // also drops its subscriber.
                    messageService.unsubscribe(initiationChannel, this);

                    // Only continue handshake if this is still the current setup task
                    if (!setupTask.equals(fCurrentHandshakeTask)) {
                        // A later realizeClient replaced fCurrentHandshakeTask, so this older
                        // attempt must not publish.
                        return;
                    }

                    // Send the handshake response
                    messageService.publish(String.format(WebConstants.HANDSHAKE_RESPONSE_CHANNEL, getClientId()),
                                           constructHandshakeResponse());

                    // Wait for the acknowledgement, then mark the client as activated
                    messageService.subscribe(readyChannel, new Subscriber() {
                        @Override
                        public void handle(final Message readyMessage) {
                            if (fClientId.equals(readyMessage.getData())) {
                                messageService.unsubscribe(readyChannel, this);

                                // Make sure this is still the current setup task
                                if (setupTask.equals(fCurrentHandshakeTask)) {
                                    // Forced, because setState rejects ACTIVATED. This runs the
                                    // ACTIVATED tasks queued through whenState, including
                                    // clientActivated.
                                    doSetState(WebClientState.ACTIVATED, true);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Creates the JSON encoded handshake payload which contains information about the bus
     * ID, client ID, user custom data.
     *
     * @return a string which contains a valid JSON object format.
     */
    @NotNull
    private String constructHandshakeResponse() {
        final JsonObject obj = new JsonObject();
        obj.addProperty(WebConstants.FIELD_HANDSHAKE_RESPONSE_CLIENT_ID, fClientId);
        // Requires init to have assigned fLocalMessageBus.
        obj.addProperty(WebConstants.FIELD_HANDSHAKE_RESPONSE_BUS_ID, fLocalMessageBus.getId());

        JsonElement data = getHandshakeResponsePayload();
        // A null payload is sent as an empty object, so the "data" field is always present.
        if (data == null) {
            data = new JsonObject();
        }

        obj.add(WebConstants.FIELD_HANDSHAKE_RESPONSE_DATA, data);

        // Create response message string to be sent to front-end
        return new Gson().toJson(obj);
    }

    /**
     * Starts activation of this client: prepares the handshake, creates the client URL on
     * the connector task thread and passes it to the setup task.
     *
     * @param setupTask the task which displays the client and is notified on activation.
     */
    protected final void realizeClient(@NotNull final ClientSetupTask setupTask) {
        if (getState() != WebClientState.DEACTIVATED) {
            throw new IllegalStateException("Client must be in a deactivated state");
        }

        // Assigned before prepareForHandshake so the handshake subscribers compare against this
        // task. A later call replaces it and silences the earlier callbacks.
        fCurrentHandshakeTask = setupTask;
        prepareForHandshake(setupTask);

        // Registered after the handshake is prepared. If ACTIVATED has already been reached,
        // whenState runs the task immediately.
        whenState(WebClientState.ACTIVATED, new Runnable() {
            @Override
            public void run() {
                setupTask.clientActivated();
            }
        });

        // The URL is built on the task thread because createUrl requires an initialized connector.
        getWebContext().getConnectorApi().runOnTaskThread(new Runnable() {
            @Override
            public void run() {
                // When break-on-next-init is set, "debugInit=true" is added after the client ID
                // parameter.
                if (!WebUtils.isBreakOnNextInit()) {
                    fCurrentUrl = getWebContext().getConnectorApi().createUrl(getResourcePath(),
                            WebConstants.CLIENT_ID_QUERY_PARAMETER, fClientId);
                } else {
                    fCurrentUrl = getWebContext().getConnectorApi().createUrl(getResourcePath(),
                            WebConstants.CLIENT_ID_QUERY_PARAMETER, fClientId,
                            WebConstants.PAUSE_BEFORE_INIT_QUERY_PARAMETER, "true");
                }

                setupTask.setupClient(fCurrentUrl);
            }
        });
    }

    @Override
    @NotNull
    public final WebClientState getState() {
        return fClientState;
    }

    /**
     * Returns the current source path, used to display resources. Depending on the build
     * setting (debug vs. release), either the debug path or the release path is returned.
     *
     * @return the source path under which resources will be searched.
     */
    @Override
    @NotNull
    public String getResourcePath() {
        // Evaluated on every call, so a change to the debug setting affects the next URL that is
        // built.
        return WebUtils.isUseDebugClients() ? fDebugPath : fReleasePath;
    }

    @Override
    @Nullable
    public URL getCurrentUrl() {
        return fCurrentUrl;
    }

    @Override
    @NotNull
    public String getClientId() {
        return fClientId;
    }

    @Override
    public final void whenState(@NotNull final WebClientState clientState, @NotNull final Runnable task) {
        // The check and the queueing happen under the same lock that doSetState uses to change
        // state and drain tasks. A task is therefore either drained later or run now, never lost.
        synchronized(fMutex) {
            if (fClientState != clientState) {
                List<Runnable> tasks = fStateTasks.get(clientState);
                if (tasks == null) {
                    tasks = new LinkedList<Runnable>();
                    fStateTasks.put(clientState, tasks);
                }

                tasks.add(task);
                return;
            }
        }

        // Runs outside the lock and on the caller's thread. Only the current state counts: a task
        // for a state the client has already left waits until that state is entered again.
        task.run();
    }

    //endregion

    //region WebClient State Transitions

    /**
     * Sets the state of this client.
     *
     * @param newState the new state of the client.
     */
    protected final void setState(@NotNull final WebClientState newState) {
        doSetState(newState, false);
    }

    /**
     * Internal method intended to update the current client state. This also runs any
     * actions intended for the new state.
     *
     * @param newState the new state of the client.
     * @param forced   flag which indicates whether this state-setting is being called on
     *                 behalf of an actionable event.
     */
    @SuppressWarnings("ConstantConditions")
    private void doSetState(@NotNull final WebClientState newState, boolean forced) {
        // Disable setting of the activated state without internal forcing
        if ((newState == WebClientState.ACTIVATING || newState == WebClientState.ACTIVATED) && !forced) {
            throw new IllegalArgumentException("Activation state can only be set by AbstractWebClient");

            // Do not allow backward transitions
        } else if (newState == WebClientState.UNINITIALIZED) {
            throw new IllegalArgumentException("Cannot return to uninitialized state");
        }

        // When deactivating, clear the URL; when deactivated, use a fresh client ID
        if (newState == WebClientState.DEACTIVATING) {
            // Once deactivating, getCurrentUrl() returns null.
            fCurrentUrl = null;
        } else if (newState == WebClientState.DEACTIVATED) {
            // A fresh ID means the next activation uses new handshake channels.
            fClientId = generateClientId();
        }

        // Removing the list makes each queued task run exactly once.
        List<Runnable> tasks = Collections.emptyList();

        synchronized(fMutex) {
            fClientState = newState;
            if (fStateTasks.containsKey(newState)) {
                tasks = fStateTasks.remove(newState);
            }
        }

        // Tasks run in registration order, outside the lock, on the thread that changed the state.
        for (final Runnable task : tasks) {
            task.run();
        }
    }

    //endregion

    @Nullable
    public ParameterRunnable<String> getGlobalHyperlinkHandler() {
        return fGlobalHyperlinkHandler;
    }

    public void setGlobalHyperlinkHandler(@Nullable final ParameterRunnable<String> handler) {
        fGlobalHyperlinkHandler = handler;
    }

    /**
     * Registers hyperlink handlers that we want to process by default. This includes
     * links with the "matlab" scheme.
     */
    private void registerDefaultHyperlinkHandlers() {
        registerHyperlinkHandler("matlab", new ParameterRunnable<String>() {

            // Each registration creates its own delegate instance.
            private final HyperlinkTextLabel.HyperlinkHandler fDelegate = new MatlabHyperlinkHandler();

            @Override
            public void run(final String arg) {
                fDelegate.processHyperlink(arg);
            }
        });
    }

    /**
     * Processes the hyperlink. This will invoke the
     * {@link #getGlobalHyperlinkHandler() uber-handler} or attempt to match a valid
     * handler based on the URI scheme.
     *
     * @param link the complete URL (including parameters) of the selected link.
     */
    protected final void processHyperlink(@NotNull final String link) {
        ParameterRunnable<String> handler = getGlobalHyperlinkHandler();
        if (handler != null) {
            // The global handler receives every link, including links without a scheme; the
            // per-scheme handlers are then skipped.
            handler.run(link);

        } else {
            // Process link by matching scheme to actual handler
            final int schemeEnd = link.indexOf(':');
            if (schemeEnd != -1) {
                // Locale.ENGLISH keeps the case folding independent of the default locale. The
                // same folding is applied at registration.
                handler = fLinkHandlers.get(link.substring(0, schemeEnd).toLowerCase(Locale.ENGLISH));
                if (handler != null) {
                    handler.run(link);
                }
            }
        }
    }

    /**
     * Registers the specified handler to process all hyperlinks which match a particular
     * scheme. The scheme is the "foo" part of the "foo:bar" link specification.
     *
     * @param scheme  the case-insensitive scheme to match against in links.
     * @param handler the runnable which will process the link.
     */
    public final void registerHyperlinkHandler(@NotNull final String scheme, @NotNull final ParameterRunnable<String> handler) {
        // Registering the same scheme again, in any case, replaces the earlier handler.
        fLinkHandlers.put(scheme.toLowerCase(Locale.ENGLISH), handler);
    }

    /**
     * Permits access to the local lock instance, to be used as the synchronization source.
     *
     * @return a non-null object which may be used as the synchronization source.
     */
    @NotNull
    protected final Object getLock() {
        return fMutex;
    }

    /**
     * Context in which this client runs.
     *
     * @return the current web-application context.
     */
    @NotNull
    protected final WebAppContext getWebContext() {
        return fWebContext;
    }

    /**
     * Called on initialization of the component. This should contain calls which allow the
     * component to perform additional launch operations.
     */
    protected abstract void doStartup();

    /**
     * Called whenever the client is to be shutdown. This should be utilized to remove
     * resources and other objects allocation for this client.
     *
     * @param shutdownNow      indicates whether right away or when a response is received from the client.
     * @param completionAction runnable that will perform the completion steps of
     *                         shutting down. This action is only relevant when
     *                         <code>shutdownNow</code> is true.
     */
    protected abstract void doShutdown(final boolean shutdownNow, @NotNull final Runnable completionAction);

    /**
     * Returns the optional data payload which will be included in the handshake response
     * notification.
     *
     * @return the custom handshake data, or <code>null</code> if one is not needed.
     */
    @Nullable
    protected JsonElement getHandshakeResponsePayload() {
        // The default is null, which is sent as an empty object.
        return null;
    }

    /**
     * Task that sets up the client and is notified once it becomes available.
     */
    public interface ClientSetupTask {

        /**
         * Executed with the generated URL of the client, so that it can be opened.
         *
         * @param clientUrl the generated URL of the newly opened client.
         */
        void setupClient(@NotNull final URL clientUrl);

        /**
         * Called once the client is in a ready state and can start communicating with the
         * front-end
         */
        void clientActivated();
    }

    /**
     * Wrapper for the local context which inserts the client-specific message bus.
     */
    private class ContextWrapper implements WebAppContext {

        private final WebAppContext fDelegate;

        ContextWrapper(@NotNull final WebAppContext delegate) {
            fDelegate = delegate;
        }

        @Override
        @NotNull
        public MessageBus getMessageBus() {
            // Read on every call, so the result is null before init and after shutdown.
            return fLocalMessageBus;
        }

        @Override
        @NotNull
        public ConnectorApi getConnectorApi() {
            return fDelegate.getConnectorApi();
        }
    }
}
