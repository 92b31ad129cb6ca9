/*
 * Runs one Code View session: it builds a message bus, temporary proxy files and per-block
 * contexts from a launch request, then starts the Fixed-Point App on a separate thread and holds
 * work back until the App is up. Callers defer work through whenReady and priorityWhenReady.
 * runReadyTasks empties that queue once loading ends and again after each active-block switch, and
 * priority tasks run ahead of ordinary ones. Each BlockContext mirrors a block's code into proxy
 * files, and the two synchronized maps let a converted block id resolve to the same context as its
 * source block. Simulink, Stateflow and backend messages add, remove, remap or rewrite blocks,
 * AppWatcher turns saves and setting changes into block-state messages, and EditorWatcher copies
 * Stateflow editor text back into the proxy files. Disposal is split between beginDisposing and
 * finishDisposing, which the App wrapper's closing and closed callbacks call, and the message bus
 * is shut down last.
 */
package com.mathworks.toolbox.coder.mlfb.impl;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.BackingStoreEventListener;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplication;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.toolbox.coder.app.AppWrapper;
import com.mathworks.toolbox.coder.app.Artifact;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.CoderRegistry;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.app.ide.DesktopDocumentBinder;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mb.impl.MessageBusImpl;
import com.mathworks.toolbox.coder.mb.impl.MessagingSystem;
import com.mathworks.toolbox.coder.mlfb.BlockHierarchy;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.BlockState;
import com.mathworks.toolbox.coder.mlfb.CodeViewBlockData;
import com.mathworks.toolbox.coder.mlfb.CodeViewLauncher;
import com.mathworks.toolbox.coder.mlfb.CodeViewObserver;
import com.mathworks.toolbox.coder.mlfb.CodeViewReadyTask;
import com.mathworks.toolbox.coder.mlfb.ConversionBlockModel;
import com.mathworks.toolbox.coder.mlfb.ConversionSudModel;
import com.mathworks.toolbox.coder.mlfb.DefaultBlockId;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockConstants;
import com.mathworks.toolbox.coder.mlfb.MlfbBlockInfo;
import com.mathworks.toolbox.coder.mlfb.MtCodeView;
import com.mathworks.toolbox.coder.mlfb.SimulinkBlockInfo;
import com.mathworks.toolbox.coder.mlfb.TempFileManager;
import com.mathworks.toolbox.coder.mlfb.fpt.FptDataset;
import com.mathworks.toolbox.coder.mlfb.fpt.FptRun;
import com.mathworks.toolbox.coder.mlfb.messages.CodeViewManipulation;
import com.mathworks.toolbox.coder.mlfb.messages.CodeViewStateChange;
import com.mathworks.toolbox.coder.mlfb.messages.MlfbBackendPush;
import com.mathworks.toolbox.coder.mlfb.messages.SimulinkStateUpdate;
import com.mathworks.toolbox.coder.mlfb.messages.StateflowUiUpdate;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.NideObserver;
import com.mathworks.toolbox.coder.nide.editor.CoderEditor;
import com.mathworks.toolbox.coder.nide.editor.StateflowStorageLocation;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.MRUList;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestFilter;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a running Function Block Code View and provides access to the
 * state of the Code View and its Fixed-Point App.
 */
public final class MtCodeViewImpl implements MtCodeView {

    /**
     * Code View count for the current session.
     */
    private static final AtomicInteger CODE_VIEW_COUNTER =
            new AtomicInteger();

    /**
     * Messaging bus.
     */
    private final MessageBusImpl fMessageBus;

    /**
     * Matlab facade.
     */
    private final Matlab fMatlab;

    /**
     * Temp file manager for this Code View.
     */
    private final TempFileManager fTempFileManager;

    /**
     * Temp file tree for creating/managing entry-point proxy files.
     */
    private final TempFileManager.TempFileTree fTempFileTree;

    /**
     * The conversion blocks for this Code View, by input block ID.
     * Synchronized.
     */
    private final Map<BlockId, BlockContext> fConversionBlocks;

    /**
     * The output (converted) blocks for this Code View, by output
     * block ID. Synchronized.
     */
    private final Map<BlockId, BlockContext> fOutputBlocks;

    /**
     * Tracks most-recently-used list of blocks open in the
     * Code View.
     */
    private final MRUList<BlockId> fHistory;

    /**
     * Reference to the Code View subsystem-under-design.
     */
    private final SimpleSimulinkBlockInfo fSudInfo;

    /**
     * App-container wrapper class used for intra-App callbacks.
     */
    private final AppWrapper fAppWrapper;

    /**
     * CodeViewObserver event dispatcher.
     */
    private final ProxyEventDispatcher<CodeViewObserver> fObserverDispatcher;

    /**
     * Block hierarchy of the model.
     */
    private final BlockHierarchy fHierarchy;

    /**
     * ConversionSudModel implementation for this Code View.
     */
    private final SudModelImpl fSudModel;

    /**
     * Context for all messages originated in this Code View.
     */
    private final MessageBus.MessagingContext fRootMessagingContext;

    /**
     * Replacements model for this Code View.
     */
    private final SudReplacementsModel fReplacementsModel;

    /**
     * EditorApplicationListener for SF MATLAB-Editor editor events.
     */
    private final EditorApplicationListener fEditorAppListener;

    /**
     * Shared lock for this Code View.
     */
    private final Object fMutex;

    /**
     * Fixed-point dataset for this Code View.
     */
    private final FptDatasetImpl fDataset;

    /**
     * Running ID for this Code View.
     */
    private final int fViewId;

    /**
     * Whether this Code View contains only a single MATLAB Function block.
     */
    private final boolean fSingleBlock;

    /**
     * Readiness callbacks.
     */
    private List<CodeViewReadyTask> fReadyTasks;

    /**
     * Internal readiness callback tracking mark.
     */
    private int fInternalTaskMark;

    /**
     * Reference to the running Fixed-Point App - non-null if ready.
     */
    private volatile CoderApp fApp;

    /**
     * App watcher instance.
     */
    private AppWatcher fAppWatcher;

    /**
     * Current active conversion block ID. Non-null once activity
     * has been set for this Code View.
     */
    private volatile BlockId fActiveBlockId;

    /**
     * Initial block ID that was active at Code View creation.
     */
    private volatile BlockId fInitialBlockId;

    /**
     * {@code true} if the root CodeView frame is visible.
     */
    private volatile boolean fVisible;

    /**
     * {@code true} once disposal of the Code View has begun.
     */
    private volatile boolean fDisposing;

    /**
     * {@code true} if disposal of the app has finished.
     */
    private volatile boolean fDisposed;

    /**
     * {@code true} if the active block is changing.
     */
    private volatile boolean fSwitching;

    /**
     * Priority callback to run upon Code View disposal.
     */
    private ParameterRunnable<MtCodeViewImpl> fPriorityCloseCallback;

    /**
     * Creates a new Code View with the given configuration.
     *
     * @param request CodeView configuration request
     */
    public MtCodeViewImpl(final @NotNull CodeViewLauncher.LaunchRequest request) throws IOException {
        fSudInfo = request.getSud();
        // The counter is static, so it is shared by every Code View in the JVM: the first view
        // gets 1 and names its bus "Code View #1", the second gets 2, and so on.
        fViewId = CODE_VIEW_COUNTER.incrementAndGet();
        fMessageBus = MessagingSystem.newMessageBus(
                String.format("Code View #%d", fViewId));
        // The root messaging client must exist before SudModelImpl is built further down, because
        // that constructor subscribes to Simulink state messages through it.
        fRootMessagingContext = fMessageBus.newClient();
        fDataset = new FptDatasetImpl();
        fMatlab = new Matlab();
        fTempFileManager = new TempFileManager();
        fMutex = new Object();
        // The ready-task queue starts empty. runReadyTasks later sets it to null when it takes the
        // tasks, and whenReady recreates it on demand.
        fReadyTasks = new LinkedList<>();
        fHierarchy = request.getBlockHierarchy();
        // Keyed by source block id and insertion-ordered, so loops over the values (entry points,
        // SID lookup, getBlockModels) visit blocks in the order they were added.
        fConversionBlocks = Collections.synchronizedMap(new LinkedHashMap<BlockId, BlockContext>());
        // Keyed by converted block id. Its values are the same BlockContext objects stored under
        // the source ids in fConversionBlocks, so either id reaches one shared model.
        fOutputBlocks = Collections.synchronizedMap(new HashMap<BlockId, BlockContext>());
        // The history has no practical size limit. Each activation adds an entry, and removeBlock
        // uses the history to pick the next active block.
        fHistory = new MRUList<>(Integer.MAX_VALUE);
        fActiveBlockId = null;
        // The wrapper is created before fSudModel and the other fields below are assigned. Its
        // methods read those fields only when the App calls them, so the order is harmless.
        fAppWrapper = createAppWrapper();
        fObserverDispatcher = new ProxyEventDispatcher<>(CodeViewObserver.class);
        fSudModel = new SudModelImpl(request.isSubsystemSud());
        fReplacementsModel = new SudReplacementsModel(this, fMessageBus, null);
        fEditorAppListener = createMatlabEditorAppListener();
        // Every block later gets an "orig" entry-point proxy and an "fp" output proxy under this
        // "mlfb" temp root, and finishDisposing deletes the whole tree.
        fTempFileTree = fTempFileManager.newTempRoot("mlfb");
        // True only when the request holds exactly one block and that block is itself the SUD. A
        // subsystem with one block inside gives false.
        fSingleBlock = request.getBlockCount() == 1 &&
                request.getSud().equals(request.getBlockInfo(0));

        // initToSud must come after every field assignment, because addBlock uses the temp tree,
        // dataset and bus. It also starts the App load.
        initToSud(request);
        setupViewManipulation();
        // The hierarchy stays attached to this bus until beginDisposing detaches it.
        fHierarchy.messagingAttach(fMessageBus);
        // The editor listener is only queued here. It is installed when the ready tasks run.
        activateEditorAppListener();
    }

