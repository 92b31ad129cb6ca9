/*
 * Drives the fixed-point conversion step for function blocks. Data keys that need refreshing are
 * collected, frozen into one DataRequest for the current block and sent in one of two ways:
 * through a MEX rebuild when the compilation report is needed, or otherwise through a direct
 * backend feval. Each returned key is then handed to its handler in fDataHandlers. Only one
 * request runs at a time; later updates are merged into a queued request that starts when
 * processDataMap finishes. Selection, run and code-view requests wait in a task queue until no
 * request is running and the step view is active. StepCustomizerImpl.init must run before the
 * code-view ready callback, because fStepContext is used throughout without a null check.
 */
package com.mathworks.toolbox.coder.mlfb.impl;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.model.Param;
import com.mathworks.toolbox.coder.app.BuildErrorTable;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.ide.DesktopDocumentBinder;
import com.mathworks.toolbox.coder.app.ide.ErrorSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionListener;
import com.mathworks.toolbox.coder.app.ide.Selector;
import com.mathworks.toolbox.coder.fixedpoint.AdvancedSettingsTable;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointController;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointCustomizer;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointXmlSourcePolicy;
import com.mathworks.toolbox.coder.fixedpoint.ViewCustomizer;
import com.mathworks.toolbox.coder.mi.FevalCommand;
import com.mathworks.toolbox.coder.mlfb.BackendDataArgs;
import com.mathworks.toolbox.coder.mlfb.BackendDataKey;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.CodeViewObserver;
import com.mathworks.toolbox.coder.mlfb.CodeViewReadyTask;
import com.mathworks.toolbox.coder.mlfb.ConversionBlockModel;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockConstants;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockUtils;
import com.mathworks.toolbox.coder.mlfb.MlfbBlockInfo;
import com.mathworks.toolbox.coder.mlfb.MtCodeView;
import com.mathworks.toolbox.coder.mlfb.PartialInferenceData;
import com.mathworks.toolbox.coder.mlfb.SudErrorModel;
import com.mathworks.toolbox.coder.mlfb.fpt.FptRun;
import com.mathworks.toolbox.coder.mlfb.fpt.SharedSetting;
import com.mathworks.toolbox.coder.mlfb.messages.CodeViewActionTrigger;
import com.mathworks.toolbox.coder.mlfb.messages.InternalCodeViewStateChange;
import com.mathworks.toolbox.coder.mlfb.widgets.CombinedSettingsPanel;
import com.mathworks.toolbox.coder.mlfb.widgets.RunToolbar;
import com.mathworks.toolbox.coder.mlfb.widgets.RunWidget;
import com.mathworks.toolbox.coder.mlfb.widgets.SudExplorer;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.MetadataTree;
import com.mathworks.toolbox.coder.model.UnifiedSerializationStrategy;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.nide.CodeInfoSupport;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.editor.BoundEditorEvent;
import com.mathworks.toolbox.coder.nide.editor.BoundEditorEventListener;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorApplication;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorApplicationImpl;
import com.mathworks.toolbox.coder.nide.editor.EditorIntegrationContext;
import com.mathworks.toolbox.coder.nide.editor.EditorSavePoint;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPAttributes;
import com.mathworks.toolbox.coder.util.StructMapHelper;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import com.mathworks.toolbox.coder.wfa.files.CallTreeFileSetView;
import com.mathworks.toolbox.coder.wfa.files.FileSetIntegrationContext;
import com.mathworks.toolbox.coder.wfa.files.FileSetView;
import com.mathworks.toolbox.coder.wfa.files.FileSetViewCustomizer;
import com.mathworks.toolbox.coder.wfa.files.FunctionTreeView;
import com.mathworks.toolbox.coder.wfa.fixedpoint.AbstractConvertAction;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointStepCustomizer;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.util.RequestFilter;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.StorageLocationUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the fixed-point customizer contract for function-block conversion. Mutable state is
 * meant to be used on the event dispatch thread, which many methods assert. The exceptions are the
 * volatile fields and fBusyProcess, which the busy process's worker also writes while holding this
 * instance's lock.
 */
public final class MlfbFixedPointCustomizer implements FixedPointCustomizer {
    /**
     * Gives every DataRequest a distinct, increasing id. The id travels to the backend inside
     * BackendDataArgs and comes back in the build output. preprocessFloatingPointBuildOutput
     * compares it there, so output that belongs to another request is dropped. The counter is
     * static, so ids never repeat across instances.
     */
    private static final AtomicLong REQUEST_COUNTER = new AtomicLong();

    // Base members

    private final CoderApp fApp;
    /**
     * The app wrapper is cast in the constructor, so this customizer only works with apps whose
     * wrapper is an MlfbAppWrapper.
     */
    private final MlfbAppWrapper fAppWrapper;

    /**
     * Keeps build errors by source (BUILD, SIM, APPLY) and by block. showErrors and the conversion
     * model read its merged current errors after each request is processed.
     */
    private final SudErrorModel fErrorModel;

    // Private members

    private final MJAbstractAction fProposeAction;
    private final MJAbstractAction fApplyAction;

    private final PropertyChangeListener fBlockListener;

    /**
     * Keys waiting to be sent. updateData copies them into a request and then clears the set.
     * doChangeSelectedBlock can put back the keys of a request that was interrupted by a selection
     * change.
     */
    private final Set<BackendDataKey> fInvalidDataKeys;
    private final RunWidget fRunWidget;
    private final RunToolbar fRunToolbar;
    /**
     * One handler per backend key, filled once by initDataHandlers. processDataMap skips keys that
     * come back from the backend but have no handler here.
     */
    private final Map<BackendDataKey, BackendDataHandler> fDataHandlers;
    private final SudExplorer.ExplorerSelectionListener fExplorerListener;
    /**
     * Collapses repeated request() calls into one deferred updateData. updateData cancels any
     * pending requests itself, so a direct call replaces a deferred one.
     */
    private final RequestFilter fUpdateFilter;
    private final ViewCustomizer fViewCustomizer;
    private final BlockScopedFunctionFactory fFunctionFactory;
    /**
     * First-in, first-out queue of work deferred by whenIdle, drained by runPendingTasks.
     */
    private final Queue<Runnable> fTaskQueue;

    private SudExplorer fInputExplorer;
    private SudExplorer fOutputExplorer;
    /**
     * Set by StepCustomizerImpl.init and null before that. applyProposedTypeAnnotation is the only
     * method that checks it for null.
     */
    private FixedPointStepCustomizer.StepContext fStepContext;
    /**
     * Created lazily by the first updateEnabledState call. The interface is disabled while it
     * holds CALLBACK_BUSY or SIMULINK_BUSY.
     */
    private Set<DisableSignal> fDisableSignals;
    /**
     * Model of the selected conversion block. fBlockListener is attached to it while it is
     * selected.
     */
    private ConversionBlockModel fCurrent;
    /**
     * The request that starts when the current one finishes. updateData merges its keys into any
     * replacement, so queued keys are never lost.
     */
    private DataRequest fNextDataRequest;
    /**
     * Partial inference data for the blocks other than the active one, from
     * INACTIVE_COMPILATION_REPORTS. Its files join the proxy file set in
     * applyProxyFilesToNideModel.
     */
    private Collection<PartialInferenceData> fAllOtherFunctions;
    /**
     * Block whose code is on show. It can be the converted (output) block of fCurrent rather than
     * fCurrent's own id.
     */
    private BlockId fViewBlock;
    /**
     * Function picked in an explorer. finishSelection shows it if the conversion model still
     * contains it, then clears it.
     */
    private Function fFunctionToSelect;
    /**
     * Error the user picked in the error table. showErrors shows it again while it is still among
     * the current errors.
     */
    private BuildError fSelectedError;
    private String fResultRunName;
    /**
     * Volatile, and changed only inside synchronized blocks, because the spinner's worker thread
     * sets it to null when it finishes.
     */
    private volatile BusySpinProcess fBusyProcess;
    /**
     * Not null exactly while a request is in flight; isProcessingRequest and isIdle depend on
     * this.
     */
    private volatile DataRequest fCurrentDataRequest;
    /**
     * Cancels the in-flight request, either the MEX build or the backend process.
     * doChangeSelectedBlock drops it when the selection moves away from that request.
     */
    private Runnable fCanceler;
    /**
     * Set by reactToApplyTypes, so that the next broadcastUpdateComplete also announces
     * applyTypesFinished, once.
     */
    private boolean fApplyReaction;
    /**
     * Starts true, so the first globalEnabledStateChanged message is sent only when the interface
     * actually becomes disabled.
     */
    private boolean fLastGlobalEnable;
    /**
     * True while modelBlockCodeChanged reloads an editor, so that the reload is not sent back out
     * as an editorCodeChanged message.
     */
    private boolean fSuppressEditorChanged;

    /**
     * Must be built on the event dispatch thread. No data is fetched here: every key is only
     * marked invalid. The rest of the setup waits for the Code View ready callback, which expects
     * init to have set fStepContext.
     */
    public MlfbFixedPointCustomizer(@NotNull CoderApp app) {
        MJUtilities.assertEventDispatchThread();

        fApp = app;
        fAppWrapper = (MlfbAppWrapper) fApp.getAppWrapper();
        fViewCustomizer = new ViewCustomizerImpl();
        fFunctionFactory = new BlockScopedFunctionFactory();

        assert fAppWrapper != null;
        fErrorModel = new SudErrorModel(fAppWrapper.getSudModel());

        // Enum-backed collections iterate in the declaration order of BackendDataKey, whatever
        // order keys are added in.
        fInvalidDataKeys = EnumSet.noneOf(BackendDataKey.class);
        fDataHandlers = new EnumMap<BackendDataKey, BackendDataHandler>(BackendDataKey.class);
        fProposeAction = new ProposeAction();
        fApplyAction = new ApplyAction();
        fBlockListener = createBlockListener();
        fExplorerListener = new ExplorerListener();
        fLastGlobalEnable = true;
        fTaskQueue = new LinkedList<Runnable>();

        // Initialize the data handlers.

        initDataHandlers();

        // Initialize components.

        fRunWidget = new RunWidget(fAppWrapper.getMessageBus(), new ReturnRunnable<FptRun>() {
            public FptRun run() {
                return getDefaultRun();
            }
        });
        // A run change made by the user refreshes the simulation keys through the filter. While a
        // request is in flight the change is ignored, so run selections made while a response is
        // being handled, as in processSimResults, start no further refresh if they notify this
        // listener.
        fRunWidget.addSelectionChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!isProcessingRequest()) {
                    invalidateAndUpdateData(BackendDataKey.getSimRefreshKeys());
                }
            }
        });
        // The toolbar reports a view block; changeSelectedBlock(BlockId) looks up its conversion
        // block and defers the switch until idle.
        fRunToolbar = new RunToolbar(fAppWrapper.getSudModel(), fRunWidget, new RunToolbar.BlockSelector() {
            @Override
            public void selectViewBlock(@NotNull BlockId viewBlock) {
                changeSelectedBlock(viewBlock);
            }
        }, null);

        // Make sure to shutdown the busy spin process when we're done.

        app.getModel().addCleanupTask(new Runnable() {
            public void run() {
                // The volatile field is read once into a local, because the worker thread may set
                // it to null between the check and the stop call.
                BusySpinProcess proc = fBusyProcess;
                if (proc != null) {
                    proc.stop();
                }
            }
        });

        // When the Code View is ready, continue initialization.

        ((MtCodeViewImpl) fAppWrapper.getCodeView()).priorityWhenReady(new CodeViewReadyTask() {
            public void onCodeViewReady(@NotNull MtCodeView view, @Nullable BlockId startBlock, boolean metadataOk, @Nullable Exception error) {
                whenCodeViewReady();
            }
        });

        // Construct the update filter.

        fUpdateFilter = new RequestFilter(new Runnable() {
            public void run() {
                // The filter's callback is posted to the event dispatch thread, because updateData
                // asserts that it runs there.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        updateData();
                    }
                });
            }
        }, 300);

        // Update all data to start.

        invalidateData(BackendDataKey.values());
    }

    /**
     * Registers one handler per backend key. Each handler turns the key's raw backend value into
     * model or GUI state and returns the error source it changed, or null if it changed none.
     */
    private void initDataHandlers() {
        fDataHandlers.put(BackendDataKey.COMPILATION_REPORT, new BackendDataHandler() {
            public SudErrorModel.ErrorSource processData(ConversionBlockModel blockModel, BackendDataArgs dataArgs, BlockId focusBlock, Object data) {
                final Object[] structArray = (Object[]) data;
                // The report array is shown only when it has six elements and the sixth is a
                // non-empty string; that string becomes a closable error notification. Any other
                // shape adds nothing here, and the build framework handles the report itself.
                if (structArray != null && structArray.length == 6 && structArray[5] instanceof String && !structArray[5].toString().isEmpty()) {
                    showGeneralErrorMessage((String) structArray[5]);
                }
                return null;
            }
        });

        fDataHandlers.put(BackendDataKey.RUN_RESULTS, new BackendDataHandler() {
            public SudErrorModel.ErrorSource processData(ConversionBlockModel blockModel, BackendDataArgs dataArgs, BlockId focusBlock, Object data) {
                // Results are processed for the focus block of the request, and listeners are then
                // told which run name the request asked for.
                processSimResults(focusBlock, data);
                internalPublisher().simulationDataRefreshed(dataArgs.getRunName());
                return SudErrorModel.ErrorSource.SIM;
            }
        });

        fDataHandlers.put(BackendDataKey.RUNS, new BackendDataHandler() {
            public SudErrorModel.ErrorSource processData(ConversionBlockModel blockModel, BackendDataArgs dataArgs, BlockId focusBlock, Object data) {
                // Replaces the block's list of runs with the backend list.
                processRuns(blockModel, data);
                return null;
            }
        });

        fDataHandlers.put(BackendDataKey.SHARED_SETTINGS, new BackendDataHandler() {
            public SudErrorModel.ErrorSource processData(ConversionBlockModel blockModel, BackendDataArgs dataArgs, BlockId focusBlock, Object data) {
                // Copies the shared settings struct into the data adapter.
                applySettingsStruct(data);
                return null;
            }
        });

        fDataHandlers.put(BackendDataKey.BLOCK_ENABLED_STATES, new BackendDataHandler() {
            public SudErrorModel.ErrorSource processData(ConversionBlockModel blockModel, BackendDataArgs dataArgs, BlockId focusBlock, Object data) {
                // The data is two cells, each a boolean array whose first element is an enabled
                // flag, and locked is set to the opposite of that flag. For example, {[true],
                // [false]} unlocks the input block and locks the output block. The second cell is
                // read only when the block has a converted block.
                Object[] cellArray = (Object[]) data;
                assert cellArray.length == 2;

                SimpleMlfbBlockInfo input = (SimpleMlfbBlockInfo) blockModel.getBlockInfo();
                input.setLocked(!((boolean[]) cellArray[0])[0]);
                if (blockModel.getConvertedBlockInfo() != null) {
                    SimpleMlfbBlockInfo output = (SimpleMlfbBlockInfo) blockModel.getConvertedBlockInfo();
                    output.setLocked(!((boolean[]) cellArray[1])[0]);
                }

                return null;
            }
        });

        fDataHandlers.put(BackendDataKey.INACTIVE_COMPILATION_REPORTS, new BackendDataHandler() {
            public SudErrorModel.ErrorSource processData(ConversionBlockModel blockModel, BackendDataArgs dataArgs, BlockId focusBlock, Object data) {
                // Data that is not an array clears the inactive function list.
                if (data instanceof Object[]) {
                    fAllOtherFunctions = FunctionBlockUtils.multiInferenceToFunctions(fAppWrapper.getSudModel(),
                            MlfbFixedPointCustomizer.this, dataArgs.getAllIds(), (Object[]) data);
                } else {
                    fAllOtherFunctions = null;
                }

                // Only when the data is present are BUILD errors replaced with each inactive
                // block's errors, and only then is the input explorer given the data. The output
                // explorer receives the value even when it is null.
                if (fAllOtherFunctions != null) {
                    fInputExplorer.setPartialInferenceData(fAllOtherFunctions);
                    // Capacity ceil(n / 0.75) lets n entries fit under HashMap's default load
                    // factor with no rehash; for example, 3 blocks give ceil(4.0) = 4.
                    Map<BlockId, Collection<BuildError>> inactiveErrors = new HashMap<BlockId, Collection<BuildError>>((int)Math.ceil(fAllOtherFunctions.size() / 0.75));
                    for (PartialInferenceData inferenceData : fAllOtherFunctions) {
                        inactiveErrors.put(inferenceData.getBlockId(), inferenceData.getErrors());
                    }

                    fErrorModel.setErrors(SudErrorModel.ErrorSource.BUILD, inactiveErrors);
                }

                if (fOutputExplorer != null) {
                    fOutputExplorer.setPartialInferenceData(fAllOtherFunctions);
                }
                return SudErrorModel.ErrorSource.BUILD;
            }
        });

        fDataHandlers.put(BackendDataKey.REPLACEMENTS, new BackendDataHandler() {
            public SudErrorModel.ErrorSource processData(ConversionBlockModel blockModel, BackendDataArgs dataArgs, BlockId focusBlock, Object data) {
                // Null data, or data that cannot be unmarshalled into replacements, leaves the
                // replacements model as it was.
                if (data != null) {
                    SudReplacementsModel.BackendReplacementsData replData = FunctionBlockUtils.unmarshallReplacementsData(data);
                    if (replData != null) {
                        fAppWrapper.getSudModel().getSudReplacementsModel().loadFromData(replData);
                    }
                }
                return null;
            }
        });

        fDataHandlers.put(BackendDataKey.APPLY_ERRORS, new BackendDataHandler() {
            public SudErrorModel.ErrorSource processData(ConversionBlockModel blockModel, BackendDataArgs dataArgs, BlockId focusBlock, Object data) {
                // Apply errors are matched to blocks through the step's conversion model, and they
                // replace every earlier APPLY error.
                Map<BlockId, Collection<BuildError>> appErrorMap = FunctionBlockUtils.processApplyErrors(MlfbFixedPointCustomizer.this, fStepContext.getConversionModel(), data);
                fErrorModel.setErrors(SudErrorModel.ErrorSource.APPLY, appErrorMap);
                return SudErrorModel.ErrorSource.APPLY;
            }
        });

        fDataHandlers.put(BackendDataKey.UNSUPPORTED_FUNCTIONS, new BackendDataHandler() {
            @Override
            public SudErrorModel.ErrorSource processData(ConversionBlockModel blockModel, BackendDataArgs dataArgs, BlockId focusBlock, Object data) {
                // The raw backend value is passed straight to the replacements model.
                fAppWrapper.getSudModel().getSudReplacementsModel().setUnsupportedFunctions(data);
                return null;
            }
        });
    }

    /**
     * Invalidates the given data keys.  The next time data is updated, all invalidated
     * types will be refreshed.
     *
     * @param dataKeys Data keys to invalidate.
     */
    public void invalidateData(BackendDataKey... dataKeys) {
        MJUtilities.assertEventDispatchThread();

        // Arrays.asList wraps the varargs array, so the sort reorders that array in place. The
        // EnumSet keeps enum order either way, and keys that are already invalid merge without
        // duplicates.
        List<BackendDataKey> keyList = Arrays.asList(dataKeys);
        Collections.sort(keyList);
        fInvalidDataKeys.addAll(keyList);
    }

    /**
     * Updates the data for the current conversion block.  Only refreshes the data if
     * there are invalid data keys and the selected block isn't null.
     */
    public void updateData() {
        MJUtilities.assertEventDispatchThread();

        // Any deferred filter request is dropped, because this call does the same work now.
        fUpdateFilter.cancelPendingRequests();

        // Nothing is sent while no block is active or while the step view is inactive. The keys
        // stay in fInvalidDataKeys for a later updateData. While a request is in flight, the new
        // request is queued and starts when the current one finishes.
        if (!fInvalidDataKeys.isEmpty() && fAppWrapper.getActiveBlockId() != null && fStepContext.getStepView().isActive()) {
            // Freeze the invalid keys for use in this data request.

            Set<BackendDataKey> dataKeys = EnumSet.copyOf(fInvalidDataKeys);
            // The set is cleared only after it has been copied, so keys invalidated while this
            // request runs are gathered for the next one.
            fInvalidDataKeys.clear();

            // If a request was queued, add its keys as well.

            if (fNextDataRequest != null) {
                // A queued request that has not started is replaced rather than sent. Its keys are
                // carried over: queued {RUNS} plus invalid {RUN_RESULTS} gives one queued request
                // for both keys.
                dataKeys.addAll(fNextDataRequest.getDataKeys());
            }

            // Create the new request.

            assert getEffectiveViewBlock() != null;
            // The request is bound to the blocks active now and gets a new id. A later selection
            // change makes processDataMap discard its result when the active block differs.
            fNextDataRequest = new DataRequest(fAppWrapper.getActiveBlockId(), getEffectiveViewBlock(), dataKeys);

            // Initiate the update.

            if (fCurrentDataRequest == null) {
                // If a request is already running, this one waits; processDataMap calls
                // doUpdateData when the running one ends.
                doUpdateData();
            }
        }
    }

    /**
     * Promotes the queued request to the current one and sends it. It does nothing when no request
     * is queued, which is how the chained call at the end of processDataMap stops.
     */
    private void doUpdateData() {
        MJUtilities.assertEventDispatchThread();

        // Begin the new request.

        if (fNextDataRequest != null) {
            fCurrentDataRequest = fNextDataRequest;
            fNextDataRequest = null;

            // Disable the interface while waiting for a response.

            updateEnabledState(DisableSignal.CALLBACK_BUSY, true);

            // If we need a new MEX, start the build process now.

            if (fCurrentDataRequest.getDataKeys().contains(BackendDataKey.COMPILATION_REPORT)) {
                // Request a MEX rebuild.

                fApp.getModel().getFixedPointAppFacet().requestMexRebuild();

                // The build will happen asynchronously.  Once it's finished, the framework
                // will call the overrideBuildArguments() method in this class, which then
                // adds the necessary input arguments to the code-generation call using the
                // data args.  The build output is then checked and unpacked by
                // preprocessFloatingPointBuildOutput(), and postFloatingPointBuild()
                // passes the request to processDataMap() for processing.

                fCanceler = new Runnable() {
                    public void run() {
                        fStepContext.cancelCurrentBuild();
                    }
                };
            } else {
                // Otherwise, create the data arguments and request the backend data directly.

                final DataRequest request = fCurrentDataRequest;
                // On this path the data args are built at once. On the build path they are built
                // later, in overrideBuildArguments, and so pick up the run selected when the build
                // starts.
                createAndSetDataArgs(request);
                fCanceler = requestBackendData(request);
            }
        }
    }

    /**
     * Selects the run with the given name for the current view block, if any, and
     * refreshes the simulation data.  Otherwise performs a regular update.
     *
     * @param runName Name of the run.
     */
    public void updateRunDataIfNeeded(@NotNull String runName) {
        // Acts only when a block is viewed and its model still exists. getRunByName may return
        // null for an unknown name, and the widget's selection then becomes null if it was not
        // already. The simulation keys then refresh through the filter.
        if (fViewBlock != null) {
            ConversionBlockModel model = fAppWrapper.getSudModel().getBlockModel(fViewBlock);
            if (model != null) {
                FptRun run = model.getFixedPointToolDataset().getRunByName(runName);
                if (!Objects.equals(fRunWidget.getSelectedRun(), run)) {
                    fRunWidget.setSelectedRun(model.getFixedPointToolDataset().getRunByName(runName));
                }

                invalidateAndUpdateData(BackendDataKey.getSimRefreshKeys());
                return;
            }
        }

        // Fall back to a regular update.

        updateData();
    }

    /**
     * Invalidates the given data and issues an update request.
     *
     * @param keys Keys to invalidate.
     */
    public void invalidateAndUpdateData(BackendDataKey... keys) {
        invalidateAndUpdateData(false, keys);
    }

    /**
     * Invalidates the given data and issues an update request or an
     * immediate update, depending on whether immediate is <code>true</code>.
     *
     * @param immediate True if updating immediately, false otherwise.
     * @param keys Keys to invalidate.
     */
    private void invalidateAndUpdateData(boolean immediate, BackendDataKey... keys) {
        // With immediate set, the filter is bypassed and updateData runs now; otherwise the filter
        // merges this call with any others that follow soon after.
        MJUtilities.assertEventDispatchThread();

        invalidateData(keys);

        if (immediate) {
            updateData();
        } else {
            fUpdateFilter.request();
        }
    }

    private void createAndSetDataArgs(DataRequest request) {
        // The args are the SUD block id, the selected run name (or null), the focus block, every
        // block id, an ordered copy of the keys, the data adapter, the Code View id and the
        // request id. The request id is sent back by the backend and checked in
        // preprocessFloatingPointBuildOutput.
        BackendDataArgs dataArgs = new BackendDataArgs(fAppWrapper.getSudModel().getSudBlockInfo().getBlockId(), fRunWidget.getSelectedRun() != null?
                fRunWidget.getSelectedRun().getRunName() : null, request.getFocusBlock(), FunctionBlockUtils.getAllIds(fAppWrapper.getSudModel()), new LinkedHashSet<BackendDataKey>(request.getDataKeys()), fApp.getModel().getFixedPointAppFacet().getDataAdapter(), fAppWrapper.getCodeView().getViewId(), request.getRequestId());
        request.setDataArgs(dataArgs);
    }

    /**
     * Queues a task to run when we're idle.
     *
     * @param r Runnable to execute when idle.
     */
    private void whenIdle(@NotNull Runnable r) {
        // Idle means no request is in flight and the step view is active. A task queued from
        // inside another task runs at once if the first task left the customizer idle.
        MJUtilities.assertEventDispatchThread();

        if (isIdle()) {
            r.run();
        } else {
            fTaskQueue.offer(r);
        }
    }

    /**
     * Runs any pending tasks if we're idle.
     */
    private void runPendingTasks() {
        MJUtilities.assertEventDispatchThread();

        // Each task is removed before it runs. The loop stops as soon as a task leaves the
        // customizer busy, for example by starting a data request. The remaining tasks wait for
        // the next call, from finishSelection, requestBackendData's result handler or
        // onStepActivated.
        for (Iterator<Runnable> itr = fTaskQueue.iterator(); itr.hasNext() && isIdle(); ) {
            Runnable r = itr.next();
            itr.remove();
            r.run();
        }
    }

    /**
     * Polls the view and callback to determine if we're idle.
     *
     * @return True if we're idle, or false otherwise.
     */
    private boolean isIdle() {
        // The step view being inactive also counts as busy, so deferred work waits until
        // onStepActivated drains the queue.
        return !isProcessingRequest() && fStepContext.getStepView().isActive();
    }

    /**
     * Returns an observer for reporting internal state changes.
     *
     * @return Observer to notify upon state changes.
     */
    @NotNull
    private InternalCodeViewStateChange internalPublisher() {
        return fAppWrapper.getMessageBus().publisher(FunctionBlockConstants.INTERNAL_STATE_TOPIC);
    }

    /**
     * Callback for when the Code View is ready, so initialization
     * can continue.
     */
    private void whenCodeViewReady() {
        // Runs once, when the Code View is ready. It assumes init has already set fStepContext,
        // and it wires observers, editor listeners, explorers and the proxy file set before making
        // the first selection.
        MJUtilities.assertEventDispatchThread();
        assert fStepContext != null;

        // Create the state change observer.

        updateEnabledState(null, true);
        fAppWrapper.getCodeView().addCodeViewObserver(new CodeViewObserver() {
            public void activeBlockChanged(@Nullable ConversionBlockModel blkModel, @Nullable ConversionBlockModel focusBlock) {
            }

            public void requestedRunSelection(@NotNull FptRun run) {
                changeSelectedRun(run);
            }

            // A variable selection runs as a chain of idle waits. First the block changes, which
            // may start a data request. The next step waits until that request's data is in. Then
            // the run changes if one is named, and there is one more wait before the variable is
            // looked up, so the lookup sees the model for the right block and run.
            public void requestedVariableSelection(@NotNull final BlockId conversionBlock, @NotNull final BlockId varBlock, @NotNull final String varName, final int varSpecNum, @NotNull final String scriptPath, @NotNull final String functionName, final int functionSpecNum, @Nullable final String runName) {
                whenIdle(new Runnable() {
                    public void run() {
                        changeSelectedBlock(conversionBlock, varBlock);
                        whenIdle(new Runnable() {
                            public void run() {
                                Runnable r = new Runnable() {
                                    public void run() {
                                        finishVariableSelection(scriptPath, functionName, functionSpecNum, varName, varSpecNum);
                                    }
                                };

                                if (runName != null) {
                                    changeSelectedRunFromName(runName);
                                    whenIdle(r);
                                } else {
                                    r.run();
                                }
                            }
                        });
                    }
                });
            }

            // Switches the block when idle, and then the run if a name is given; no variable is
            // selected.
            public void requestedShowBlock(@NotNull final BlockId conversionBlock, @NotNull final BlockId varBlock, @Nullable final String runName) {
                whenIdle(new Runnable() {
                    public void run() {
                        changeSelectedBlock(conversionBlock, varBlock);

                        if (runName != null) {
                            changeSelectedRunFromName(runName);
                        }
                    }
                });
            }

            public void modelBlockCodeChanged(@NotNull BlockId block, @NotNull File proxyInputFile, @NotNull String proxyInputText) {
                // An editor is reloaded only when its text differs from the new proxy text. The
                // suppress flag is reset in finally, so a reload that throws does not leave editor
                // events muted.
                Editor open = fStepContext.getIdeFacade().getIde().getEditorForFile(proxyInputFile);
                if (open != null && !open.getText().equals(proxyInputText)) {
                    fSuppressEditorChanged = true;
                    try {
                        open.reload();
                    } finally {
                        fSuppressEditorChanged = false;
                    }
                }
            }
        });

        // Set up data sources.

        fAppWrapper.getSudModel().getSudReplacementsModel().setDataSource(new SudReplacementsModel.DataSource() {
            public void requestReplacementsData(@Nullable BlockId conversionBlock, @NotNull ParameterRunnable<SudReplacementsModel.BackendReplacementsData> runnable) {
                invalidateData(BackendDataKey.REPLACEMENTS);
            }
        }, true);

        // Set up the rest of the steps.

        fStepContext.getIdeFacade().getIde().addBoundEditorEventListener(createEditorCodeChangeListener());
        fStepContext.getAnalysisTable().setUsePostConversionLayout(false);
        // If the explorers do not exist yet, this does nothing; each explorer calls
        // initExplorerViews again when it is created.
        initExplorerViews();

        // Initialize the explorer selection.

        ConversionBlockModel currentBlock = fAppWrapper.getCodeView().getActiveBlockModel();
        BlockId currentViewBlock = fAppWrapper.getCodeView().getInitialBlockId();
        if (currentBlock != null) {
            changeSelectedBlock(currentBlock.getBlockId(), currentViewBlock);
        }

        // Update the combined list to reflect the current proxy inputs.

        PropertyChangeListener outputFilesListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("output-files") || evt.getPropertyName().equals("ideappmodel-outputfiles")
                        || evt.getPropertyName().equals("files")) {
                    applyProxyFilesToNideModel(false);
                }
            }
        };
        fApp.getModel().addPropertyChangeListener(outputFilesListener);
        fApp.getModel().getEntryPointFileSet().addPropertyChangeListener(outputFilesListener);
        // Here the mutating form is used, so a changed file set marks INACTIVE_COMPILATION_REPORTS
        // invalid for the first update.
        refreshProxyFiles();
        setupAnnotationPublisher();
    }

    /**
     * An empty name is ignored. The run is looked up only once idle, against whichever block is
     * current by then, and a name that block does not know is ignored.
     */
    private void changeSelectedRunFromName(@NotNull final String renameRun) {
        if (!renameRun.isEmpty()) {
            whenIdle(new Runnable() {
                public void run() {
                    if (fCurrent != null && fCurrent.getFixedPointToolDataset().getRunByName(renameRun) != null) {
                        doChangeSelectedRun(fCurrent.getFixedPointToolDataset().getRunByName(renameRun));
                    }
                }
            });
        }
    }

    /**
     * Deferred until idle, so that a running request is not overtaken by a new run selection.
     */
    private void changeSelectedRun(@NotNull final FptRun newRun) {
        whenIdle(new Runnable() {
            public void run() {
                doChangeSelectedRun(newRun);
            }
        });
    }

    /**
     * Only a real change refreshes. The refresh is immediate rather than filtered, so queued tasks
     * that wait for idle see the new run's data.
     */
    private void doChangeSelectedRun(@NotNull FptRun newRun) {
        if (!newRun.equals(fRunWidget.getSelectedRun())) {
            fRunWidget.setSelectedRun(newRun);
            invalidateAndUpdateData(true, BackendDataKey.getSimRefreshKeys());
        }
    }

    private void setupAnnotationPublisher() {
        // Every proposed-type change is published with the viewed block, the selected run name,
        // the function's unique name, the variable's name and specialization id, and the old and
        // new types. It expects a run to be selected.
        fApp.getModel().getFixedPointAppFacet().getConversionModel().addAnnotationChangeObserver(new ConversionModel.AnnotationChangeObserver() {
            public void proposedTypeChanged(@NotNull Variable var, @Nullable String oldType, @Nullable String newType) {
                assert fRunWidget.getSelectedRun() != null;
                fAppWrapper.getMessageBus().publisher(FunctionBlockConstants.FP_PARAM_CHANGE_TOPIC).proposedTypeAnnotated(fViewBlock, fRunWidget.getSelectedRun().getRunName(), fStepContext.getConversionModel().getUniqueFunctionName(var.getFunction()), var.getName(), var.getVariableSpecializationId(), oldType, newType);
            }
        });
    }

    @NotNull
    private BoundEditorEventListener createEditorCodeChangeListener() {
        // Reacts only when a file-backed editor becomes clean, for example after a save, and only
        // for files bound to a block. unique is true when at most one editor binding exists for
        // the block's function id.
        return new BoundEditorEventListener() {
            @Override
            public void boundEditorChanged(@NotNull BoundEditorEvent event) {
                if (!fSuppressEditorChanged) {
                    if (event.getEventType() == EditorEvent.DIRTY_STATE_CHANGED && !event.getSource().isDirty()) {
                        StorageLocation storage = event.getSource().getStorageLocation();
                        if (StorageLocationUtils.isBackedByFile(storage)) {
                            File file = ((FileStorageLocation) storage).getFile();
                            MlfbBlockInfo info = fAppWrapper.getSudModel().getBoundBlockInfo(file);
                            if (info != null) {
                                boolean unique = DesktopDocumentBinder.getInstance().getEmlBindingCount(info.getFunctionId()) <= 1;
                                fAppWrapper.getMessageBus().publisher(FunctionBlockConstants.VIEW_STATE_TOPIC).editorCodeChanged(info.getBlockId(), event.getSource().getText(), unique);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Applies a proposed-type annotation.
     *
     * @param scriptPath Path to the file containing the variable.
     * @param name Name of the function containing the variable.
     * @param specNum Specialization number of the function containing the variable.
     * @param proposedType The proposed type to set.
     */
    void applyProposedTypeAnnotation(@NotNull String scriptPath, @NotNull String name, int specNum, @Nullable String proposedType) {
        // This method will directly make changes to the GUI components that must only
        // occur while on the EDT.

        MJUtilities.assertEventDispatchThread();

        // Does nothing before init. Any other user-proposed types are cleared before this one is
        // set, then open popups are closed and the table is redrawn with the change.
        if (fStepContext != null) {
            Variable proposedVar = FunctionBlockUtils.getVariableFromModel(fStepContext.getConversionModel(), scriptPath, name, specNum);
            if (proposedVar != null) {
                fStepContext.getConversionModel().clearUserProposedTypes();
                fStepContext.getConversionModel().setProposedType(proposedVar, proposedType, false);
                fStepContext.getIdeFacade().getIde().getPopupController().closeAll();
                fStepContext.getAnalysisTable().dataChanged();
            }
        }
    }

    /**
     * Callback for applying an external F2F fimath.  Pushes the fimath to
     * the data adapter and refreshes the settings table.
     *
     * @param fimath Fimath expression to internalize.
     */
    void applyExternalFimath(String fimath) {
        // The fimath text is parsed into attributes with an empty name, and the parsed value
        // updates the conversion defaults. Only then is the raw text stored on the adapter and the
        // settings table reloaded from it.
        IDPAttributes attribs = new IDPAttributes("");
        Utilities.stringToFimath(fimath, attribs);
        fStepContext.getConversionModel().updateDefaultsFromFimath(attribs.getFimath());
        fApp.getModel().getFixedPointAppFacet().getDataAdapter().setFimath(fimath);
        fStepContext.getSettingsTable().reloadFimath();
    }

    /**
     * Updates the proxy files on the IDE model, invalidating the inactive
     * compilation reports if the set of files changed.
     */
    void refreshProxyFiles() {
        MJUtilities.assertEventDispatchThread();
        applyProxyFilesToNideModel(true);
    }

    /**
     * Refreshes the GUI when global settings are changed.
     */
    void refreshForSettingsChange() {
        fStepContext.getSettingsTable().getComponent().repaint();
    }

    /**
     * Reacts to applied types by refreshing the apply errors.
     */
    void reactToApplyTypes() {
        // The flag makes the update that follows announce applyTypesFinished once its data has
        // loaded.
        fApplyReaction = true;
        invalidateAndUpdateData(BackendDataKey.APPLY_ERRORS);
    }

    /**
     * Refreshes the GUI when a new block is added.
     *
     * @param block The new model.
     * @param focusBlock The block to view if nothing is selected yet.
     */
    void refreshForBlockAddition(@NotNull ConversionBlockModel block, @NotNull BlockId focusBlock) {
        // With nothing viewed yet, the keys are only marked invalid. Selecting the new block then
        // runs an immediate update through updateForBlockInfo, which sends these keys as well.
        refreshProxyFiles();
        if (fViewBlock == null) {
            invalidateData(BackendDataKey.INACTIVE_COMPILATION_REPORTS, BackendDataKey.UNSUPPORTED_FUNCTIONS, BackendDataKey.RUNS);
            changeSelectedBlock(block.getBlockId(), focusBlock);
        } else {
            invalidateAndUpdateData(BackendDataKey.INACTIVE_COMPILATION_REPORTS, BackendDataKey.UNSUPPORTED_FUNCTIONS, BackendDataKey.RUNS);
        }
    }

    /**
     * Refreshes the GUI when a block is removed.
     *
     * @param block The old model.
     * @param focusBlock The removed block.
     */
    void refreshForBlockRemoval(@NotNull ConversionBlockModel block, @NotNull BlockId focusBlock) {
        // Acts only when the removed block is the viewed one. The view moves to the first
        // remaining block, or is cleared when no block is left.
        refreshProxyFiles();
        if (focusBlock.equals(fViewBlock)) {
            changeSelectedBlock(fAppWrapper.getSudModel().getBlockCount() > 0? fAppWrapper.getSudModel().getBlockModels().iterator().next().getBlockId() : null);
            invalidateAndUpdateData(BackendDataKey.INACTIVE_COMPILATION_REPORTS, BackendDataKey.UNSUPPORTED_FUNCTIONS, BackendDataKey.RUNS);
        }
    }

    /**
     * Refreshes the GUI when a block is reorganized.
     *
     * @param block The reorganized model.
     */
    void refreshForReorganization(@NotNull ConversionBlockModel block) {
        // Only the stored model reference is swapped; no data refresh is requested.
        refreshProxyFiles();
        if (block.getBlockId().equals(fViewBlock)) {
            fCurrent = block;
        }
    }

    /**
     * Clears the apply errors in the model.
     */
    void clearApplyErrors() {
        fErrorModel.clearErrors(SudErrorModel.ErrorSource.APPLY);
    }

    /**
     * The proxy set is the union of the entry-point files, the files of the inactive blocks'
     * functions, the output proxy of each converted block, and the user scripts. Input and active
     * files are both set to it. For example, when a block gains a converted block, its output file
     * joins the set; the set then differs from the old active set, and
     * INACTIVE_COMPILATION_REPORTS is invalidated when mutateModel is true.
     */
    private void applyProxyFilesToNideModel(boolean mutateModel) {
        Set<File> oldActive = fStepContext.getIdeModel().getActiveInputFiles();
        Set<File> proxyFiles = new HashSet<File>(fApp.getModel().getEntryPointFiles());
        if (fAllOtherFunctions != null) {
            for (PartialInferenceData data : fAllOtherFunctions) {
                proxyFiles.addAll(data.getFunctions().keySet());
            }
        }
        for (ConversionBlockModel block : fAppWrapper.getSudModel().getBlockModels()) {
            if (block.getConvertedBlockId() != null) {
                proxyFiles.add(block.getProxyOutputFile());
            }
        }
        proxyFiles.addAll(fStepContext.getConversionModel().getUserScripts());
        fStepContext.getIdeModel().setInputFiles(proxyFiles);
        fStepContext.getIdeModel().setActiveInputFiles(proxyFiles);

        // Ensure the build errors are refreshed if the set has changed.

        if (mutateModel && !proxyFiles.equals(oldActive)) {
            invalidateData(BackendDataKey.INACTIVE_COMPILATION_REPORTS);
        }
    }

    /**
     * Does nothing until the Code View is ready. Explorers that do not exist yet are initialized
     * when they are created.
     */
    private void initExplorerViews() {
        if (!fAppWrapper.getCodeView().isReady()) {
            return;
        }

        if (fInputExplorer != null)
            fInputExplorer.init(fAppWrapper.getCodeView().getSudModel(),
                    fAppWrapper.getCodeView().getBlockHierarchy());

        if (fOutputExplorer != null)
            fOutputExplorer.init(fAppWrapper.getCodeView().getSudModel(),
                    fAppWrapper.getCodeView().getBlockHierarchy());
    }

    /**
     * When the call comes from a selection (fromListen) and a block is given, the backend keys
     * refresh at once. When the call comes from a block property change, only the views outside
     * the explorers refresh. A selection with a null block does nothing.
     */
    private void updateForBlockInfo(@Nullable MlfbBlockInfo block, boolean fromListen) {
        if (block != null && fromListen) {
            invalidateAndUpdateData(true, BackendDataKey.getBackendRefreshKeys());
        } else if (!fromListen) {
            finishSelection(true);
        }
    }

    /**
     * A block rename refreshes the views outside the explorers, and a change of lock state
     * reapplies the enabled state. Other property names change nothing.
     */
    private PropertyChangeListener createBlockListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                MJUtilities.assertEventDispatchThread();

                if (event.getPropertyName().equals("bm-prop-block-name")) {
                    updateForBlockInfo((MlfbBlockInfo) event.getSource(), false);
                } else if (event.getPropertyName().equals("bm-prop-block-locked")) {
                    updateEnabledState(null, true);
                } else if (event.getPropertyName().equals("bm-converted-block")) {
                } else if (event.getPropertyName().equals("bm-model-applied")) {
                }
            }
        };
    }

    private boolean isCurrentSelectionLocked() {
        // With no viewed block, or when its model is gone, the selection counts as locked. An
        // output block reports the converted block's lock, and any other block reports its own
        // lock.
        ConversionBlockModel model = fViewBlock != null? fAppWrapper.getSudModel().getBlockModel(fViewBlock) : null;
        if (model == null) {
            return true;
        } else if (fAppWrapper.getSudModel().isOutputBlock(fViewBlock)) {
            return model.getConvertedBlockInfo().isBlockLocked();
        } else {
            return model.getBlockInfo().isBlockLocked();
        }
    }

    /**
     * Updates the enabled state of the interface.
     *
     * @param event An event to signal.  If <code>null</code>, no event is signaled
     * and the state is simply reapplied.
     * @param disable <code>true</code> to add the event as a disable signal, or
     * <code>false</code> to remove it.
     */
    public void updateEnabledState(@Nullable DisableSignal event, boolean disable) {
        // The state is applied only when something changes. Adding a signal that is already
        // present, or removing one that is absent, does nothing: signaling CALLBACK_BUSY twice
        // applies the state once. The first call always applies it.
        boolean doUpdate = false;
        if (fDisableSignals == null) {
            fDisableSignals = EnumSet.noneOf(DisableSignal.class);
            doUpdate = true;
        }

        // Without an event, the state is always reapplied.

        if (event == null) {
            doUpdate = true;
        }

        // - If we're disabling, we add the event for later restoration.

        else if (disable && fDisableSignals.add(event)) {
            doUpdate = true;
        }

        // - If we're enabling, we remove the event.

        else if (!disable && fDisableSignals.remove(event)) {
            doUpdate = true;
        }

        // Disable if any event is signaled.  If no events are posted,
        // we enable the interface.  If we should update, do so now.

        if (doUpdate) {
            applyEnabledState();
        }
    }

    /**
     * Applies the current enabled state.
     */
    private void applyEnabledState() {
        // If we're waiting on something, disable the view and show a progress meter.
        // Otherwise, base the enabled state on whether our callback is busy and
        // whether the Simulink lock flag is set.

        boolean simulinkEnabled = !fDisableSignals.contains(DisableSignal.CALLBACK_BUSY);
        simulinkEnabled = simulinkEnabled && !fDisableSignals.contains(DisableSignal.SIMULINK_BUSY);

        applyEnabledState(simulinkEnabled, isCurrentSelectionLocked());
    }

    private void applyEnabledState(boolean enabled, boolean locked) {
        MJUtilities.assertEventDispatchThread();

        fStepContext.getAppFacet().getBoundView().setGlobalDisable(!enabled);
        // The analysis table can be edited only when the interface is enabled, a run is selected,
        // a block is viewed and the run has results for that block.
        fStepContext.getAnalysisTable().setEditable(enabled && fRunWidget.getSelectedRun() != null && fViewBlock != null && fRunWidget.getSelectedRun().hasResults(fViewBlock));

        if (fInputExplorer != null) {
            fInputExplorer.setEnabled(enabled);
        }

        if (fOutputExplorer != null) {
            fOutputExplorer.setEnabled(enabled);
        }

        fRunToolbar.setEnabled(enabled);
        fStepContext.getSettingsTable().setEnabled(enabled);

        // The lock matches the one the spinner's worker takes to clear fBusyProcess. At most one
        // spinner exists: one starts when the interface is disabled with none running, and it
        // stops when the interface is enabled again.
        synchronized (this) {
            if (!enabled && fBusyProcess == null) {
                fBusyProcess = new BusySpinProcess();
                fBusyProcess.start();
            } else if (enabled && fBusyProcess != null) {
                fBusyProcess.stop();
                fBusyProcess = null;
            }
        }

        Nide nide = fStepContext.getIdeFacade().getIde();
        if (nide.getActiveEditor() != null) {
            // The active editor also stays read-only while the viewed block is locked.
            nide.getActiveEditor().setEditable(enabled && !locked);
        }

        // Only real changes are published, compared with the last value sent.
        if (fLastGlobalEnable != enabled) {
            fLastGlobalEnable = enabled;
            internalPublisher().globalEnabledStateChanged(enabled);
        }
    }

    /**
     * Returns the run to set by default, selecting the most recently updated
     * run first or the first available if none have been updated.
     *
     * @return The run to set by default.
     */
    @Nullable
    private FptRun getDefaultRun() {
        // Looks at the active block model, not the viewed block. It prefers the most recently
        // updated run, otherwise the first run, and returns null when there are no runs or no
        // block.
        MJUtilities.assertEventDispatchThread();

        ConversionBlockModel blockModel = fAppWrapper.getActiveBlockModel();
        if (blockModel != null) {
            if (blockModel.getFixedPointToolDataset().getLastUpdatedRun() != null) {
                return blockModel.getFixedPointToolDataset().getLastUpdatedRun();
            } else {
                List<FptRun> runs = blockModel.getFixedPointToolDataset().getRuns();
                return !runs.isEmpty()? runs.get(0) : null;
            }
        } else {
            return null;
        }
    }

    @Override
    @NotNull
    public ViewCustomizer getViewCustomizer() {
        return fViewCustomizer;
    }

    @Override
    @NotNull
    public FixedPointStepCustomizer createFixedPointStepCustomizer() {
        return new StepCustomizerImpl();
    }

    @Override
    @NotNull
    public BlockScopedFunctionFactory getFunctionFactory() {
        return fFunctionFactory;
    }

    @Override
    @Nullable
    public File customFileFromIdentifier(@NotNull String script, @Nullable String contents) {
        // The identifier is resolved to a block's proxy file. When contents are given, the first
        // function found by parsing them is marked as a virtual entry point of that file. Without
        // a matching block the result is null.
        File file = inferenceBlockToFile(script);
        if (file != null) {
            if (contents != null) {
                List<MTree.Node> trees = MTree.parse(contents, true).findAsList(MTree.NodeType.FUNCTION);
                if (!trees.isEmpty()) {
                    Function.markAsVirtualEntryPoint(file, trees.iterator().next().getFunctionName().getText());
                }
                return file;
            } else {
                return file;
            }
        }
        return null;
    }

    @Nullable
    private File inferenceBlockToFile(@NotNull String name) {
        // A leading '#' is stripped before the lookup, so "#name" and "name" find the same block.
        String blockName = name.startsWith("#")? name.substring(1) : name;
        BlockId blockId = fAppWrapper.getSudModel().getBlockId(blockName);
        ConversionBlockModel blockModel = blockId != null? fAppWrapper.getSudModel().getBlockModel(blockId) : null;
        return blockModel != null? blockModel.getProxyFile(blockId) : null;
    }

    @Override
    @NotNull
    public UnifiedSerializationStrategy.XmlSourcePolicy createXmlSourcePolicy(FixedPointDataAdapter adapter) {
        // Files are written as references against the active block. The proxy source becomes the
        // block's SID string and the proxy output becomes the converted block's SID number in
        // decimal; any other file is written as its path. Reading back recognizes only the source
        // SID, and every other reference is turned into a File from its text.
        return new FixedPointXmlSourcePolicy(adapter) {
            @Override
            public String convertFileToReference(File file) {
                ConversionBlockModel blockModel = fAppWrapper.getActiveBlockModel();
                if (blockModel != null) {
                    if (file.equals(blockModel.getProxySourceFile())) {
                        return blockModel.getBlockInfo().getBlockSid();
                    } else if (blockModel.getConvertedBlockInfo() != null && file.equals(blockModel.getProxyOutputFile())) {
                        return Integer.toString(blockModel.getConvertedBlockInfo().getBlockSidNumber());
                    }
                }
                return file.getPath();
            }

            @Override
            public File convertReferenceToFile(String reference) {
                ConversionBlockModel blockModel = fAppWrapper.getActiveBlockModel();
                if (blockModel != null && reference.equals(blockModel.getBlockInfo().getBlockSid())) {
                    return blockModel.getProxySourceFile();
                } else {
                    return new File(reference);
                }
            }
        };
    }

    /**
     * Override the build arguments, setting up the data arguments and returning
     * the call to mlfbGetBackendData.
     */
    @Override
    @Nullable
    public Object[] overrideBuildArguments() {
        // Called by the framework when the MEX build requested in doUpdateData starts, so
        // fCurrentDataRequest is set. The args are built now, and the build invokes the backend
        // data function with them.
        MJUtilities.assertEventDispatchThread();
        createAndSetDataArgs(fCurrentDataRequest);
        return new Object[] {"emlcprivate", getBuildFunction(), fCurrentDataRequest.getDataArgs()};
    }

    /**
     * Verifies that we requested a data result and processes the output
     * into the data request.
     */
    @Override
    @Nullable
    public Object[] preprocessFloatingPointBuildOutput(@NotNull Object[] output) {
        assert fCurrentDataRequest != null && output.length == 2;
        // The second output holds the request id sent back by the backend. On a mismatch, null is
        // returned, which leaves the data map unset, so processDataMap runs no handlers.
        if (fCurrentDataRequest.getRequestId() != ((long[]) output[1])[0]) {
            return null;
        }

        // The factory is set before unpacking, so functions created while the data is unpacked
        // belong to the focus block.
        fFunctionFactory.setFunctionBlockId(fCurrentDataRequest.getFocusBlock());
        fCurrentDataRequest.setDataMap(FunctionBlockUtils.unpackData(output[0], fCurrentDataRequest.getDataKeys()));
        assert fCurrentDataRequest.getDataKeys().contains(BackendDataKey.COMPILATION_REPORT);
        return (Object[]) fCurrentDataRequest.getDataMap().get(BackendDataKey.COMPILATION_REPORT);
    }

    /**
     * After the build, finishes processing the data map and refreshes
     * any binary-dependent state such as the function call tree.
     */
    @Override
    public void postFloatingPointBuild(@NotNull List<BuildError> errors) {
        // Nothing is done while the Code View is being disposed.
        if (fAppWrapper.getCodeView().isDisposing()) {
            return;
        }

        if (fCurrentDataRequest != null) {
            // Errors are captured before processing, so that showErrors can tell whether the build
            // produced errors that were not there before.
            Set<BuildError> previous = fErrorModel.getCurrentErrors();

            // Handle the compilation report here.

            processDataMap(fCurrentDataRequest, previous);
        }

        finishSelection(true);
    }

    private void processDataMap(@NotNull DataRequest request, @Nullable Collection<BuildError> previous) {
        // This method will directly make changes to the GUI components that must only
        // occur while on the EDT.

        MJUtilities.assertEventDispatchThread();

        // Ends the request, applies every returned key through its handler, refreshes proxies and
        // errors, then clears the busy state and starts any queued request.
        ConversionBlockModel blockModel = fAppWrapper.getActiveBlockModel();
        // Data for a block that is no longer active is thrown away. The request still ends here,
        // so the queued request for the new block can start.
        if (blockModel == null || !request.getConversionBlock().equals(blockModel.getBlockInfo().getBlockId())) {
            // We compiled MEX and some data from the previously active block, but
            // a different block is now active, so we can't actually use the data.
            // The request still ends here, so a queued request for the new block can start.

            fCurrentDataRequest = null;
            updateEnabledState(DisableSignal.CALLBACK_BUSY, false);
            doUpdateData();
            return;
        }

        // Hide any previous error notification.

        if (request.getDataKeys().contains(BackendDataKey.COMPILATION_REPORT) || request.getDataKeys().contains(BackendDataKey.RUN_RESULTS)) {
            // The old notification is hidden only when keys that can show a new one were
            // requested.
            fStepContext.getStepView().hideClosableNotification();
        }

        // The map is null when the build output carried another request's id; in that case no
        // handler runs.
        if (request.getDataMap() != null) {
            // Execute the available data handlers for each data key requested.

            for (Map.Entry<BackendDataKey, Object> entry : request.getDataMap().entrySet()) {
                if (fDataHandlers.containsKey(entry.getKey())) {
                    fDataHandlers.get(entry.getKey()).processData(blockModel, request.getDataArgs(), request.getFocusBlock(), entry.getValue());
                }
            }

            // Refresh the analysis table to show any new properties.

            fStepContext.getAnalysisTable().dataChanged();
        }

        // Put the proxies on the model.

        applyProxyFilesToNideModel(false);

        // Show the current errors.

        showErrors(previous);

        // Request a new compilation report if the model has no functions.

        if (fStepContext.getConversionModel().getFunctions().isEmpty()) {
            // The key is only marked invalid here. The doUpdateData call below does not send it,
            // because it was not part of a queued request; it is sent by the next updateData.
            invalidateData(BackendDataKey.COMPILATION_REPORT);
        }

        // Update the errors and explorer trees, then start any queued request.

        fStepContext.getConversionModel().setErrors(fErrorModel.getCurrentErrors());
        fInputExplorer.updateSudTree();
        fOutputExplorer.updateSudTree();
        fCurrentDataRequest = null;
        updateEnabledState(DisableSignal.CALLBACK_BUSY, false);
        doUpdateData();
    }

    private void showErrors(@Nullable Collection<BuildError> previous) {
        Collection<BuildError> updatedErrors = fErrorModel.getCurrentErrors();

        OutputPane outPane = fStepContext.getIdeFacade().getClient().getOutputPane();
        if (!updatedErrors.isEmpty()) {
            // Errors count as new when there was no earlier set, or when any current error was not
            // in it. With earlier {A}, current {A, B} is new, while current {A} is not, and the
            // tab the user had open is selected again.
            boolean newErrors = previous == null || !previous.containsAll(updatedErrors);
            outPane.setAutoSelectErrorTab(newErrors);
            // The first error is shown automatically only when the user has not picked an error.
            outPane.setAutoShowFirstError(fSelectedError == null && newErrors);

            String oldTab = outPane.getTabbedPane().getSelectedKey();
            fStepContext.getIDEContextBase().showErrors("CODE_VIEW_ERRORS", "CODE_VIEW_ERRORS", CoderResources.getString("wfa.tab.errors"), true, null, new ArrayList<BuildError>(updatedErrors), true);
            if (fSelectedError != null && updatedErrors.contains(fSelectedError)) {
                fStepContext.getIdeFacade().showError(fSelectedError);
            }
            if (oldTab != null && !newErrors) {
                outPane.getTabbedPane().select(oldTab);
            }
        } else {
            outPane.clearAllErrors();
        }
    }

    private boolean isProcessingRequest() {
        return fCurrentDataRequest != null;
    }

    private void processSimResults(@NotNull BlockId viewBlock, Object data) {
        // Process the run results.  If the run name is empty, we don't
        // have directly usable results, so we show the data but force
        // the run selection to null.

        final Holder<List<BuildError>> simErrorHolder = new Holder<List<BuildError>>();

        // The factory is scoped to the viewed block before the results create any functions.
        fFunctionFactory.setFunctionBlockId(viewBlock);

        fStepContext.getConversionModel().clearUserProposedTypes();
        Object resultsArray[] = (Object[]) data;
        assert resultsArray.length == 3;
        // The results are three cells: the run name, the data and an error message. A null or
        // empty run name leaves the widget with no run selected, and so does a missing view block.
        fResultRunName = (String) resultsArray[0];
        Object resultsData = resultsArray[1];
        fRunWidget.setSelectedRun(fResultRunName != null && !fResultRunName.isEmpty() && fViewBlock != null? fAppWrapper.getSudModel().getBlockModel(fViewBlock).getFixedPointToolDataset().getRunByName(fResultRunName) : null);

        // The controller processes the results only when the data is a non-empty object array.
        // Otherwise, simulation data is cleared with empty trees and the table is redrawn.
        if (resultsData != null && !(resultsData instanceof double[]) && !ArrayUtils.isEmpty((Object[]) resultsData)) {
            fStepContext.getFixedPointController().processSimulationResults(resultsData, new FixedPointController.SimulationContext() {
                @NotNull
                public List<File> getTestFiles() {
                    return Collections.emptyList();
                }

                public boolean isSynthetic() {
                    return false;
                }

                @Nullable
                public String getCodeIfSynthetic() {
                    return null;
                }

                @Override
                protected boolean handleErrors(@Nullable List<BuildError> errors) {
                    // Errors reported by the controller are kept here so that they can be filed
                    // under SIM for the viewed block at the end of this method.
                    simErrorHolder.set(errors);
                    return super.handleErrors(errors);
                }
            }, new ParameterRunnable<Boolean>() {
                public void run(Boolean newData) {
                    fStepContext.postRunSimulation(false);
                }
            });
        } else {
            fStepContext.getConversionModel().setSimulationData(new MetadataTree<>(), new MetadataTree<>(), new MetadataTree<>(), new MetadataTree<>(), new MetadataTree<>(), new LinkedList<>(), false);
            fStepContext.getAnalysisTable().dataChanged();
        }

        Object errorMessage = resultsArray[2];
        if (errorMessage instanceof String && !errorMessage.toString().trim().isEmpty()) {
            showGeneralErrorMessage((String) errorMessage);
        }

        // The holder keeps what handleErrors stored by this point, and null if it has not been
        // called.
        fErrorModel.setErrors(viewBlock, SudErrorModel.ErrorSource.SIM, simErrorHolder.get());
    }

    /**
     * The data is two cells: an array of runs, and the name of the last updated run. An empty name
     * keeps the dataset's earlier last-updated run.
     */
    private void processRuns(ConversionBlockModel blockModel, Object data) {
        assert ((Object[]) data).length == 2;

        Object[] dataArray = (Object[]) data;
        Object[] runData = (Object[]) dataArray[0];
        List<MutableRun> internalData = new LinkedList<MutableRun>();
        for (Object runObject : runData) {
            internalData.add((MutableRun) runObject);
        }

        FptDatasetImpl dataset = (FptDatasetImpl) blockModel.getFixedPointToolDataset();
        dataset.setRuns(internalData);
        if (!dataArray[1].toString().isEmpty()) {
            dataset.setLastUpdatedRun(dataArray[1].toString());
        }
    }

    private void applySettingsStruct(Object data) {
        // A struct that cannot be mapped changes nothing. Every shared setting except FIMATH is
        // copied onto the adapter directly. FIMATH goes through applyExternalFimath, so that the
        // conversion defaults and the settings table follow the new value.
        final StructMapHelper struct = CodeGenerationUtils.mapStructWithHelper(data, 0, false);
        if (struct != null) {
            assert fApp.getModel().getFixedPointAppFacet().getDataAdapter() != null;
            for (SharedSetting setting : SharedSetting.values()) {
                if (setting != SharedSetting.FIMATH) {
                    setting.applyFromStruct(struct, fApp.getModel().getFixedPointAppFacet().getDataAdapter());
                }
            }

            if (struct.has(SharedSetting.FIMATH.getStructField())) {
                applyExternalFimath(struct.getString(SharedSetting.FIMATH.getStructField()));
            }
        }
    }

    /**
     * A null or blank message hides the notification. Any other message is shown trimmed, with
     * padding scaled for the screen DPI.
     */
    private void showGeneralErrorMessage(@Nullable String error) {
        if (error != null && !error.trim().isEmpty()) {
            JLabel notification = new JLabel(error.trim());
            notification.setOpaque(false);
            int pad = GuiUtils.scaleForDPI(5);
            notification.setBorder(BorderFactory.createEmptyBorder(pad, pad, pad, pad));
            fStepContext.getStepView().showClosableNotification(notification, BuildErrorSeverity.ERROR, false);
        } else {
            fStepContext.getStepView().hideClosableNotification();
        }
    }

    @Nullable
    private BlockId getEffectiveViewBlock() {
        // Falls back to the active block when no view block has been chosen yet.
        return fViewBlock != null? fViewBlock : fAppWrapper.getActiveBlockId();
    }

    @NotNull
    private CodeViewActionTrigger getActionTrigger() {
        return fAppWrapper.getMessageBus().publisher(FunctionBlockConstants.ACTION_TRIGGER_TOPIC);
    }

    /**
     * Called before propose and apply, so that a cell or setting still being edited is part of the
     * action.
     */
    private void commitPending() {
        fStepContext.getAnalysisTable().stopEditing();
        fStepContext.getSettingsTable().commit();
    }

    // Listeners and selection change callbacks

    private void updateSelection(boolean fromInput) {
        // Reads the selection of whichever explorer reported it. The selected id may name a
        // converted block, so its model supplies the conversion block. When nothing is selected,
        // the remembered function is cleared and the block stays as it is.
        BlockId aliasBlock;
        if (fromInput && fInputExplorer != null) {
            aliasBlock = fInputExplorer.getSelectedBlockId();
            fFunctionToSelect = fInputExplorer.getSelectedFunction();
        } else if (!fromInput && fOutputExplorer != null) {
            aliasBlock = fOutputExplorer.getSelectedBlockId();
            fFunctionToSelect = fOutputExplorer.getSelectedFunction();
        } else {
            aliasBlock = null;
            fFunctionToSelect = null;
        }

        if (aliasBlock != null) {
            ConversionBlockModel block = fAppWrapper.getSudModel().getBlockModel(aliasBlock);
            if (block != null) {
                BlockId convBlock = block.getBlockId();
                changeSelectedBlock(convBlock, aliasBlock);
            }
        }
    }

    private void changeSelectedBlock(@Nullable final BlockId viewBlock) {
        if (viewBlock != null) {
            // A non-null view block is expected to have a model; its conversion block becomes the
            // new selection.
            ConversionBlockModel blockModel = fAppWrapper.getSudModel().getBlockModel(viewBlock);
            BlockId convBlock = blockModel.getBlockId();
            changeSelectedBlock(convBlock, viewBlock);
        } else {
            changeSelectedBlock(null, null);
        }
    }

    /**
     * Deferred until idle, so a selection never replaces the block while a request for it is
     * running.
     */
    private void changeSelectedBlock(@Nullable final BlockId convBlock, @Nullable final BlockId viewBlock) {
        whenIdle(new Runnable() {
            public void run() {
                doChangeSelectedBlock(convBlock, viewBlock);
            }
        });
    }

    private void doChangeSelectedBlock(@Nullable BlockId newConv, @Nullable BlockId newView) {
        // Both ids are null or neither is. An unknown conversion block leaves the selection
        // unchanged.
        assert (newConv != null) == (newView != null);

        ConversionBlockModel newCurrent = null;
        if (newView != null) {
            newCurrent = fAppWrapper.getSudModel().getBlockModel(newConv);
            if (newCurrent == null) {
                return;
            }
        }

        if (fCurrent != null) {
            // The listener is taken off the old model at once and added to the new model below.
            fCurrent.removePropertyChangeListener(fBlockListener);
        }

        // Editing and popups are closed only when the viewed block really changes.
        if (!Objects.equals(fViewBlock, newView)) {
            // Stop editing the table.

            fStepContext.getAnalysisTable().stopEditing();

            // Close any open popups.

            fStepContext.getIdeFacade().getIde().getPopupController().closeAll();
        }

        if (newView == null) {
            fCurrent = null;
            fViewBlock = null;
            fAppWrapper.getCodeView().setActiveConversionBlock(null);
            finishSelection(true);
            return;
        }

        assert newConv != null;
        BlockId oldConv = fCurrent != null? fCurrent.getBlockId() : null;
        // blockChanged compares conversion blocks. Moving between a block and its converted block
        // leaves it false, so the Code View's active block is not reset.
        boolean blockChanged = !Objects.equals(oldConv, newCurrent.getBlockInfo().getBlockId());
        fCurrent = newCurrent;
        if (newCurrent != null) {
            newCurrent.addPropertyChangeListener(fBlockListener);

            // Update the function replacements table data source.

            fStepContext.getFunctionReplacementsTable().setModel(fAppWrapper.getSudModel().getSudReplacementsModel().getBlockReplacementModel(newCurrent.getBlockInfo().getBlockId()));
        } else {
            fStepContext.getFunctionReplacementsTable().setModel(null);
        }

        fRunWidget.setConversionBlockModel(newCurrent);
        fRunWidget.setViewBlock(newView);

        // Requeue the keys of the current request if the selection changed.

        BlockId oldView = fViewBlock;
        // The old view block's info is captured before fViewBlock changes, so its listener can be
        // removed once the new view is set.
        MlfbBlockInfo oldConvertedInfo = oldView != null && fAppWrapper.getSudModel().getBlockModel(oldView) != null? fAppWrapper.getSudModel().getBlockModel(oldView).getBlockInfo(oldView) : null;
        fViewBlock = newView;
        // A request still running for the old selection gives its keys back to the invalid set, so
        // the new selection's next update fetches them too. Its canceler is dropped.
        if ((blockChanged || !Objects.equals(oldView, fViewBlock)) && fCanceler != null && fCurrentDataRequest != null) {
            fInvalidDataKeys.addAll(fCurrentDataRequest.getDataKeys());
            fCanceler = null;
        }

        // Mark the block on the Code View.

        if (blockChanged) {
            fAppWrapper.getCodeView().setActiveConversionBlock(newCurrent.getBlockInfo().getBlockId());
        }

        // Refresh the data if the view block changed.

        if (!Objects.equals(oldView, fViewBlock)) {
            // The refresh uses the info of the viewed side: the block's own info when the view is
            // the conversion block, otherwise the converted info.
            updateForBlockInfo(newConv.equals(newView)? newCurrent.getBlockInfo() : newCurrent.getConvertedBlockInfo(), true);
        }

        if (oldConvertedInfo != null) {
            oldConvertedInfo.removePropertyChangeListener(fBlockListener);
        }

        // Re-selecting the same view removes the listener from that info above and adds it back
        // here, so it stays registered only once.
        newCurrent.getBlockInfo(fViewBlock).addPropertyChangeListener(fBlockListener);
    }

    /**
     * Callback for updating any GUI that lies outside the Input and Output views.
     */
    private void finishSelection(boolean fromListen) {
        // Brings the editor, the call tree, the toolbar and the enabled state into line with
        // fViewBlock. It broadcasts completion only for selection-driven refreshes, and it drains
        // deferred tasks last.
        MJUtilities.assertEventDispatchThread();

        // Update the function factory so newly created functions are scoped to this block.

        fFunctionFactory.setFunctionBlockId(fViewBlock);
        if (fViewBlock != null) {
            // Refresh the build error code info.

            fStepContext.getIdeFacade().getIde().getCodeInfoModel().update(BuildError.class);

            // Determine the function to select, if any.

            Function toShow = null;
            File proxy = fAppWrapper.getSudModel().getProxyFile(fViewBlock);
            if (proxy != null) {
                // The explorer's function is preferred while the model still contains it. Next
                // comes the proxy's entry-point function, and the proxy file is shown when neither
                // exists.
                if (fFunctionToSelect != null && fStepContext.getConversionModel().getFunctions().contains(fFunctionToSelect)) {
                    toShow = fFunctionToSelect;
                }

                if (toShow == null) {
                    toShow = fStepContext.getConversionModel().getEntryPointFunction(proxy);
                }

                if (toShow != null) {
                    fStepContext.getIdeFacade().showFunction(toShow);
                } else {
                    fStepContext.getIdeFacade().showFile(proxy);
                }

                // Update the F2F table.

                fStepContext.getAnalysisTable().setSelectedFunction(toShow);
            }
        } else {
            fStepContext.getIdeFacade().showFile(null);
        }

        // Update the call tree view.

        CallTreeFileSetView sidebar = fStepContext.getIdeFacade().getClient().getSidebar().getCallTreeView();
        sidebar.setErrors(fStepContext.getIdeModel().getBuildErrors());
        sidebar.setCallTree(fStepContext.getIdeModel().getCallTree());
        fFunctionToSelect = null;

        // Update the toolbar.

        fRunToolbar.setViewBlock(fViewBlock);
        applyEnabledState();

        // Inform the observer that we've finished refreshing.

        if (fromListen) {
            broadcastUpdateComplete();
        }

        runPendingTasks();
    }

    private void broadcastUpdateComplete() {
        // Announces the loaded block and the selected run name, both of which may be null.
        internalPublisher().blockLoadComplete(fViewBlock != null? fViewBlock : null, fRunWidget.getSelectedRun() != null? fRunWidget.getSelectedRun().getRunName() : null);

        if (fApplyReaction) {
            internalPublisher().applyTypesFinished(true);
            fApplyReaction = false;
        }
    }

    /**
     * Continues a variable selection after the table has been shown.
     *
     * @param scriptPath Path of the script file, usually a proxy path but also
     * potentially a filename from a different conversion block.
     * @param functionName Name of the variable's function.
     * @param functionSpecNum Specialization ID of the variable's function.
     * @param varName Name of the variable.
     * @param varSpecNum Specialization number of the variable.
     */
    private boolean finishVariableSelection(@NotNull String scriptPath, @NotNull String functionName, int functionSpecNum, @NotNull String varName, int varSpecNum) {
        // Check if the path needs to be redirected to a proxy from another
        // block.

        File file = inferenceBlockToFile(scriptPath);
        if (file == null) {
            file = new File(scriptPath);
        }

        // Select the variable, then activate the table tab so that it's visible.

        List<Function> fcnList = fStepContext.getConversionModel().getFunctionsByFile().get(file);
        if (fcnList == null) {
            return false;
        }

        Function selected = null;
        for (Function fcn : fcnList) {
            if (fcn.getName().equals(functionName) && (functionSpecNum == 0 || functionSpecNum == fcn.getLegacySpecializationId())) {
                selected = fcn;
                break;
            }
        }

        if (selected == null) {
            return false;
        }

        for (Variable var : fStepContext.getConversionModel().getVariables(selected)) {
            if (var.getName().equals(varName) && (varSpecNum == 0 || varSpecNum == var.getVariableSpecializationId())) {
                fStepContext.getIdeFacade().showVariable(var);
                fStepContext.getIdeFacade().getClient().getOutputPane().activateTab("f2f-table");
                return true;
            }
        }
        return false;
    }

    @NotNull
    Runnable requestBackendData(final DataRequest dataRequest) {
        // Calls the backend data function through invokeAndReport, with the request's data args.
        // The result handler ignores results that arrive during disposal or after cancellation.
        // The returned runnable cancels the process.
        Object[] dataArgs = new Object[3];
        dataArgs[0] = "emlcprivate";
        dataArgs[1] = "mlfbGetBackendData";
        dataArgs[2] = dataRequest.getDataArgs();

        final DeploymentProcess process = DeploymentEngine.createProcess(fApp.getModel().getConfiguration(), new Command[] {new FevalCommand(CoderResources.getString("f2f.mlfb.status.compiling"), "coder.internal.gui.invokeAndReport", dataArgs) {
            protected void handleResult(Object o) {
                MJUtilities.assertEventDispatchThread();
                if (!fAppWrapper.getCodeView().isDisposing() && !wasCanceled()) {
                    // The result is unpacked against the requested keys and then processed just as
                    // build output is. After that, completion is broadcast and deferred tasks run.
                    Map<BackendDataKey, Object> data = FunctionBlockUtils.unpackData(o, dataRequest.getDataKeys());
                    dataRequest.setDataMap(data);
                    processDataMap(dataRequest, fErrorModel.getCurrentErrors());
                    broadcastUpdateComplete();
                    runPendingTasks();
                }
            }
        }});

        fStepContext.getIdeFacade().getClient().getOutputPane().runWithoutLog(process);
        return new Runnable() {
            public void run() {
                process.cancel();
            }
        };
    }

    @Override
    @Nullable
    public Predicate<Param> getSettingsFilter() {
        // Only parameters whose keys are shared settings pass the filter. The key set is read once
        // for each predicate.
        return new Predicate<Param>() {
            private final Set<String> allowedKeys = SharedSetting.getSharedSettingKeys();

            @Override
            public boolean accept(Param arg) {
                return allowedKeys.contains(arg.getKey());
            }
        };
    }

    @Override
    @NotNull
    public String getBuildFunction() {
        // The same backend function that requestBackendData calls directly. It returns two
        // outputs, data and request id, which matches getBuildFunctionOutputCount and the check in
        // preprocessFloatingPointBuildOutput.
        return "mlfbGetBackendData";
    }

    @Override
    public int getBuildFunctionOutputCount() {
        return 2;
    }

    @Override
    @NotNull
    public String getProposeTypesFunction() {
        return "mlfbProposeTypes";
    }

    @Override
    public boolean isBuildIfNecessary() {
        return false;
    }

    @Override
    public boolean isForceInitialBuild() {
        return isBuildIfNecessary();
    }

    @Override
    public boolean isMexBound() {
        return false;
    }

    @Override
    public boolean isSupportsStateRestoration() {
        return false;
    }

    @Override
    public boolean isSupportsCoverage() {
        return false;
    }

    @Override
    public boolean isSupportsLocalFimath() {
        return false;
    }

    @Override
    public boolean isRequiresInputTypes() {
        return false;
    }

    @Override
    public boolean isUseScreenerForInputFiles() {
        return false;
    }

    @Override
    public boolean isShowWholeNumberField() {
        return false;
    }

    @Override
    @NotNull
    public String getConvertFunction() {
        // Not used by the converter implementation.

        return null;
    }

    @Override
    public boolean isSupportsStaticAnalysis() {
        return false;
    }

    @Override
    public boolean isSupportsInputOutputLogging() {
        return false;
    }

    @Override
    public boolean isSupportsSpecializedTypeProposals() {
        return true;
    }

    @Override
    public boolean isSupportsTableContextMenus() {
        return false;
    }

    @Override
    public boolean isShowBuildLog() {
        return false;
    }

    @Override
    public boolean isAutoShowBuildErrors() {
        return false;
    }

    @Override
    public boolean isShowOutputFileView() {
        return FunctionBlockConstants.isShowTwoViews();
    }

    @Override
    public boolean isUseLoggingCallbackProxy() {
        return true;
    }

    @Override
    public boolean isTreatOutputAsSource() {
        return true;
    }

    @Override
    public boolean isAllowAnnotationsWithoutProposals() {
        return false;
    }

    /**
     * Customizes nearly any aspect of the FPT views.
     */
    private class ViewCustomizerImpl implements ViewCustomizer, FileSetViewCustomizer {
        @Override
        @NotNull
        public String keyConvertProgress(boolean update) {
            return "f2f.mlfb.action.apply.progress";
        }

        @Override
        @NotNull
        public String keyConvertButton() {
            return "f2f.mlfb.action.apply";
        }

        @Override
        @NotNull
        public String keyConvertButtonTooltip() {
            return "f2f.mlfb.action.apply.tooltip";
        }

        @Override
        @NotNull
        public String keyMexBuildProgress() {
            return "f2f.mlfb.status.compiling";
        }

        @Override
        @NotNull
        public String keyMexUpdateProgress() {
            return keyMexBuildProgress();
        }

        @Override
        @NotNull
        public String keyPostBuildDisclaimer(boolean wasError) {
            return wasError? "f2f.mlfb.apply.failed" : "f2f.mlfb.apply.warnings";
        }

        @Override
        @NotNull
        public String keyFunctionReplacementTab() {
            return "f2f.tab.functionReplacements";
        }

        @Override
        @Nullable
        public FileSetViewCustomizer getFileSetViewCustomizer() {
            return this;
        }

        @Override
        public Icon getFileListMFileIcon() {
            return ApplicationIcon.MATLAB.getIcon();
        }

        @Override
        public String getInputSourceTitleKey() {
            // When input and output are shown as two views, the input list is titled as source
            // code; otherwise it gets the single-list title.
            return isShowOutputFileView()? "f2f.mlfb.fileset.sourceCode" : "f2f.mlfb.fileset.single";
        }

        @Override
        public String getOutputSourceTitleKey() {
            return "f2f.mlfb.fileset.outputCode";
        }

        @Override
        public String getCustomFileDisplay(@NotNull File file) {
            // For proxy files, we try to use the block name, or we fall back
            // on the default logic.

            ConversionBlockModel activeModel = fAppWrapper.getCodeView().getActiveBlockModel();
            if (activeModel != null) {
                MlfbBlockInfo blockInfo = activeModel.getBoundBlockInfo(file);
                if (blockInfo != null) {
                    return blockInfo.getBlockName();
                }
            }

            // Not a proxy file.

            return file.getName();
        }

        @Override
        @Nullable
        public FileSetViewCustomizer.SidebarView getAuxiliarySidebarView() {
            // Not supported.

            return null;
        }

        @Override
        @Nullable
        public FileSetView getCustomInputListView(@NotNull FileSetIntegrationContext context) {
            // The list view and the tree view are one explorer, created once.
            return getCustomInputTreeView(context);
        }

        @Override
        @Nullable
        public FunctionTreeView getCustomInputTreeView(@NotNull FileSetIntegrationContext context) {
            // Created on the first request and reused afterwards. With two views it shows only
            // original blocks; otherwise it shows both kinds. Inactive inference data that arrived
            // before it existed is passed in now.
            if (fInputExplorer == null) {
                assert fErrorModel != null;

                // Create the explorer.

                fInputExplorer = new SudExplorer(fErrorModel, context, isShowOutputFileView()?
                        SudExplorer.BlockFilteringPolicy.ORIGINAL :
                        SudExplorer.BlockFilteringPolicy.BOTH,
                        fAppWrapper.getMessageBus(), null, true);

                // Configure the explorer.

                fInputExplorer.addExplorerSelectionListener(fExplorerListener);
                if (fAllOtherFunctions != null) {
                    fInputExplorer.setPartialInferenceData(fAllOtherFunctions);
                }

                initExplorerViews();
            }

            return fInputExplorer;
        }

        @Override
        @Nullable
        public FileSetView getCustomOutputListView(@NotNull FileSetIntegrationContext context) {
            if (fOutputExplorer == null) {
                assert fErrorModel != null;

                // Linked to the input explorer. With two views it shows only converted blocks;
                // otherwise it uses the NONE policy.
                fOutputExplorer = new SudExplorer(fErrorModel, context, isShowOutputFileView()?
                        SudExplorer.BlockFilteringPolicy.CONVERTED :
                        SudExplorer.BlockFilteringPolicy.NONE, fAppWrapper.getMessageBus(),
                        fInputExplorer, true);

                fOutputExplorer.addExplorerSelectionListener(fExplorerListener);
                if (fOutputExplorer != null) {
                    fOutputExplorer.setPartialInferenceData(fAllOtherFunctions);
                }

                initExplorerViews();
            }

            return fOutputExplorer;
        }

        @Override
        @Nullable
        public Component getCustomFileLoadFailureView(File file) {
            // A file that fails to load shows an empty panel.
            return new MJPanel();
        }
    }

    /**
     * Holds data pertaining to a data request.
     */
    private static class DataRequest {
        /**
         * Fixed at creation: the conversion block, the focus block, the keys and the id. The key
         * collection is stored as passed in, which from updateData is a fresh EnumSet. The data
         * map and args are filled in later, on the event dispatch thread.
         */
        private final BlockId fConversionBlock;
        private final BlockId fFocusBlock;
        private final Collection<BackendDataKey> fDataKeys;
        private final long fRequestId;

        private volatile Map<BackendDataKey, Object> fDataMap;
        private volatile BackendDataArgs fDataArgs;

        DataRequest(@NotNull BlockId conversion, @NotNull BlockId focus, @NotNull Collection<BackendDataKey> dataKeys) {
            fConversionBlock = conversion;
            fFocusBlock = focus;
            fDataKeys = dataKeys;
            fRequestId = REQUEST_COUNTER.getAndIncrement();
        }

        long getRequestId() {
            return fRequestId;
        }

        @NotNull
        Collection<BackendDataKey> getDataKeys() {
            return fDataKeys;
        }

        @Nullable
        Map<BackendDataKey, Object> getDataMap() {
            return fDataMap;
        }

        void setDataMap(Map<BackendDataKey, Object> dataMap) {
            fDataMap = dataMap;
        }

        @NotNull
        BackendDataArgs getDataArgs() {
            return fDataArgs;
        }

        void setDataArgs(@NotNull BackendDataArgs dataArgs) {
            fDataArgs = dataArgs;
        }

        @NotNull
        BlockId getConversionBlock() {
            return fConversionBlock;
        }

        @NotNull
        BlockId getFocusBlock() {
            return fFocusBlock;
        }
    }

    /**
     * Interface for actor classes which operate on backend data once it
     * has been received.
     */
    private interface BackendDataHandler {
        /**
         * Processes a piece of backend data.
         *
         * @param blockModel Block model corresponding to the data's associated
         * conversion block.
         * @param dataArgs Arguments of the data request.
         * @param focusBlock The focused block of the data request.
         * @param data The backend data for this handler's key.
         * @return The error source updated by this handler, or <code>null</code>.
         */
        @Nullable
        SudErrorModel.ErrorSource processData(ConversionBlockModel blockModel, BackendDataArgs dataArgs, BlockId focusBlock, Object data);
    }

    /**
     * Listens for selection changes and updates the view appropriately.
     */
    private class ExplorerListener implements SudExplorer.ExplorerSelectionListener {
        /**
         * Routes the event to the explorer that sent it; any source other than the input explorer
         * is expected to be the output explorer.
         */
        public void explorerSelectionChanged(@NotNull SudExplorer source, @Nullable BlockId blockId, @Nullable Function function) {
            // Ensure that we're only reacting to a single explorer.

            if (source.equals(fInputExplorer)) {
                updateSelection(true);
            } else {
                assert source.equals(fOutputExplorer);
                updateSelection(false);
            }
        }
    }

    /**
     * Indicates that we're waiting for something to finish and
     * the GUI should be disabled and show a busy animation.
     */
    private class BusySpinProcess {
        /**
         * A background process whose single command blocks on a latch of count 1. Either stop or
         * cancel releases it, after which it clears fBusyProcess under the customizer's lock and
         * reports that it has finished.
         */
        private final DeploymentProcess fDeploymentProcess;
        private final CountDownLatch fLatch;

        BusySpinProcess() {
            fLatch = new CountDownLatch(1);
            fDeploymentProcess = DeploymentEngine.createProcess(fApp.getModel().getConfiguration(), new Command[] {new Command() {
                public void execute(CommandStatus status) {
                    try {
                        fLatch.await();
                    } catch (InterruptedException ignored) {
                        // No-op.
                    }

                    synchronized (MlfbFixedPointCustomizer.this) {
                        fBusyProcess = null;
                    }

                    status.finished();
                }

                public void cancel() {
                    fLatch.countDown();
                }

                public String toString() {
                    return CoderResources.getString("f2f.mlfb.status.busy");
                }
            }});
        }

        void start() {
            // The spinner runs only when the output pane is not already running a task. stop still
            // releases the latch either way.
            if (!fStepContext.getIdeFacade().getClient().getOutputPane().isRunningTask()) {
                fStepContext.getIDEContextBase().runWithoutLog(fDeploymentProcess);
            }
        }

        void stop() {
            fLatch.countDown();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public Function getDefaultSelectionFunction() {
        // Picks the input explorer's function first, then the output explorer's, then the
        // entry-point function of the file open in the editor.
        if (fInputExplorer.getSelectedFunction() != null) {
            return fInputExplorer.getSelectedFunction();
        }
        if (fOutputExplorer != null && fOutputExplorer.getSelectedFunction() != null) {
            return fOutputExplorer.getSelectedFunction();
        }
        if (fStepContext.getIdeFacade().getEditorFile() != null) {
            return fStepContext.getConversionModel().getEntryPointFunction(fStepContext.getIdeFacade().getEditorFile());
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public File getFallbackSelectFile() {
        // Picks the input explorer's file first, then the output explorer's, and returns null when
        // neither has one.
        if (fInputExplorer.getSelectedFile() != null) {
            return fInputExplorer.getSelectedFile();
        } else if (fOutputExplorer != null && fOutputExplorer.getSelectedFile() != null) {
            return fOutputExplorer.getSelectedFile();
        } else {
            return null;
        }
    }

    @Override
    public boolean isAutoSelect() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAutoProposeTypes() {
        return false;
    }

    @Override
    public boolean isManageOutputFiles() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isClearConversionModelOnEmpty() {
        return true;
    }

    private class StepCustomizerImpl implements FixedPointStepCustomizer {
        private Component fCombinedSettingsPanel;

        @Override
        public void init(@NotNull StepContext context) {
            // Store the step context.

            fStepContext = context;

            // Only use the proxy files of bound blocks as call tree roots.

            CallTreeFileSetView view = fStepContext.getIdeFacade().getClient().getSidebar().getCallTreeView();
            view.setRootSource(new ReturnRunnable<Set<File>>() {
                @Override
                public Set<File> run() {
                    Set<File> fileList = new LinkedHashSet<File>();
                    for (File file : fStepContext.getIdeModel().getActiveInputFiles()) {
                        MlfbBlockInfo blockInfo = fAppWrapper.getSudModel().getBoundBlockInfo(file);
                        if (blockInfo != null) {
                            fileList.add(file);
                        }
                    }
                    return fileList;
                }
            });
        }

        @Override
        public void onStepActivated() {
            // Update the proxies.

            applyProxyFilesToNideModel(false);

            // Update the table.

            fStepContext.getAnalysisTable().setToolbar(fRunToolbar.getComponent());

            // Set up the table and error table properties.

            fStepContext.getIdeFacade().getIde().getEditorApplication().setForceAllReloads(true);
            // Every selection event re-reads the input explorer's selection. Error events remember
            // the chosen error. Other events that carry a function forget the remembered error
            // when that error has no function or belongs to the event's function.
            fStepContext.getIdeFacade().getClient().installSelector(new Selector() {
                public void select(SelectionEvent event) {
                    updateSelection(true);

                    if (event.getEventType() == SelectionEvent.EventType.ERROR) {
                        fSelectedError = ((ErrorSelectionEvent) event).getSelectedValue();
                    } else if (fSelectedError != null && event.getFunction() != null && (fSelectedError.getFunction() == null || fSelectedError.getFunction().equals(event.getFunction()))) {
                        fSelectedError = null;
                    }
                }

                public void addSelectionListener(SelectionListener listener) {
                    // No-op.
                }

                public void removeSelectionListener(SelectionListener listener) {
                    // No-op.
                }
            });
            fStepContext.getIdeFacade().getClient().getOutputPane().setErrorTableConfigurator(new ParameterRunnable<BuildErrorTable>() {
                public void run(BuildErrorTable table) {
                    table.setShowInEditor(new ParameterRunnable<BuildError>() {
                        public void run(BuildError toShow) {
                            // Errors in a file bound to a block open at the error line through
                            // irOpenToLine with "#" and the block SID. Errors in other files open
                            // in the MATLAB editor if the file exists; otherwise nothing opens.
                            MlfbBlockInfo blockInfo = fAppWrapper.getSudModel().getBoundBlockInfo(toShow.getFunction().getFile());
                            if (blockInfo != null) {
                                CodeGenerationUtils.runVoidMatlabFunction("emlcprivate", false, null, null, "irOpenToLine", "#" + blockInfo.getBlockSid(), toShow.getLine());
                            } else if (toShow.getFunction().getFile().exists()) {
                                GuiUtils.openInMatlabEditor(toShow.getFunction().getFile(), toShow.getLine());
                            }
                        }
                    });
                }
            });
            // Now that the step view is active, tasks deferred while it was inactive can run.
            runPendingTasks();
        }

        @Override
        public void onStepDeactivated() {
            // No-op.
        }

        @Override
        @Nullable
        public Component buildSettingsPanel(AdvancedSettingsTable settingsTable) {
            // Built once; later calls return the same component, whatever table they pass.
            if (fCombinedSettingsPanel == null) {
                fCombinedSettingsPanel = new CombinedSettingsPanel(settingsTable, fApp, fAppWrapper.getSudModel()).getComponent();
            }
            return fCombinedSettingsPanel;
        }

        @Override
        public void populateToolbar(ToolbarBuilder builder, PropertyChangeListener globalEnableListener, Runnable globalEnableSetup) {
            builder.addHeaderButton(true, fProposeAction);
            builder.addHeaderButton(true, fApplyAction);
        }

        @Override
        public void updateActionStates(boolean enabled, boolean gpu) {
            // Both actions follow the given enabled flag; the gpu flag has no effect here.
            fProposeAction.setEnabled(enabled);
            fApplyAction.setEnabled(enabled);
        }

        @Override
        public void prevalidate() {
            // Do nothing.
        }

        @Override
        public void dispose() {
            // Cancels pending filtered updates, deactivates the IDE facade and releases any
            // spinner, under the same lock the spinner's worker uses.
            fUpdateFilter.cancelPendingRequests();
            fStepContext.getIdeFacade().deactivate();
            synchronized (MlfbFixedPointCustomizer.this) {
                if (fBusyProcess != null) {
                    fBusyProcess.stop();
                }
            }
        }

        @Override
        public boolean isRunWithLogs() {
            return false;
        }

        @Override
        public boolean isManageSettingActionState() {
            return false;
        }

        @Override
        public boolean isHighlightNonDefaultSettingValues() {
            return false;
        }

        @Override
        public boolean isUsingDesignRanges() {
            return false;
        }

        @Override
        @Nullable
        public List<CodeInfoSupport<?>> getCodeInfoSupports() {
            return Arrays.<CodeInfoSupport<?>>asList(fAppWrapper.getSudModel().getSudReplacementsModel().getReplacementsCodeInfoSupport());
        }

        @Override
        public boolean isShowSaveButton() {
            return false;
        }

        @Override
        public boolean isUseEditablePopups() {
            // Popups can be edited only while a run is selected.
            return fRunWidget.getSelectedRun() != null;
        }

        @Override
        @Nullable
        public CoderEditorApplication createCustomEditorApplication(@NotNull EditorIntegrationContext context, @NotNull CoderEditorApplication.EditorClientFactory clientFactory) {
            // Saves happen on deactivation, on typing and on focus loss, and saves are forced.
            // Only disk files that are not block proxies are watched for changes.
            CoderEditorApplicationImpl edAppModel = new CoderEditorApplicationImpl(context, clientFactory,
                    EditorSavePoint.DEACTIVATION, EditorSavePoint.TYPED, EditorSavePoint.FOCUS_LOST) {
                @Override
                protected boolean isMonitorFile(@NotNull File file) {
                    // Monitor any disk file that isn't a proxy file for this conversion.

                    return fAppWrapper.getSudModel().getBoundBlockInfo(file) == null;
                }
            };
            edAppModel.setForceSaves(true);
            return edAppModel;
        }
    }

    private class ProposeAction extends MJAbstractAction {
        ProposeAction() {
            super(CoderResources.getString("f2f.mlfb.action.propose"));
            setComponentName("wfa.button.propose");
            setTip(CoderResources.getString("f2f.mlfb.action.propose.tooltip"));
        }

        @Override
        public void actionPerformed(ActionEvent ignored) {
            // Pending edits are committed first; then the selected run's name, or null, is
            // published as a propose-types trigger.
            commitPending();
            getActionTrigger().codeViewProposeTypes(fRunWidget.getSelectedRun() != null?
                    fRunWidget.getSelectedRun().getRunName() : null);
        }
    }

    private class ApplyAction extends AbstractConvertAction {
        ApplyAction() {
            // The button label and progress text come from the view customizer's apply keys.
            super(getViewCustomizer());
        }

        @Override
        public void actionPerformed(ActionEvent ignored) {
            // Like propose, it commits pending edits and then publishes an apply-types trigger for
            // the selected run, or for null.
            commitPending();
            getActionTrigger().codeViewApplyTypes(fRunWidget.getSelectedRun() != null?
                    fRunWidget.getSelectedRun().getRunName() : null);
        }
    }

}