    /**
     * Initializes the Code View to the SUD entities specified in
     * {@code launchRequest} and starts loading the App.
     *
     * @param launchRequest The current launch request
     */
    private void initToSud(final @NotNull CodeViewLauncher.LaunchRequest launchRequest) {
        // Blocks are added right away (addNow) because the App does not exist yet. That means no
        // applySudToApp, which would throw when not ready, and no sudBlockAdded events for these
        // initial blocks.
        synchronized (getLock()) {
            for (int i = 0; i < launchRequest.getBlockCount(); i++) {
                addBlock(launchRequest.getBlockInfo(i),
                        launchRequest.getBlockCode(i),
                        launchRequest.getConvertedBlockInfo(i),
                        launchRequest.getConvertedCode(i),
                        true /*add now*/, false /*hasReAdd*/);
            }
        }

        // Initialize replacements model after load and populate the App model.
        priorityWhenReady(new CodeViewReadyTask() {
            @Override
            public void onCodeViewReady(@NotNull MtCodeView codeView,
                                        @Nullable BlockId activeBlockId,
                                        boolean isReady,
                                        @Nullable Exception e) {
                // If loading failed or disposal has begun, the replacements model and the App
                // entry points are left uninitialized.
                if (!isReady ||
                        MtCodeViewImpl.this.isDisposing() ||
                        MtCodeViewImpl.this.isDisposed()) {
                    return;
                }

                // The replacements model is set up first, then the App entry points are set to the
                // proxy source files of all initial blocks.
                fReplacementsModel.initToSud();
                applySudToApp();

                // Install the active block chosen in the launch request
                final SimpleMlfbBlockInfo initialBlockInfo =
                        launchRequest.getInitialBlockInfo() != null ?
                                launchRequest.getInitialBlockInfo() :
                                launchRequest.getBlockCount() > 0 ? launchRequest.getBlockInfo(0) :
                                        null;

                // The initial block is the request's initial block, otherwise block 0, otherwise
                // none. For example, a two-block request with no initial block activates block 0.
                if (initialBlockInfo != null) {
                    synchronized (fMutex) {
                        // getBlockModel also accepts output ids, and activation uses the model's
                        // own conversion id, so an initial converted-block id activates its source
                        // block.
                        final ConversionBlockModel active = getBlockModel(
                                initialBlockInfo.getBlockId());
                        if (active != null) {
                            // Activation is queued again at priority; the view is ready now, so it
                            // is posted to the event thread. fInitialBlockId is recorded
                            // immediately, under the lock.
                            setActiveConversionBlock(active.getBlockId());
                            fInitialBlockId = initialBlockInfo.getBlockId();
                        }
                    }
                }
            }
        });

        // Loading starts only after the priority task above is queued, so that task cannot miss
        // the ready signal.
        load();
    }

    /**
     * Asynchronously create the App for this Code View and run the ready
     * tasks on success or failure.
     */
    private void load() {
        // load is called once, from initToSud, before fApp has been set.
        assert !isReady();

        // Closing other App GUIs and creating the App happen on this named background thread, not
        // on the constructor's thread.
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Close any open App GUIs first.
                    CoderRegistry.getInstance().closeOpenGuis(true, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // fAppWrapper is the callback target, so App lifecycle events
                                // (closing, closed, GUI realized) reach this view.
                                CoderApp.run(GenericArtifact.MLFB_FIXED_POINT,
                                        Artifact.MATLAB_FUNCTION_BLOCK, fAppWrapper, new ParameterRunnable<CoderApp>() {
                                            @Override
                                            public void run(CoderApp app) {
                                                assert app != null;
                                                // fApp is set before realizeGui, so the wrapper's
                                                // appGuiRealized can build AppWatcher from it.
                                                // isReady turns true here, but queued tasks run only
                                                // when runReadyTasks is called below.
                                                fApp = app;
                                                app.getModel().registerFixedPointSourceSet();

                                                // Realize the GUI.
                                                fApp.realizeGui();
                                                // Ensure that the project will not be autosaved
                                                ProjectManager.uninstallAutoSave(
                                                        fApp.getModel().getConfiguration().getProject());
                                                // Empties the queue with success. The ready id is
                                                // null because no block has been activated yet; the
                                                // initial activation is one of the queued tasks.
                                                runReadyTasks(true, null, null);
                                            }
                                        });
                            } catch (Exception e) {
                                // On failure every queued task gets isReady false and the
                                // exception, the queue is emptied, and fApp stays unset.
                                runReadyTasks(false, null, e);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Same failure handling for exceptions thrown while asking to close the open
                    // GUIs.
                    runReadyTasks(false, null, e);
                }
            }
        }, "Code View Launch Thread");
        t.start();
    }

    /**
     * Forwards view manipulation requests to the Code View observers once
     * the Code View is ready.
     */
    private void setupViewManipulation() {
        // Subscribed on the root client, so unsubscribeAll in beginDisposing stops these requests.
        fRootMessagingContext.subscribe(FunctionBlockConstants.VIEW_MANIPULATION_TOPIC, new CodeViewManipulation() {
            @Override
            public void selectRun(final @NotNull String runName) {
                // Uses the ordinary queue, so a request that arrives before loading ends or during
                // a block switch waits behind priority work such as activating the initial block.
                whenReady(new CodeViewReadyTask() {
                    @Override
                    public void onCodeViewReady(@NotNull MtCodeView codeView,
                                                @Nullable BlockId readyBlockId,
                                                boolean isReady, @Nullable Exception e) {
                        MJUtilities.assertEventDispatchThread();
                        if (!isReady) {
                            return;
                        }

                        final FptRun run;
                        // The run is looked up under the view lock. An unknown run name is dropped
                        // silently.
                        synchronized (getLock()) {
                            run = fDataset.getRunByName(runName);
                            if (run == null) {
                                return;
                            }
                        }

                        fObserverDispatcher.getProxyDispatcher().requestedRunSelection(run);
                    }
                });
            }

            @Override
            public void selectVariable(final @NotNull BlockId selectionId,
                                       final @NotNull String varName,
                                       final int varSpecNum,
                                       final @NotNull String scriptPath,
                                       final @NotNull String functionName,
                                       final int functionSpecNum,
                                       final @Nullable String runName) {
                whenReady(new CodeViewReadyTask() {
                    @Override
                    public void onCodeViewReady(@NotNull MtCodeView codeView,
                                                @Nullable BlockId readyBlockId,
                                                boolean isReady, @Nullable Exception e) {
                        MJUtilities.assertEventDispatchThread();
                        if (!isReady) {
                            return;
                        }

                        // The selection may name an output block. It is resolved to the conversion
                        // block that owns it, observers get both ids, and an unknown id drops the
                        // request.
                        final BlockId conversionBlockId = getConversionBlockId(selectionId);
                        if (conversionBlockId != null) {
                            fObserverDispatcher.getProxyDispatcher().requestedVariableSelection(
                                    conversionBlockId, selectionId, varName, varSpecNum, scriptPath,
                                    functionName, functionSpecNum, runName);
                        }
                    }
                });
            }

            @Override
            public void selectBlock(final @NotNull BlockId blockId, final @Nullable String runName) {
                whenReady(new CodeViewReadyTask() {
                    @Override
                    public void onCodeViewReady(@NotNull MtCodeView codeView,
                                                @Nullable BlockId readyBlockId,
                                                boolean isReady, @Nullable Exception e) {
                        if (!isReady) {
                            return;
                        }

                        // Same resolution as variable selection: both the owning conversion id and
                        // the requested id go to observers, and unknown ids are ignored.
                        final BlockId conversionBlockId = getConversionBlockId(blockId);
                        if (conversionBlockId != null) {
                            fObserverDispatcher.getProxyDispatcher().requestedShowBlock(
                                    conversionBlockId, blockId, runName);
                        }
                    }
                });
            }
        });
    }

    /**
     * @return ID of the conversion block whose model covers {@code blockId},
     * or {@code null} if there is none.
     */
    private @Nullable BlockId getConversionBlockId(final @NotNull BlockId blockId) {
        // The caller must be on the event thread, as fSudModel.getBlockModel also asserts.
        MJUtilities.assertEventDispatchThread();

        synchronized (getLock()) {
            // For a converted block B of source block A, fOutputBlocks maps B to A's context, so
            // the model returned is A's and this returns A.
            final ConversionBlockModel model = fSudModel.getBlockModel(blockId);
            return model != null ? model.getBlockId() : null;
        }
    }

    /**
     * @return Code View message bus, see {@link FunctionBlockConstants}.
     */
    @Override
    public @NotNull MessageBusImpl getMessageBus() {
        return fMessageBus;
    }

    /**
     * @return Subsystem-under-design representation which spawned this Code View.
     */
    @Override
    public @NotNull SimpleSimulinkBlockInfo getSudInfo() {
        return fSudInfo;
    }

    /**
     * @return all the {@code BlockId}s of the [source] blocks in the this SUD.
     */
    @Override
    public @NotNull Set<BlockId> getSudBlockIds() {
        synchronized (getLock()) {
            // Returns a copy, so callers can iterate it without holding the lock.
            return new HashSet<>(fConversionBlocks.keySet());
        }
    }

    /**
     * @return ID of the current conversion block in context or {@code null}
     * if no block has been made active yet.
     */
    @Override
    public BlockId getActiveBlockId() {
        return fActiveBlockId;
    }

    /**
     * @return ID of the block that was active when this Code View was created.
     * This may vary from {@link #getSudInfo} in the case of subsystem SUDs.
     */
    @Override
    public BlockId getInitialBlockId() {
        return fInitialBlockId;
    }

    /**
     * @return SUD model representing the conversion subsystem, MATLAB
     * Function blocks and associated models.
     */
    @Override
    public @NotNull ConversionSudModel getSudModel() {
        return fSudModel;
    }

    /**
     * @return model for current conversion block in context or {@code null}
     * if the Code View has not been fully initialized yet. This may be out-of-date
     * depending on the caller.
     */
    @Override
    public @Nullable ConversionBlockModelImpl getActiveBlockModel() {
        synchronized (getLock()) {
            // The active id may refer to a block already removed from the map, in which case this
            // yields null.
            final BlockContext context = getActiveBlockId() != null ?
                    fConversionBlocks.get(getActiveBlockId()) :
                    null;

            return context != null ? context.getBlockModel() : null;
        }
    }

    /**
     * @param priorityCloseCallback Optional callback to run when the Code View
     *                              is disposed.
     */
    public void setPriorityCloseCallback(
            final @Nullable ParameterRunnable<MtCodeViewImpl> priorityCloseCallback) {
        synchronized (fMutex) {
            // finishDisposing reads this callback and runs it outside the lock.
            fPriorityCloseCallback = priorityCloseCallback;
        }
    }

    /**
     * @return The hidden temporary project used to store fixed-point settings,
     * or {@code null} if the Code View is not ready.
     */
    @Nullable
    public File getTemporaryProjectFile() {
        // fApp is non-null whenever isReady returns true, so it can be dereferenced here.
        return isReady() ? fApp.getModel().getConfiguration().getFile() : null;
    }

    /**
     * Make the Code View visible and bring it to the front. Note that the Code View
     * must be in the ready state in order for this method to have an effect.
     */
    @Override
    public void show() {
        // Queued at priority. The check calls isReady() at run time instead of using the
        // callback's argument.
        priorityWhenReady(new CodeViewReadyTask() {
            @Override
            public void onCodeViewReady(@NotNull MtCodeView codeView, @Nullable BlockId activeBlockId, boolean isReady, @Nullable Exception e) {
                if (isReady()) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            // Showing the App touches Swing, so it is posted to the event thread.
                            fApp.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Hide the Code View if visible. Note that the Code View
     * must be in the ready state in order for this method to have an effect.
     */
    @Override
    public void hide() {
        priorityWhenReady(new CodeViewReadyTask() {
            @Override
            public void onCodeViewReady(@NotNull MtCodeView codeView, @Nullable BlockId activeBlockId, boolean isReady, @Nullable Exception e) {
                if (isReady()) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the window is hidden. The App stays alive and show() can bring
                            // it back.
                            fApp.getWindow().setVisible(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Convenience method equivalent to calling {@link #show()}.
     */
    @Override
    public void bringToFront() {
        show();
    }

    /**
     * Closes the Code View App once ready. Has no effect while the Code View
     * is being disposed.
     */
    @Override
    public void dispose() {
        // Returns early once beginDisposing has set the flag. Calls made before that still reach
        // close().
        if (isDisposing()) {
            return;
        }

        priorityWhenReady(new CodeViewReadyTask() {
            @Override
            public void onCodeViewReady(@NotNull MtCodeView codeView, @Nullable BlockId activeBlockId, boolean isReady, @Nullable Exception e) {
                if (isReady && !isDisposing()) {
                    // Closing the App is what drives disposal: the wrapper's appClosing calls
                    // beginDisposing and appClosed calls finishDisposing.
                    fApp.close();
                }
            }
        });
    }

    /**
     * Initiate the App shutdown process. Can be called on any thread;
     * repeated calls have no effect.
     */
    private void beginDisposing() {
        // Checking and setting the flag under the mutex means only one caller detaches and
        // publishes codeViewClosing.
        synchronized (fMutex) {
            if (isDisposing()) {
                return;
            }

            fDisposing = true;
            // Detaching the hierarchy and unsubscribing the root client stop Simulink state and
            // view-manipulation messages. Block contexts keep their own subscriptions until
            // finishDisposing disposes them.
            fHierarchy.messagingDetach(fMessageBus);
            fRootMessagingContext.unsubscribeAll();
            // codeViewClosing is published while the bus is still running.
            changePublisher().codeViewClosing(MtCodeViewImpl.this);
        }

        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                final EditorApplication eApp = MLEditorServices.getEditorApplication();
                // The listener is removed first so no new watchers appear. Then every open editor
                // is passed to editorClosed, which uninstalls its watcher (flushing pending edits)
                // and ignores editors that have none.
                eApp.removeEditorApplicationListener(fEditorAppListener);
                for (Editor editor : (List<Editor>) (List) eApp.getOpenEditors()) {
                    fEditorAppListener.editorClosed(editor);
                }
            }
        });
    }

    /**
     * Finish the App shutdown process and release all associated resources.
     * Can be called if and only if disposal has been previously initiated.
     * This is a no-op if the Code View is not ready.
     */
    private void finishDisposing() {
        // Requires beginDisposing to have run and finishDisposing not to have finished yet.
        assert isDisposing() && !isDisposed();

        priorityWhenReady(new CodeViewReadyTask() {
            @Override
            public void onCodeViewReady(@NotNull MtCodeView codeView, @Nullable BlockId activeBlockId, boolean isReady, @Nullable Exception e) {
                if (isReady()) {
                    final ParameterRunnable<MtCodeViewImpl> priorityCloseCallback;
                    synchronized (fMutex) {
                        // fAppWatcher was created in appGuiRealized. Disposing it removes the
                        // window listener and the sync support.
                        fAppWatcher.dispose();
                        setActiveConversionBlock(null);
                        // The contexts are copied before the map is cleared, so they are disposed
                        // after the map is already empty. fOutputBlocks is not cleared here.
                        final Collection<BlockContext> contexts =
                                new LinkedList<>(fConversionBlocks.values());
                        fConversionBlocks.clear();

                        for (final BlockContext context : contexts) {
                            context.dispose();
                        }

                        // Deletes the temp root and every proxy file under it.
                        fTempFileTree.delete();
                        // fDisposed is set while the lock is still held, before the App window is
                        // closed.
                        fDisposed = true;
                        priorityCloseCallback = fPriorityCloseCallback;

                        // Hide and close the App window.
                        hide();
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            @Override
                            public void run() {
                                fApp.close(null);
                            }
                        });
                    }

                    // The callback runs outside the mutex, so it can call back into this view
                    // without holding the lock.
                    if (priorityCloseCallback != null) {
                        priorityCloseCallback.run(MtCodeViewImpl.this);
                    }

                    // codeViewClosed is published before the bus shuts down, so subscribers still
                    // receive it.
                    changePublisher().codeViewClosed(MtCodeViewImpl.this);

                    //Shutdown the messaging system last
                    synchronized (fMutex) {
                        getMessageBus().shutdown();
                    }
                }
            }
        });
    }

    /**
     * @return CodeView state-change message publisher.
     */
    private @NotNull CodeViewStateChange changePublisher() {
        // This one topic carries the closing, closed, ready, block-changed and block-state
        // messages.
        return fMessageBus.publisher(FunctionBlockConstants.VIEW_STATE_TOPIC);
    }

    /**
     * Returns {@code true} if disposal of the Code View has finished.
     */
    @Override
    public boolean isDisposed() {
        return fDisposed;
    }

    /**
     * Returns {@code true} if the Code View is closing or has been closed.
     */
    @Override
    public boolean isDisposing() {
        return fDisposing;
    }

    /**
     * @return {@code true} if the Code View contains only a single MATLAB
     * Function block.
     */
    public boolean isSingleBlockSud() {
        return fSingleBlock;
    }

    /**
     * @return {@code true} if the Code View frame is visible, else {@code false}.
     */
    @Override
    public boolean isVisible() {
        return fVisible;
    }

    /**
     * @return whether the Code View is in the ready state, i.e. its App is
     * running. The Code View is not considered ready during block switches.
     * See also {@link #whenReady(CodeViewReadyTask)}.
     */
    @Override
    public boolean isReady() {
        // fApp and fSwitching are read under the same lock that activation holds while switching,
        // so both values come from one consistent moment.
        synchronized (getLock()) {
            return fApp != null && !fSwitching;
        }
    }

    @Override public void whenReady(CodeViewReadyTask codeViewReadyTask) {
        // Ordinary tasks run after every priority task already queued.
        whenReady(codeViewReadyTask, false);
    }

    @Override public void whenReady(final String onReadyEval) {
        whenReady(new CodeViewReadyTask() {
            @Override
            public void onCodeViewReady(@NotNull MtCodeView codeView,
                                        @Nullable BlockId activeBlockId,
                                        boolean isReady,
                                        @Nullable Exception e) {
                // Evaluates the named MATLAB function with four arguments: this view, the active
                // block id, the ready flag and the exception (possibly null).
                fMatlab.fevalNoOutput(onReadyEval,
                        new Object[]{codeView, activeBlockId, isReady, e});
            }
        });
    }

    /**
     * Post a priority callback to be invoked when the Code View
     * enters the ready state, or forthwith if the Code View is already ready.
     */
    void priorityWhenReady(CodeViewReadyTask codeViewReadyTask) {
        // Priority tasks run before ordinary ones, in the order they were posted.
        whenReady(codeViewReadyTask, true);
    }

    private void whenReady(final CodeViewReadyTask readyTask,
                           boolean addAtPriority) {
        // The readiness check and the enqueue happen under one lock, so runReadyTasks cannot empty
        // the queue between them and strand the task.
        synchronized (fMutex) {
            if (!isReady()) {
                // The queue is null after it has been emptied, so a new list is made and the
                // priority mark is reset to the front.
                if (fReadyTasks == null) {
                    fReadyTasks = new LinkedList<>();
                    fInternalTaskMark = 0;
                }

                // The mark keeps priority tasks first and in arrival order. With [A, B] queued and
                // mark 0, P1 makes [P1, A, B] and mark 1, then P2 makes [P1, P2, A, B].
                if (addAtPriority) {
                    fReadyTasks.add(fInternalTaskMark++, readyTask);
                } else {
                    fReadyTasks.add(readyTask);
                }

                return;
            }
        }

        // We're ready and not locking, run the callback.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // When the view is ready, the task runs on the event thread with isReady true and
                // no exception. fActiveBlockId is read when the task runs, not when it is posted.
                readyTask.onCodeViewReady(MtCodeViewImpl.this, fActiveBlockId,
                        true, null);
            }
        });
    }

    /**
     * Run all pending ready tasks in order. Duplicates are not pruned.
     */
    private void runReadyTasks(final boolean success,
                               final @Nullable BlockId readyId,
                               final @Nullable Exception exception) {
        final List<CodeViewReadyTask> tasks;
        // The list is taken under the lock, and the tasks run later on the event thread without
        // it. Tasks that call whenReady while the view is not ready land in a fresh list.
        synchronized (fMutex) {
            if (fReadyTasks != null) {
                tasks = fReadyTasks;
                fReadyTasks = null;
                fInternalTaskMark = 0;
            } else {
                // With no pending tasks, the ready message is still published.
                tasks = Collections.emptyList();
            }
        }

        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // Tasks run in queue order: priority tasks first, then ordinary ones.
                for (final CodeViewReadyTask readyTask : tasks) {
                    readyTask.onCodeViewReady(MtCodeViewImpl.this, readyId,
                            success, exception);
                }
                // codeViewReady is published after each batch of tasks: once after loading and
                // once after every block switch.
                changePublisher().codeViewReady(MtCodeViewImpl.this, readyId, success);
            }
        });
    }

    /**
     * Runs {@code task} on all blocks in this Code View.
     */
    void updateAllModels(final ParameterRunnable<ConversionBlockModelImpl> task) {
        // The task runs for every conversion block on the event thread while the view lock is
        // held. Output-map entries are not visited separately.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                synchronized (getLock()) {
                    for (final BlockContext context : fConversionBlocks.values()) {
                        task.run(context.getBlockModel());
                    }
                }
            }
        });
    }

    /**
     * Throw ISE if the Code View is not ready.
     */
    private void assertReady() {
        if (!isReady()) {
            // applySudToApp relies on this check; it also fails during a block switch.
            throw new IllegalStateException("CodeView not in ready state");
        }
    }

    /**
     * Currently has no effect.
     */
    void invalidateSidsToBlockMappings() {
    }

    /**
     * @return The access lock for this Code View.
     */
    private @NotNull Object getLock() {
        // One mutex guards every synchronized block in the view. Java monitors are reentrant, so
        // nested synchronized sections on it do not deadlock.
        return fMutex;
    }

    /**
     * @return The system-unique ID for this Code View.
     */
    @Override
    public int getViewId() {
        return fViewId;
    }

    /**
     * Installs a callback for code view observer events.
     *
     * @param codeViewObserver object to be called back when state changes.
     */
    @Override
    public void addCodeViewObserver(final CodeViewObserver codeViewObserver) {
        // Observer changes are made on the event thread, the same thread that dispatches to
        // observers.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                fObserverDispatcher.addObserver(codeViewObserver);
            }
        });
    }

    /**
     * Uninstall a previously installed callback for code view observer events.
     *
     * @param codeViewObserver object to uninstall.
     */
    @Override
    public void removeCodeViewObserver(final CodeViewObserver codeViewObserver) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                fObserverDispatcher.removeObserver(codeViewObserver);
            }
        });
    }

    /**
     * @return Block hierarchy for this Code View.
     */
    @Override
    public @NotNull BlockHierarchy getBlockHierarchy() {
        return fHierarchy;
    }

    /**
     * @return model of the conversion or output block {@code blockId}, or
     * {@code null} if there is none.
     */
    @Nullable ConversionBlockModelImpl getBlockModel(final @NotNull BlockId blockId) {
        // Works like SudModelImpl.getBlockModel but without the event-thread assertion. The
        // conversion map is checked before the output map.
        synchronized (getLock()) {
            if (fConversionBlocks.containsKey(blockId)) {
                return fConversionBlocks.get(blockId).getBlockModel();
            } else if (fOutputBlocks.containsKey(blockId)) {
                return fOutputBlocks.get(blockId).getBlockModel();
            }
        }

        return null;
    }

    /**
     * Add a conversion block to the Code View, pushing it to UI. The active
     * block is not changed as a result of this operation.
     *
     * @param blockInfo The new block info.
     * @param code      The code of the new block.
     */
    public void addBlock(final @NotNull SimpleMlfbBlockInfo blockInfo,
                         final @NotNull String code) {
        // This public form defers the add until the view is ready, then updates the App entry
        // points and notifies SUD listeners.
        addBlock(blockInfo, code, null, null, false, false);
    }

    /**
     * Add a conversion block to the Code View, pushing it to UI. The active
     * block is not changed as a result of this operation.
     *
     * @param blockInfo     The new block info.
     * @param code          The code of the new block.
     * @param convBlockInfo The converted block info or {@code null}.
     * @param convCode      The converted code of the new block or {@code null}.
     * @param addNow        {@code true} if the addition takes place immediately
     *                      and the caller guarantees no concurrent access, else {@link #priorityWhenReady(CodeViewReadyTask)}
     *                      will be used.
     * @param hasReAdd      {@code true} if the block is re-added in place of a removed
     *                      block; the App entry points are then not updated here.
     */
    private void addBlock(final @NotNull SimpleMlfbBlockInfo blockInfo,
                          final @NotNull String code,
                          final @Nullable SimpleMlfbBlockInfo convBlockInfo,
                          final @Nullable String convCode,
                          final boolean addNow,
                          final boolean hasReAdd) {
        // The Holder carries the new model from the map-update runnable to the later event-thread
        // notification.
        final Holder<ConversionBlockModel> holder = new Holder<>();
        final Runnable actualRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (getLock()) {
                    final BlockContext context;

                    try {
                        // Each block gets two fresh temp files: an "orig" entry-point proxy and an
                        // "fp" output proxy.
                        context = new BlockContext(blockInfo, code, convBlockInfo, convCode,
                                fTempFileTree.newTemporaryFile("orig", "m"),
                                fTempFileTree.newTemporaryFile("fp", "m"));
                    } catch (IOException e) {
                        // An I/O failure while creating the files surfaces as an unchecked
                        // IllegalStateException.
                        throw new IllegalStateException(e);
                    }

                    holder.set(context.getBlockModel());
                    // Keyed by the source block id. The output-map entry, if any, is added later
                    // by the context itself.
                    fConversionBlocks.put(blockInfo.getBlockId(), context);
                }
            }
        };

        if (addNow) {
            // With addNow, the add runs synchronously on the calling thread, with no App update
            // and no listener event.
            actualRunnable.run();
        } else {
            // Queued at priority. If loading fails, the block is never added.
            priorityWhenReady(new CodeViewReadyTask() {
                @Override
                public void onCodeViewReady(@NotNull MtCodeView codeView, @Nullable BlockId activeBlockId, boolean isReady, @Nullable Exception e) {
                    if (!isReady) {
                        return;
                    }

                    actualRunnable.run();
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            // For a re-add, the caller refreshes the entry points itself;
                            // blocksRemoved queues its own applySudToApp.
                            if (!hasReAdd) {
                                applySudToApp();
                            }

                            // SUD listeners learn of the new model together with the re-add flag.
                            fSudModel.getDispatcher().sudBlockAdded(holder.get(), hasReAdd);
                        }
                    });
                }
            });
        }
    }

    /**
     * Remove block identified by {@code blockToRemove}.
     */
    public void removeBlock(final @NotNull BlockId blockToRemove) {
        removeBlock(blockToRemove, false);
    }

    /**
     * Remove block identified by {@code blockToRemove}.
     *
     * @param hasReAdd {@code true} if a block is re-added in place of the removed
     *                 one; the App entry points are then not updated here.
     */
    private void removeBlock(final @NotNull BlockId blockToRemove,
                             final boolean hasReAdd) {
        // The whole removal waits for readiness and is queued at priority.
        priorityWhenReady(new CodeViewReadyTask() {
            @Override
            public void onCodeViewReady(@NotNull MtCodeView codeView, @Nullable BlockId activeBlockId, boolean isReady, @Nullable Exception e) {
                if (!isReady) {
                    return;
                }

                final ConversionBlockModel blockModel;

                synchronized (getLock()) {
                    // The block leaves the history first, so it cannot be chosen as the next
                    // active block.
                    fHistory.remove(blockToRemove);

                    // If the removed block was active and others remain in the history, the first
                    // entry the history yields becomes active; that activation is itself queued
                    // and runs later.
                    if (blockToRemove.equals(fActiveBlockId) &&
                            fHistory.size() > 0) {
                        setActiveConversionBlock(fHistory.iterator().next());
                    } else {
                        setActiveConversionBlock(null);
                    }

                    // An unknown id stops here, after the history update, with no listener event
                    // and no closeIfEmpty check.
                    if (!fConversionBlocks.containsKey(blockToRemove)) {
                        return;
                    }

                    final BlockContext context = fConversionBlocks.remove(blockToRemove);
                    blockModel = context.getBlockModel();
                    fConversionBlocks.remove(blockModel.getBlockId());

                    // The converted block's id is dropped from the output map along with the
                    // source entry.
                    if (blockModel.getConvertedBlockId() != null) {
                        fOutputBlocks.remove(blockModel.getConvertedBlockId());
                    }

                    // applySudToApp reads the map later on the event thread, so the entry points
                    // it sets exclude the removed block.
                    if (!hasReAdd) {
                        applySudToApp();
                    }

                    // Disposing the context dissociates its files and drops its subscriptions.
                    context.dispose();
                }

                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        // Listeners are told first, then closeIfEmpty runs; removing the last
                        // block disposes the whole view.
                        fSudModel.getDispatcher().sudBlockRemoved(blockModel, hasReAdd);
                        closeIfEmpty();
                    }
                });
            }
        });
    }

    /**
     * Set the active conversion block for this Code View.
     *
     * @param activeBlockId The ID of the block to be set active.
     */
    @Override public void setActiveConversionBlock(
            final @Nullable BlockId activeBlockId) {
        // Activation requests are ignored once disposal has begun.
        if (isDisposed() || isDisposing()) {
            return;
        }

        priorityWhenReady(new CodeViewReadyTask() {
            @Override
            public void onCodeViewReady(@NotNull MtCodeView codeView,
                                        @Nullable BlockId readyBlockId,
                                        boolean isReady, @Nullable Exception e) {
                if (!isReady) {
                    return;
                }

                // Activation runs only on the event thread.
                MJUtilities.assertEventDispatchThread();

                synchronized (fMutex) {
                    final BlockId prevActiveBlockId = fActiveBlockId;
                    // The model captured here is the previous active model, which observers
                    // receive as the old model.
                    final ConversionBlockModelImpl activeModel = getActiveBlockModel();

                    // Only ids already in fConversionBlocks are accepted. An output block id or an
                    // unknown id throws.
                    if (activeBlockId != null &&
                            !fConversionBlocks.containsKey(activeBlockId)) {
                        throw new IllegalStateException(
                                "This method requires that blocks have been already added.");
                    }

                    // A null id, or the id that is already active, returns without events or
                    // history changes.
                    if (activeBlockId == null || activeBlockId.equals(fActiveBlockId)) {
                        return;
                    }

                    // While fSwitching is true isReady is false, so whenReady calls made by
                    // observers during the switch are queued. They run at the end with the new
                    // active id.
                    fSwitching = true;
                    fActiveBlockId = activeBlockId;
                    fHistory.add(fActiveBlockId);

                    final ConversionBlockModelImpl newActiveModel;
                    synchronized (fMutex) {
                        if (!Objects.equals(fActiveBlockId, activeBlockId)) {
                            // Something has gone wrong and we are not consistent.
                            return;
                        }

                        // Taken after fActiveBlockId changes, so this is the new block's model.
                        newActiveModel = getActiveBlockModel();
                    }

                    try {
                        // Observers get the old and new models and the bus gets the old and new
                        // ids. The finally clause clears the switching flag even if an observer
                        // throws.
                        fObserverDispatcher.getProxyDispatcher().activeBlockChanged(
                                activeModel, newActiveModel);
                        changePublisher().codeViewBlockChanged(MtCodeViewImpl.this,
                                prevActiveBlockId, activeBlockId);
                    } finally {
                        fSwitching = false;
                    }

                    // Empties the tasks queued during the switch and publishes codeViewReady with
                    // the new active id.
                    runReadyTasks(true, activeBlockId, null);
                }
            }
        });
    }

    /**
     * Push current SUD definition to the Fixed-Point App.
     */
    private void applySudToApp() {
        // Throws when the App is not up or a switch is under way, so callers use this only from
        // ready tasks.
        assertReady();

        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                final Set<File> files;
                synchronized (getLock()) {
                    // Sized so the set does not rehash: 3 blocks give ceil(3 / 0.75) = 4 buckets,
                    // and with the default 0.75 load factor 3 entries fit before resizing.
                    final int cap = (int) Math.ceil(fConversionBlocks.size() / 0.75);
                    files = new HashSet<>(cap);
                    for (final BlockContext context : fConversionBlocks.values()) {
                        final ConversionBlockModelImpl model = context.getBlockModel();
                        // Only each conversion block's proxy source file is included. Output
                        // proxies never become entry points.
                        files.add(model.getProxySourceFile());
                    }
                }

                // The App's entry points are replaced by this complete set rather than adjusted
                // one by one.
                fApp.getModel().setEntryPoints(files);
            }
        });
    }

    /**
     * Close if this Code View contains no blocks and there is an
     * App up and running.
     */
    private void closeIfEmpty() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                synchronized (fMutex) {
                    // Without an App (before loading ends or after a failed load) there is nothing
                    // to close.
                    if (fApp == null) {
                        return;
                    }

                    final Set<BlockId> ids = getSudBlockIds();
                    if (ids.isEmpty()) {
                        // dispose() closes the App, which starts the beginDisposing and
                        // finishDisposing chain.
                        dispose();
                    }
                }
            }
        });
    }

    /**
     * Copies the temporary file tree for this Code View to {@code targetDir}.
     */
    public void copyFileTree(final @NotNull File targetDir) throws IOException {
        // Copies every proxy file under the temp root. I/O errors reach the caller.
        FileUtils.copyDirectory(fTempFileTree.getRoot(), targetDir);
    }

    /**
     * Update block state for {@code id}. Ignored while disposing.
     */
    private void updateBlockState(final @NotNull BlockId id,
                                  final @NotNull BlockState state) {
        if (isDisposing()) {
            return;
        }

        synchronized (fMutex) {
            final BlockContext context = fConversionBlocks.get(id);
            // An unknown id or a state equal to the stored one publishes nothing.
            if (context == null || state.equals(context.getBlockState())) {
                return;
            }

            context.setBlockState(state);
            changePublisher().blockStateChanged(id, state);
        }
    }

    /**
     * @return Callback target for intra-App events and data. This object is
     * essential to the lifecycle of the owning Code View.
     */
    private @NotNull AppWrapper createAppWrapper() {
        // The anonymous wrapper reads this view's fields only when called, which is why it can be
        // created before they are assigned.
        return new MlfbAppWrapper() {
            @Override public @NotNull ConversionSudModel getSudModel() {
                return fSudModel;
            }

            @Override
            public @Nullable TempFileManager getTempFileManager() {
                return fTempFileManager;
            }

            @Override
            public void appClosing() {
                // The App closing starts disposal here, and this is what sets the disposing flag.
                beginDisposing();
            }

            @Override
            public void appClosed() {
                // The App being closed finishes disposal and releases the blocks, temp files and
                // bus.
                finishDisposing();
            }

            @Override
            public void appSetupComplete() {
                // No action.
            }

            @Override
            public void appGuiRealized() {
                // Uses fApp, which load sets before calling realizeGui.
                fAppWatcher = new AppWatcher(MtCodeViewImpl.this, fApp);
                fAppWatcher.onRealized(fApp);
            }

            @Override
            public @Nullable BlockId getActiveBlockId() {
                return MtCodeViewImpl.this.getActiveBlockId();
            }

            @Override
            public boolean isShowDefaultTitle() {
                // The App shows no default title and does not show itself on ready, so visibility
                // stays under the control of show() and hide().
                return false;
            }

            @Override
            public boolean isShowOnReady() {
                return false;
            }

            @Override
            public @NotNull MessageBusImpl getMessageBus() {
                return MtCodeViewImpl.this.getMessageBus();
            }

            @Override
            public @Nullable ConversionBlockModel getActiveBlockModel() {
                return MtCodeViewImpl.this.getActiveBlockModel();
            }

            @Override public @NotNull MtCodeView getCodeView() {
                return MtCodeViewImpl.this;
            }
        };
    }

    /**
     * SUD model for this Code View.
     */
    private class SudModelImpl implements ConversionSudModel {
        private final ProxyEventDispatcher<SudListener> fDispatcher;
        private final boolean fSubsystem;

        SudModelImpl(final boolean isSubsystemSud) {
            // The subscription below uses fRootMessagingContext, which the outer constructor
            // assigns before creating this model.
            fSubsystem = isSubsystemSud;
            fDispatcher = new ProxyEventDispatcher<>(SudListener.class);

            // Subscribe to SUD update messages.
            fRootMessagingContext.subscribe(FunctionBlockConstants.SIMULINK_STATE_TOPIC,
                    new SimulinkStateUpdate.SimulinkStateUpdateAdapter() {
                        @Override
                        public void blockAdded(@NotNull final BlockId sudBlockId,
                                               @NotNull final BlockId addedBlockId,
                                               @Nullable final MlfbBlockInfo addedMlfbInfo,
                                               @Nullable final String addedBlockCode,
                                               @Nullable final MlfbBlockInfo convertedMlfbInfo,
                                               @Nullable final String convertedBlockCode) {
                            // SUD update handlers move onto the event thread before touching the
                            // block maps.
                            MJUtilities.runOnEventDispatchThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each block info must come with its code, and each converted
                                    // info with its converted code.
                                    assert (addedMlfbInfo != null) == (addedBlockCode != null)
                                           && (convertedMlfbInfo != null) == (convertedBlockCode != null);

                                    if (addedMlfbInfo != null) {
                                        // The add uses the deferred path, so it waits for
                                        // readiness, updates the entry points and fires
                                        // sudBlockAdded.
                                        addBlock((SimpleMlfbBlockInfo) addedMlfbInfo, addedBlockCode,
                                                (SimpleMlfbBlockInfo) convertedMlfbInfo, convertedBlockCode,
                                                false, false);
                                    }
                                }
                            });
                        }

                        @Override
                        public void blocksRemoved(@NotNull DefaultBlockId sudId,
                                                  @NotNull final List<BlockId> removedBlockIds) {
                            MJUtilities.runOnEventDispatchThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A removed conversion block whose converted block is not
                                    // removed as well is re-added as that converted block.
                                    final Set<BlockId> removedSet =
                                            new HashSet<>(removedBlockIds);

                                    // Each removed id is handled under the lock, one at a time.
                                    // For example, for a list [A] where A converts to B, A is
                                    // removed and B is re-added as a conversion block; for [A, B]
                                    // both, A is removed outright.
                                    for (final BlockId removed : removedBlockIds) {
                                        synchronized (getLock()) {
                                            if (fConversionBlocks.containsKey(removed)) {
                                                final BlockContext context = fConversionBlocks.get(removed);
                                                final SimpleMlfbBlockInfo convertedInfo =
                                                        context.getBlockModel().getConvertedBlockInfo();
                                                final String convertedCode = context.getConvCode();
                                                // A remap is needed when the removed block has a
                                                // converted block that is not also in the removed
                                                // list.
                                                final boolean hasRemap = convertedInfo != null
                                                        && !removedSet.contains(
                                                        convertedInfo.getBlockId());

                                                // The removal is queued before the re-add. Both are
                                                // priority tasks, so once the view is ready they run
                                                // in that order.
                                                removeBlock(removed, hasRemap);

                                                if (hasRemap) {
                                                    addBlock(convertedInfo, convertedCode,
                                                            null, null, false, true);
                                                    // The entry points are refreshed once, after both
                                                    // the removal and the re-add have been queued.
                                                    priorityWhenReady(new CodeViewReadyTask() {
                                                        @Override
                                                        public void onCodeViewReady(@NotNull MtCodeView codeView, @Nullable BlockId activeBlockId, boolean isReady, @Nullable Exception e) {
                                                            if (isReady) {
                                                                applySudToApp();
                                                            }
                                                        }
                                                    });
                                                }
                                            } else if (fOutputBlocks.containsKey(removed)) {
                                                // A removed output block leaves its source block in
                                                // place; only the converted link is cleared.
                                                final BlockContext context =
                                                        fOutputBlocks.remove(removed);
                                                context.getBlockModel().setConvertedBlockInfo(null);
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void blockRenamed(@NotNull final BlockId blockId,
                                                 @NotNull final String newName) {
                            MJUtilities.runOnEventDispatchThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a rename of the SUD block itself is tracked here.
                                    if (fSudInfo.getBlockId().equals(blockId)) {
                                        fSudInfo.setBlockName(newName);
                                    }
                                }
                            });
                        }
                    });
        }

        @Override
        public @NotNull SimulinkBlockInfo getSudBlockInfo() {
            return getSudInfo();
        }

        @Override
        public boolean isSubsystem() {
            return fSubsystem;
        }

        // For internal (Code View private) use - e.g. addBlock().
        @NotNull SudListener getDispatcher() {
            // Events sent through this proxy reach every registered SudListener.
            return fDispatcher.getProxyDispatcher();
        }

        @Override
        public @Nullable BlockId getBlockId(final @NotNull String sid) {
            // Search runs in insertion order and returns the first match, either a source SID or a
            // converted SID.
            MJUtilities.assertEventDispatchThread();

            synchronized (getLock()) {
                for (final BlockContext blockContext : fConversionBlocks.values()) {
                    final ConversionBlockModel model = blockContext.getBlockModel();

                    if (sid.equals(model.getBlockInfo().getBlockSid())) {
                        return model.getBlockId();
                    }

                    if (model.getConvertedBlockId() != null &&
                            sid.equals(model.getConvertedBlockInfo().getBlockSid())) {
                        return model.getConvertedBlockId();
                    }
                }
            }

            return null;
        }

        @Override
        public ConversionBlockModel getBlockModel(final @NotNull String sid) {
            // An unknown SID yields a null id, which neither map contains, so the result is null.
            return getBlockModel(getBlockId(sid));
        }

        @Override
        public @Nullable ConversionBlockModelImpl getBlockModel(
                final @NotNull BlockId blockId) {
            MJUtilities.assertEventDispatchThread();

            synchronized (getLock()) {
                if (fConversionBlocks.containsKey(blockId)) {
                    return fConversionBlocks.get(blockId).getBlockModel();
                } else if (fOutputBlocks.containsKey(blockId)) {
                    return fOutputBlocks.get(blockId).getBlockModel();
                }
            }

            return null;
        }

        @Override
        public @NotNull BlockHierarchy getBlockHierarchy() {
            return fHierarchy;
        }

        @Override
        public Collection<ConversionBlockModel> getBlockModels() {
            MJUtilities.assertEventDispatchThread();

            synchronized (getLock()) {
                // Returns a snapshot list, so callers can iterate it after the lock is released.
                final List<ConversionBlockModel> out = new LinkedList<>();
                for (final BlockContext c : fConversionBlocks.values()) {
                    out.add(c.getBlockModel());
                }

                return out;
            }
        }

        @Override
        public int getBlockCount() {
            synchronized (getLock()) {
                // Counts conversion blocks only. Output blocks are not counted.
                return fConversionBlocks.size();
            }
        }

        @Override
        public @Nullable MlfbBlockInfo getBoundBlockInfo(final File proxyFile) {
            MJUtilities.assertEventDispatchThread();

            synchronized (getLock()) {
                // Returns the first model whose bound info matches the proxy file.
                for (final BlockContext context : fConversionBlocks.values()) {
                    final SimpleMlfbBlockInfo simpleInfo =
                            context.getBlockModel().getBoundBlockInfo(proxyFile);
                    if (simpleInfo != null) {
                        return simpleInfo;
                    }
                }
            }

            return null;
        }

        @Override
        public boolean isOutputBlock(final @NotNull BlockId blockId) {
            MJUtilities.assertEventDispatchThread();

            synchronized (getLock()) {
                return fOutputBlocks.containsKey(blockId);
            }
        }

        @Override public @Nullable File getProxyFile(final BlockId blockId) {
            MJUtilities.assertEventDispatchThread();

            synchronized (getLock()) {
                // A conversion id gets its entry-point proxy, and an output id gets the output
                // proxy of the shared model.
                if (fConversionBlocks.containsKey(blockId)) {
                    return fConversionBlocks.get(blockId).getBlockModel().getProxySourceFile();
                } else if (fOutputBlocks.containsKey(blockId)) {
                    return fOutputBlocks.get(blockId).getBlockModel().getProxyOutputFile();
                }
            }

            return null;
        }

        @Override @NotNull
        public FptDataset getFixedPointToolDataset() {
            return fDataset;
        }

        @Override
        public @NotNull SudReplacementsModel getSudReplacementsModel() {
            return fReplacementsModel;
        }

        @Override
        public void addSudListener(final SudListener sudListener) {
            // Listeners added here receive sudBlockAdded and sudBlockRemoved events from addBlock
            // and removeBlock.
            fDispatcher.addObserver(sudListener);
        }

        @Override
        public void removeSudListener(final SudListener sudListener) {
            fDispatcher.removeObserver(sudListener);
        }
    }

    /**
     * Observes the Fixed-Point App GUI and generates block state updates
     * when the active block's code is saved or fixed-point settings change.
     */
    private static class AppWatcher {
        private final MtCodeViewImpl fView;
        private final PropertyChangeListener fSettingsListener;
        private final BackingStoreEventListener<Document> fBackingStoreListener;
        private final NideObserver fNideObserver;
        private final RequestFilter fUpdateFilter;
        private final AppSyncSupport fSyncSupport;
        private final WindowListener fAppWindowListener;
        private final Window fAppWindow;
        private BlockState fBlockState;
        private CoderEditor fCoderEditor;

        AppWatcher(final MtCodeViewImpl view, final CoderApp app) {
            fView = view;
            fBackingStoreListener = createBackingStoreListener();
            fNideObserver = createNideObserver();
            fAppWindow = app.getWindow();
            fAppWindowListener = createWindowListener();
            // Watching IDE editor changes lets the save listener move to whichever editor shows
            // the active block's proxy.
            app.getModel().getFixedPointAppFacet().getBoundView().getIde().addBaseIDEObserver(fNideObserver);
            fAppWindow.addWindowListener(fAppWindowListener);
            // The Code View is marked visible as soon as the watcher exists. Window open and close
            // events update the flag afterwards.
            fView.fVisible = true;

            fSettingsListener = createSettingsListener();
            // The filtered runnable publishes the pending state for the current active block and
            // then clears it. If no block is active, the state is kept for a later run.
            fUpdateFilter = new RequestFilter(new Runnable() {
                @Override
                public void run() {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            if (fBlockState != null) {
                                final BlockId blockId = fView.getActiveBlockId();
                                if (blockId != null) {
                                    fView.updateBlockState(blockId, fBlockState);
                                    fBlockState = null;
                                }
                            }
                        }
                    });
                }
            }, 120);

            // Sync support is created last and released in dispose().
            fSyncSupport = new AppSyncSupport(fView, app);
        }

        private WindowListener createWindowListener() {
            return new WindowAdapter() {
                @Override
                public void windowOpened(final WindowEvent e) {
                    // Window open and close events keep the outer fVisible flag current.
                    appWindowStateChanged(true);
                }

                @Override
                public void windowClosed(final WindowEvent e) {
                    appWindowStateChanged(false);
                }
            };
        }

        private NideObserver createNideObserver() {
            return new NideObserver.BaseIDEObserverAdapter() {
                @Override
                public void integratedEditorChanged(final Editor editor, final NideArtifact activeArtifact) {
                    // The save listener is moved off the previous editor before a new one is
                    // considered.
                    if (fCoderEditor != null) {
                        fCoderEditor.removeBackingStoreEventListener(fBackingStoreListener);
                    }

                    final ConversionBlockModel model = fView.getActiveBlockModel();
                    // The save listener is attached only when the new editor is a CoderEditor
                    // editing the active block's proxy source file.
                    if (model != null &&
                            (editor instanceof CoderEditor) &&
                            editor.getStorageLocation() instanceof FileStorageLocation &&
                            ((FileStorageLocation) editor.getStorageLocation()).getFile().equals(model.getProxySourceFile())) {
                        fCoderEditor = (CoderEditor) editor;
                        fCoderEditor.addBackingStoreEventListener(fBackingStoreListener);
                    }
                }
            };
        }

        private BackingStoreEventListener<Document> createBackingStoreListener() {
            return new BackingStoreEventListener<Document>() {
                public void backingStoreLoaded(final BackingStore<Document> backingStore) {
                    // No action.
                }

                // Each save schedules a block-state update on the event thread.
                public void backingStoreSaved(final BackingStore<Document> backingStore) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            fireUpdate();
                        }
                    });
                }
            };
        }

        /**
         * Generate a new block state update for the currently active block.
         */
        private void fireUpdate() {
            // With no active block there is nothing to report.
            final ConversionBlockModel model = fView.getActiveBlockModel();
            if (model == null) {
                return;
            }

            final String code;
            try {
                // The saved proxy file is read, not the editor buffer, so the state reflects what
                // was written to disk.
                code = CoderFileSupport.readMatlabSource(model.getProxySourceFile());
            } catch (IOException e) {
                Log.logException(e);
                return;
            }

            // The state pairs the block code with the serialized fixed-point project. Each call
            // overwrites any unpublished state before asking the filter to run.
            fBlockState = new SimpleBlockState(code, getSerializedProject());
            fUpdateFilter.request();
        }

        /**
         * @return The serialized form of the hidden project which contains
         * fixed-point settings.
         */
        private @NotNull String getSerializedProject() {
            // Reads the outer view's fApp, which is set before this watcher is created.
            return fView.fApp.getModel().getFixedPointAppFacet().getSerializedPartialProject();
        }

        private PropertyChangeListener createSettingsListener() {
            return new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent e) {
                    // Fixed-point setting changes follow the same path as saves.
                    fireUpdate();
                }
            };
        }

        private void appWindowStateChanged(boolean isVisible) {
            fView.fVisible = isVisible;
        }

        /**
         * Install all listeners onto generic App elements.
         */
        void onRealized(final CoderApp app) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    app.getModel().getFixedPointAppFacet().getBoundView();
                    // The settings listener is registered on the event thread and removed again by
                    // the App model's cleanup task.
                    app.getModel().getFixedPointAppFacet().addFixedPointParamListener(
                            fSettingsListener);

                    app.getModel().addCleanupTask(new Runnable() {
                        @Override
                        public void run() {
                            app.getModel().getFixedPointAppFacet().removePropertyChangeListener(
                                    fSettingsListener);
                        }
                    });
                }
            });
        }

        void dispose() {
            // Removes the window listener and releases the sync support.
            fAppWindow.removeWindowListener(fAppWindowListener);
            fSyncSupport.dispose();
        }
    }

    /**
     * Writes {@code code} to the block whose function ID matches
     * {@code documentId}, if any.
     */
    private void setCodeFromDocumentId(final int documentId,
                                       final String code) {
        // Matches documentId against each block's function id and its converted block's function
        // id. The last match in map order wins, and a converted match writes to the output proxy.
        BlockContext root = null;
        boolean isConversionBlock = true;
        synchronized (getLock()) {
            for (final BlockContext c : fConversionBlocks.values()) {
                if (c.getBlockModel().getBlockInfo().getFunctionId() == documentId) {
                    root = c;
                } else if (c.getBlockModel().getConvertedBlockInfo() != null &&
                        c.getBlockModel().getConvertedBlockInfo().
                                getFunctionId() == documentId) {
                    isConversionBlock = false;
                    root = c;
                }
            }
        }

        if (root != null) {
            // The code is written outside the view lock.
            root.setCode(isConversionBlock, code);
        }
    }

    /**
     * BlockContext holds a conversion block's model together with its proxy
     * files and messaging subscriptions.
     */
    private class BlockContext {
        private final File fEntryPoint;
        private final File fOutput;
        private final ConversionBlockModelImpl fBlockModel;
        private final MessageBus.MessagingContext fMessagingContext;
        private final BlockLevelSyncSupport fBlockLevelSyncSupport;

        private CodeViewBlockData fCodeViewBlockData;
        private BlockState fBlockState;
        private volatile String fCode;
        private volatile String fConvCode;

        BlockContext(@NotNull final SimpleMlfbBlockInfo blockInfo,
                     @NotNull final String code,
                     @Nullable final SimpleMlfbBlockInfo convBlockInfo,
                     @Nullable final String convCode,
                     @NotNull File entryPoint,
                     @NotNull File output) throws IOException {
            fEntryPoint = entryPoint;
            fOutput = output;

            // The model shares the view-wide dataset and knows both proxy files.
            fBlockModel = new ConversionBlockModelImpl(blockInfo,
                    fEntryPoint, null, fOutput, fDataset);

            // A separate client means dispose() drops only this block's subscriptions.
            fMessagingContext = getMessageBus().newClient();
            fBlockLevelSyncSupport = new BlockLevelSyncSupport(getMessageBus(), getBlockModel());

            // Writes the initial code to the entry-point proxy file.
            setCode(true, code);

            // Binds the entry-point file to the block's function id; dispose() undoes this.
            DesktopDocumentBinder.getInstance().emlAssociateFile(fEntryPoint,
                    getBlockModel().getBlockInfo().getFunctionId());

            if (convBlockInfo != null) {
                assert convCode != null;

                setCode(false, convCode);
                DesktopDocumentBinder.getInstance().emlAssociateFile(fOutput,
                        convBlockInfo.getFunctionId());
                // The converted info and the output-map entry are set later on the event thread,
                // not inside the constructor.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        getBlockModel().setConvertedBlockInfo(convBlockInfo);
                        synchronized (getLock()) {
                            fOutputBlocks.put(convBlockInfo.getBlockId(),
                                    BlockContext.this); // Map this object
                        }
                    }
                });
            }

            // Code edited in the Stateflow UI for the source block or its converted block rewrites
            // the matching proxy file.
            fMessagingContext.subscribe(FunctionBlockConstants.STATEFLOW_UI_UPDATE_TOPIC,
                    new StateflowUiUpdate.StateflowUiUpdateAdapter() {
                        @Override
                        public void blockCodeChanged(@NotNull final BlockId blockId,
                                                     @NotNull final String newCode) {
                            if (blockId.equals(getBlockId())) {
                                setCode(true, newCode);
                            } else if (getBlockModel().getConvertedBlockInfo() != null &&
                                    blockId.equals(getBlockModel().getConvertedBlockInfo().
                                            getBlockId())) {
                                setCode(false, newCode);
                            }
                        }
                    });

            // When the output variant changes, the old converted id is unmapped and the new
            // variant id is mapped to this context. A null variant only unmaps.
            fMessagingContext.subscribe(FunctionBlockConstants.BACKEND_PUSH_TOPIC,
                    new MlfbBackendPush.MlfbBackendPushAdapter() {
                        @Override public void outputVariantChanged(
                                @NotNull DefaultBlockId sourceBlockId,
                                @Nullable final SimpleMlfbBlockInfo newOutputVariant,
                                @Nullable String newOutputVariantCode) {
                            if (sourceBlockId.equals(getBlockId())) {
                                MJUtilities.runOnEventDispatchThread(new Runnable() {
                                    @Override public void run() {
                                        synchronized (getLock()) {
                                            if (getBlockModel().getConvertedBlockInfo() != null) {
                                                fOutputBlocks.remove(getBlockModel()
                                                        .getConvertedBlockInfo().getBlockId());
                                            }

                                            if (newOutputVariant != null) {
                                                fOutputBlocks.put(newOutputVariant.getBlockId(),
                                                        BlockContext.this);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
        }

        /**
         * File dissociation happens on the event thread. The subscriptions and sync support are
         * released immediately on the calling thread.
         */
        void dispose() {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override public void run() {
                    DesktopDocumentBinder.getInstance().emlDissociateFile(fEntryPoint);
                    DesktopDocumentBinder.getInstance().emlDissociateFile(fOutput);
                    Function.unmarkAsVirtualEntryPoint(fEntryPoint);
                }
            });
            fMessagingContext.unsubscribeAll();
            fBlockLevelSyncSupport.dispose();
        }

        ConversionBlockModelImpl getBlockModel() {
            return fBlockModel;
        }

        @NotNull
        BlockId getBlockId() {
            return getBlockModel().getBlockInfo().getBlockId();
        }

        @NotNull
        File getEntryPoint() {
            return fEntryPoint;
        }

        void setCodeViewBlockData(final CodeViewBlockData cvd) {
            fCodeViewBlockData = cvd;
        }

        CodeViewBlockData getCodeViewBlockData() {
            return fCodeViewBlockData;
        }

        String getCode() {
            return fCode;
        }

        String getConvCode() {
            return fConvCode;
        }

        /**
         * Reloads existing code from the corresponding proxy file.
         *
         * @param entryPointCode true to reload entry point code, otherwise
         *                       the conversion result
         */
        void reloadCodeFromFile(final boolean entryPointCode) {
            // Reloads only when the chosen proxy file exists. I/O errors are logged and the stored
            // code is left unchanged.
            if ((entryPointCode && fEntryPoint.exists()) ||
                    (!entryPointCode && fOutput.exists())) {
                try {
                    setCode(entryPointCode, CoderFileSupport.readMatlabSource(entryPointCode ?
                            fEntryPoint : fOutput));
                } catch (IOException e) {
                    Log.logException(e);
                }
            }
        }

        void setCode(boolean isConversionBlock, final @Nullable String code) {
            final String c = isConversionBlock ? fCode : fConvCode;
            // Unchanged code causes no file write and no observer event.
            if (Objects.equals(c, code)) {
                return;
            }

            if (isConversionBlock) {
                fCode = code;
            } else {
                fConvCode = code;
            }

            final File proxyFile = isConversionBlock ? fEntryPoint : fOutput;

            try {
                // Null code is written as an empty file.
                CoderFileSupport.writeMatlabSource(code != null ? code : "", proxyFile);
            } catch (IOException e) {
                throw new IllegalStateException("Could not create proxy file for Function Block code", e);
            }

            // The converted id can be null, in which case the file is still written but observers
            // are not told.
            final BlockId blockId = isConversionBlock ? getBlockId() :
                    getBlockModel().getConvertedBlockId();

            if (blockId != null) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        fObserverDispatcher.getProxyDispatcher().
                                modelBlockCodeChanged(blockId, proxyFile,
                                        code != null ? code : "");
                    }
                });
            }
        }

        BlockState getBlockState() {
            return fBlockState;
        }

        void setBlockState(final BlockState blockState) {
            fBlockState = blockState;
        }
    }

    /**
     * Proxies logic to Code View API and handles model synchronization for
     * SF MATLAB-Editor editor events.
     */
    private class EditorWatcher extends FocusAdapter implements DocumentListener {
        private final Editor fEditor;
        private final int fDocumentId;
        private final Timer fTimer;
        private boolean fSyncing, fDisposed;

        EditorWatcher(final Editor editor, final int documentId) {
            fEditor = editor;
            fDocumentId = documentId;

            // A single-shot Swing timer of 350 ms. Each edit restarts it, so syncing happens 350
            // ms after the last edit in a burst.
            fTimer = new Timer(350, new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    syncCodeToDisk();
                }
            });
            fTimer.setRepeats(false);
            install();
        }

        void install() {
            // The editor's document and text component are each checked for null before listeners
            // are attached.
            if (fEditor.getDocument() != null) {
                fEditor.getDocument().addDocumentListener(this);
            }
            if (fEditor.getTextComponent() != null) {
                fEditor.getTextComponent().addFocusListener(this);
            }
        }

        void uninstall() {
            if (fEditor.getDocument() != null) {
                fEditor.getDocument().removeDocumentListener(this);
            }
            if (fEditor.getTextComponent() != null) {
                fEditor.getTextComponent().removeFocusListener(this);
            }

            // Force a sync only while timer is running.
            if (fTimer.isRunning()) {
                // A running timer means an edit has not been synced yet, so it is flushed before
                // the watcher is marked disposed.
                requestSync(true);
            }
            // Once disposed, later timer fires are ignored.
            fDisposed = true;
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            // NB: no action.
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            // Removals are treated like insertions: both defer a sync.
            insertUpdate(e);
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            // Deferred sync.
            requestSync(false);
        }

        @Override
        public void focusLost(FocusEvent e) {
            // Losing focus syncs at once instead of waiting for the timer.
            requestSync(true);
        }

        private void requestSync(final boolean immediate) {
            // Requests made while a sync is running are ignored.
            if (fSyncing) {
                return;
            } else if (immediate) {
                fTimer.stop();
                syncCodeToDisk();
            } else {
                // Restarting pushes the pending sync back by the full delay.
                fTimer.restart();
            }
        }

        private void syncCodeToDisk() {
            MJUtilities.assertEventDispatchThread();

            // Timer fires or immediate requests after uninstall do nothing.
            if (fDisposed) {
                return;
            }

            fSyncing = true;
            try {
                // The timer is stopped so an immediate sync is not followed by a second,
                // timer-driven one.
                fTimer.stop();

                // A closed editor's text is not copied.
                if (fEditor.isOpen()) {
                    setCodeFromDocumentId(fDocumentId, fEditor.getText());
                }
            } finally {
                fSyncing = false;
            }
        }
    }

    /**
     * @return Listener that watches MATLAB editors backed by Stateflow
     * storage locations.
     */
    private @NotNull EditorApplicationListener createMatlabEditorAppListener() {
        // Maps each watched editor to its watcher, so editorClosed can find and uninstall it.
        final HashMap<Editor, EditorWatcher> editorWatchers =
                new HashMap<>();

        return new EditorApplicationListener() {
            @Override public void editorOpened(Editor editor) {
                // Only editors backed by a Stateflow storage location are watched, keyed by that
                // location's document id.
                if (editor.getStorageLocation() instanceof StateflowStorageLocation) {
                    final EditorWatcher watcher = new EditorWatcher(editor,
                            ((StateflowStorageLocation) editor.getStorageLocation()).getDocumentId());
                    editorWatchers.put(editor, watcher);
                }
            }

            public void editorClosed(Editor editor) {
                if (editorWatchers.containsKey(editor)) {
                    // The watcher is removed from the map and uninstalled, which flushes any edit
                    // still waiting on its timer.
                    editorWatchers.remove(editor).uninstall();
                }
            }
        };
    }

    /**
     * Activate SF MATLAB-Editor listeners for chart editor instances.
     */
    private void activateEditorAppListener() {
        // Queued on the ordinary list, so it runs after the priority setup tasks.
        whenReady(new CodeViewReadyTask() {
            @Override
            public void onCodeViewReady(@NotNull MtCodeView codeView,
                                        @Nullable BlockId activeBlockId,
                                        boolean isReady, @Nullable Exception e) {
                final EditorApplication eApp =
                        MLEditorServices.getEditorApplication();

                eApp.addEditorApplicationListener(fEditorAppListener);

                // Editors that were already open before the listener was added get watchers too.
                for (Editor editor : (List<Editor>) (List) eApp.getOpenEditors()) {
                    fEditorAppListener.editorOpened(editor); // Watch editors that are already open.
                }
            }
        });
    }
}
