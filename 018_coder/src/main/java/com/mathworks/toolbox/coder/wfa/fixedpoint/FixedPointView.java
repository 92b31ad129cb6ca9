/*
 * Builds and drives the Swing view for the fixed-point conversion step. The constructor takes the
 * installed FixedPointAppFacet and its conversion model, then wires an IDE facade, analysis table,
 * function-replacements table, settings table, build manager and controller together through
 * anonymous callbacks. Activation adds toolbar actions and app listeners, suppresses screener
 * updates and may start the one-time initial build; deactivation removes the listeners and
 * restores the screener flag. Build-manager callbacks bring the view to its ready state, while
 * controller hooks record a completed simulation or derived-range run in fSimmedOrDerived.
 * updateActionState turns that flag and the output pane's state into enabled actions on the event
 * dispatch thread.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.SourceSet;
import com.mathworks.toolbox.coder.app.ide.EditorFileViewProvider;
import com.mathworks.toolbox.coder.app.ide.IDEContextBase;
import com.mathworks.toolbox.coder.fixedpoint.AdvancedSettingsTable;
import com.mathworks.toolbox.coder.fixedpoint.AnalysisTable;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupFrame;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.ConversionResult;
import com.mathworks.toolbox.coder.fixedpoint.ConversionStatusManager;
import com.mathworks.toolbox.coder.fixedpoint.DefaultConversionResult;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointBuildManager;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointCodePopupContentView;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointController;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointCustomizer;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointRestorationHelper;
import com.mathworks.toolbox.coder.fixedpoint.FunctionSelector;
import com.mathworks.toolbox.coder.fixedpoint.GlobalFixedPointRegistry;
import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementsTable;
import com.mathworks.toolbox.coder.mi.ConversionUtils;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.nide.CodeInfoSupport;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.nide.editor.BoundEditorEvent;
import com.mathworks.toolbox.coder.nide.editor.BoundEditorEventListener;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorApplication;
import com.mathworks.toolbox.coder.nide.editor.EditorIntegrationContext;
import com.mathworks.toolbox.coder.nide.impl.CoderNideAppModel;
import com.mathworks.toolbox.coder.nide.impl.CoderNideClient;
import com.mathworks.toolbox.coder.nide.impl.CoderNideFacade;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.wfa.AbstractCoderStepView;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.toolbar.AbstractSettingsAction;
import com.mathworks.toolbox.coder.wfa.toolbar.SaveAction;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestFilter;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View for the fixed-point conversion step.
 */
public final class FixedPointView extends AbstractCoderStepView {

    /**
     * Key of the analysis-table tab. It is used when the tab is added, when the tab is brought
     * forward after the first ready state or a successful simulation, and it is handed to the
     * controller.
     */
    public static final String TABLE_TAB_KEY = "f2f-table";

    /**
     * Looked up from the app model's installed facets. The fields that follow are derived from it
     * in declaration order, so they depend on this lookup.
     */
    private final FixedPointAppFacet fFacetModel = getApp().getModel().getInstalledFacet(FixedPointAppFacet.class);

    private final FixedPointRestorationHelper fRestorationHelper = fFacetModel.getRestorationHelper();
    private final FixedPointCustomizer fCustomizer = fFacetModel.getFixedPointCustomizer();
    /**
     * Created here but only initialized at the end of the constructor, once every object exposed
     * through the StepContext exists.
     */
    private final FixedPointStepCustomizer fStepCustomizer = fCustomizer.createFixedPointStepCustomizer();
    private final ConversionModel fConversionModel;
    private final ConversionStatusManager fLegacyStatus;
    private final FunctionReplacementsTable fFunctionReplacementsTable;
    private final CoderNideAppModel fNideModel;
    private final CoderNideFacade fIde;
    private final CoderNideClient fIdeClient;
    private final AnalysisTable fAnalysisTable;
    private final IDEContextBase fContext;
    /**
     * Registered on the primary source set only while the view is active. Each source change
     * requests a debounced check of whether the instrumented executable is still current.
     */
    private final ParameterRunnable<SourceSet> fPrimarySourceObserver;
    /**
     * Registered on the screener model only while the view is active. Any screener change calls
     * doInitialAppBuild, which starts a build at most once per view.
     */
    private final ChangeListener fScreenerListener;

    private final FixedPointBuildManager fBuildManager;
    private final FixedPointController fController;

    private final MJAbstractAction fSettingsAction;
    private final AbstractConvertAction fBuildAction;
    private final SaveAction fSaveAction;

    private final AdvancedSettingsTable fSettingsTable;

    private final CodeCoverageModel fCoverageModel;

    /**
     * Built on the first expand of the settings sheet and reused afterwards.
     */
    private Component fSettingsPanel;

    /**
     * Set during the first activation. buildToolbarComponents returns early once it is non-null,
     * so the toolbar entries are added only once.
     */
    private ToolbarBuilder fToolbarBuilder;


    /**
     * True once a simulation or derived-range run has succeeded or been restored. It is required
     * for the convert action to be enabled, and it is cleared by reset and whenever the
     * instrumented executable is found out of date.
     */
    private volatile boolean fSimmedOrDerived;
    /**
     * Guards doInitialAppBuild so that the initial build starts only once. It also gates the
     * refresh button in showRefreshButtonIfNecessary.
     */
    private boolean fInitialBuildStarted;
    /**
     * Set once the two table tabs have been added. Until then, reset does nothing.
     */
    private boolean fTableInitialized;
    /**
     * While false, switching the app's generic artifact to FIXED_POINT turns conversion on
     * automatically.
     */
    private boolean fConversionExplicitlySet;
    /**
     * Ensures the analysis-table tab is brought forward automatically only on the first error-free
     * ready state.
     */
    private boolean fAlreadyReadyBefore;
    private boolean fGlobalDisable;
    /**
     * Holds the app's screener-suppression flag as it was before activation, so that deactivation
     * can put it back.
     */
    private boolean fScreenerUpdateWasSuppressed;
    private boolean fDisposed;

    public FixedPointView(final CoderApp app,
                          final StepModel model,
                          final Step step) {
        super(app, model, step);
        // The step cannot work without the facet and its restoration helper, so construction stops
        // here if either is missing.
        if (fFacetModel == null || fRestorationHelper == null) {
            throw new IllegalStateException("FixedPointAppFacet is not installed");
        }
        fFacetModel.bind(this);

        fConversionModel = fFacetModel.getConversionModel();

        fLegacyStatus = new ConversionStatusManager(getDataAdapter(), fConversionModel);
        fFunctionReplacementsTable = new FunctionReplacementsTable(
                fConversionModel.getFunctionReplacementsModel(),
                fConversionModel, app);
        // Gives the replacements model the app's screener model.
        fConversionModel.getFunctionReplacementsModel().setScreener(getApp().getModel().getScreenerModel());

        // Every change to the function replacements is written back to the data adapter
        // immediately.
        fConversionModel.getFunctionReplacementsModel().addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent event) {
                fConversionModel.serialize(getDataAdapter());
            }
        });

        // The IDE model takes the conversion model as two of its arguments, together with the
        // primary source files as they stand at construction time.
        fNideModel = new CoderNideAppModel(getApp().getModel(),
                fConversionModel, fConversionModel, getApp().getModel().getPrimarySourceSet().getFiles());
        fNideModel.setUseScreenerFiles(fCustomizer.isUseScreenerForInputFiles());
        fIde = createNideFacade(fNideModel);
        fIdeClient = fIde.getClient();

        registerNappable(fIdeClient.getOutputPane());
        GuiDefaults.configureOutputTaskColors(fIdeClient.getOutputPane());

        // The function selector opens the chosen function in the IDE. The final runnable resets
        // the view, including the derived range, by calling reset(true).
        fAnalysisTable = new AnalysisTable(getDataAdapter(), fLegacyStatus, fConversionModel, new FunctionSelector() {
            public void select(final Function function) {
                fIde.showFunction(function);
            }
        }, fIdeClient.getPopupBarManager(), app, fCustomizer,
                new Runnable() {
                    public void run() {
                        reset(true);
                    }
                });

        fContext = fIdeClient.getLegacyContext();
        fIdeClient.installSelector(fAnalysisTable);
        // In argument order, the callbacks: fire queued property changes when the Boolean is true;
        // enter the ready state and then fire; clear the expressions, add the tabs, fire and
        // select a default function; and store build errors on the conversion model.
        fBuildManager = new FixedPointBuildManager(getDataAdapter(),
                fIdeClient.getLegacyContext(), fConversionModel, fRestorationHelper,
                new ParameterRunnable<Boolean>() {
                    public void run(final Boolean reset) {
                        if (reset) {
                            fConversionModel.fireQueuedPropertyChanges();
                        }
                    }
                },
                new Runnable() {
                    public void run() {
                        enterReadyState();
                        fConversionModel.fireQueuedPropertyChanges();
                    }
                },
                new Runnable() {
                    public void run() {
                        // clear before and after properties:
                        fConversionModel.setExpressions(Collections.emptyList());
                        initializeTable();
                        fConversionModel.fireQueuedPropertyChanges();
                        selectDefaultFunction();
                    }
                },
                new ParameterRunnable<Collection<BuildError>>() {
                    public void run(final Collection<BuildError> errors) {
                        fConversionModel.setErrors(errors);
                    }
                }, app) {
            // Forces an initial build only while the facet is not yet marked as built. Once
            // enterReadyState has set that mark, this returns false whatever the base class would
            // return.
            @Override
            public boolean shouldForceInitialBuild() {
                return !fFacetModel.isInitiallyBuilt() && super.shouldForceInitialBuild();
            }
        };

        fCoverageModel = new CodeCoverageModel(getDataAdapter());
        // Registers this data adapter in the global registry. dispose removes it again.
        GlobalFixedPointRegistry.getInstance().registerInstance(getDataAdapter(), app);
        // Must come after the build manager, the coverage model and the analysis table are
        // assigned, because the factory method passes those final fields to the controller. Called
        // any earlier, it would pass nulls.
        fController = createFixedPointController(fLegacyStatus);
        fAnalysisTable.setProposedTypeUpdater(fController.getProposedTypesUpdater());
        fAnalysisTable.setNumericalErrorViewer(new ParameterRunnable<Variable>() {
            public void run(final Variable v) {
                fController.plotNumericalError(v);
            }
        });

        fSettingsAction = new AbstractSettingsAction() {
            public void actionPerformed(final ActionEvent e) {
                startSettingsExpandOrCollapse();
            }
        };
        fBuildAction = createBuildAction();
        fSaveAction = new SaveAction(fIde);
        // Reads the controller's data, so it has to be created after the controller.
        fSettingsTable = new AdvancedSettingsTable(fController.getData(),
                fConversionModel, false,
                fCustomizer.getSettingsFilter(),
                new Runnable() {
                    public void run() {
                        getApp().showCsh("help_button_fixed_point_settings");
                    }
                });
        fSettingsTable.setHighlightNonDefaultValues(fStepCustomizer.isHighlightNonDefaultSettingValues());

        // A "generic-artifact" change turns conversion on when the artifact is FIXED_POINT and
        // conversion has not been set explicitly. Every other event, including a non-matching
        // artifact change, falls through to the check that re-proposes types when auto-propose is
        // on.
        app.getModel().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("generic-artifact")
                        && !fConversionExplicitlySet
                        && getApp().getModel().getGenericArtifact() == GenericArtifact.FIXED_POINT) {
                    fFacetModel.setConversionEnabled(true);
                } else if (fCustomizer.isAutoProposeTypes() &&
                        fSettingsTable.isProposedTypeInputChange(evt)) {
                    fController.updateProposedTypes();
                }
            }
        });

        // Any change in the legacy IDE view re-evaluates which actions are enabled.
        fIdeClient.getLegacyView().addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent event) {
                updateActionState();
            }
        });

        // Merges bursts of requests into fewer runs of showRefreshButtonIfNecessary. Both
        // source-set changes and editor dirty-state changes send requests into it.
        final RequestFilter refreshFilter = new RequestFilter(
                new Runnable() {
                    public void run() {
                        showRefreshButtonIfNecessary();
                    }
                }, 1000);
        refreshFilter.setName("Instrumented MEX Updater");

        fPrimarySourceObserver = new ParameterRunnable<SourceSet>() {
            public void run(final SourceSet sources) {
                refreshFilter.request();
            }
        };

        // Only dirty-state changes in bound editors trigger the check of the instrumented
        // executable; other editor events are ignored.
        fIde.getIde().addBoundEditorEventListener(new BoundEditorEventListener() {
            public void boundEditorChanged(@NotNull final BoundEditorEvent event) {
                if (event.getEventType() == EditorEvent.DIRTY_STATE_CHANGED) {
                    refreshFilter.request();
                }
            }
        });

        fScreenerListener = new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                doInitialAppBuild();
            }
        };

        // Runs last among the wiring steps, because the StepContext getters return fields that are
        // all assigned by this point.
        fStepCustomizer.init(createStepContext());

        configureNideClient();
        // Replaces whatever the base class placed in the content pane with the IDE client
        // component alone.
        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fIdeClient.getComponent());
        updateActionState();
    }

    /**
     * Builds the controller with hooks that keep the view in sync with each run: they clear the UI
     * before a run, update fSimmedOrDerived afterwards, show validation results and refresh the
     * action state.
     */
    private FixedPointController createFixedPointController(ConversionStatusManager model) {
        return new FixedPointController(getDataAdapter(), fConversionModel, model, fBuildManager,
                fCoverageModel, fAnalysisTable, fIdeClient.getLegacyContext(),
                fIdeClient.getPopupBarManager(), fIdeClient.getNotificationManager(), TABLE_TAB_KEY,
                fRestorationHelper, new FixedPointController.FixedPointControllerHookFacade() {
            @Override
            protected void handleErrors(Collection<BuildError> errors) {
                fConversionModel.setErrors(errors);
            }

            // Ends any table edit in progress, closes open sheets and hides the closable
            // notification before a run starts.
            @Override
            protected void onPreRun() {
                fAnalysisTable.stopEditing();
                closeOpenSheets();
                hideClosableNotification();
            }

            // The OR keeps an earlier success. For example, a failed derived-range run after a
            // good simulation gives true || false, which is true, so the convert action stays
            // available.
            @Override
            protected void onDerivedRangeComplete(final boolean success) {
                resetForFreshData();
                fSimmedOrDerived = fSimmedOrDerived || success;
                updateActionState();
            }

            // File-monitoring reloads were turned off in validateOrRedirect, so they are turned
            // back on first, whatever the result.
            @Override
            protected void onStandardValidateTypesCompleted(final Boolean success) {
                fIde.getIde().setFileMonitoringReloadsEnabled(true);

                // On success, the converted files are shown and a notification is raised. On
                // failure, the previous output is cleared and the notification offers "report" and
                // "doc" links.
                if (success) {
                    resetForFreshData();
                    displayConvertedFiles();
                    showClosableNotification(CoderResources.getString("f2f.validation.succeeded"),
                            null, false, null);
                } else {
                    // clear existing outputs
                    fFacetModel.setFixedPointOutput(null);
                    fNideModel.setOutputFiles(Collections.<File>emptySet());
                    showClosableNotification(CoderResources.getString("f2f.validation.failed"),
                            BuildErrorSeverity.ERROR, false, new HyperlinkTextLabel.HyperlinkHandler() {
                                public void processHyperlink(final String linkLoc) {
                                    if ("report".equals(linkLoc)) {
                                        GuiDefaults.openCodegenReport(Utilities.resolveFixedPointInferenceReportFile(getApp().getModel()));
                                    } else if ("doc".equals(linkLoc)) {
                                        getApp().showDoc("doclink_automated_conversion_best_practices");
                                    }
                                }
                            });
                }

                // The success flag reaches setBuilt through updateActionState, but only while the
                // generic artifact is FIXED_POINT.
                fFacetModel.setConversionSuccessful(success);
                updateActionState();
                resetForFreshData();
            }


            @Override
            protected @Nullable
            Collection<File> getUserFilesForChecksum() {
                return getApp().getModel().getPrimarySourceSet().getFiles();
            }

            // Restoring either the simulation phase or the derived-range phase counts the same as
            // having run it.
            @Override
            protected void onPhaseStateRestored(FixedPointRestorationHelper.RestorablePhase completedPhase) {
                if (completedPhase == FixedPointRestorationHelper.RestorablePhase.SIMULATION
                        || completedPhase == FixedPointRestorationHelper.RestorablePhase.DERIVED_RANGE) {
                    fSimmedOrDerived = true;
                }
                updateActionState();
            }

            @Override
            protected boolean isRunWithLogs() {
                return fStepCustomizer.isRunWithLogs();
            }

            @NotNull
            @Override
            protected FixedPointCustomizer getFixedPointCustomizer() {
                return fCustomizer;
            }
        });
    }

    /**
     * Each time the test snippets change, the data adapter gets their current test files.
     */
    private void bindCommandHistoryModel() {
        getApp().getModel().getTestSnippets().addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e){
                getDataAdapter().setTestFiles(getApp().getModel().getTestSnippets().getTestFiles());
            }
        });
    }

    /**
     * Marks the conversion as unsuccessful before the customizer's prevalidation and the
     * validation start, so that a failed or cancelled run never leaves the earlier success in
     * place.
     */
    private AbstractConvertAction createBuildAction() {
        return new AbstractConvertAction(fCustomizer.getViewCustomizer()) {
            public void actionPerformed(final ActionEvent e) {
                fFacetModel.setConversionSuccessful(false);
                fStepCustomizer.prevalidate();
                validateOrRedirect();
            }
        };
    }

    /**
     * Validation runs only if the instrumented executable is current. Reloads are turned off for
     * the run and turned back on in onStandardValidateTypesCompleted.
     */
    private void validateOrRedirect() {
        runWithOutdatedNotification(new Runnable() {
            public void run() {
                fIdeClient.getPopupBarManager().hideSpecialHint();
                fIde.getIde().setFileMonitoringReloadsEnabled(false);
                fController.validateTypes();
            }
        });
    }

    /**
     * Saves the edited files first, so the freshness check sees the current sources. If the
     * executable is out of date, the task is dropped: fSimmedOrDerived is cleared and a hint is
     * shown in its place.
     */
    private void runWithOutdatedNotification(final Runnable task) {
        saveAllEditedFiles();
        fBuildManager.checkInstrumentedMex(new ParameterRunnable<Boolean>() {
            public void run(final Boolean instrumentedExecutableUpToDate) {
                if (instrumentedExecutableUpToDate) {
                    task.run();
                } else {
                    fSimmedOrDerived = false;
                    updateActionState();
                    fIdeClient.getPopupBarManager().showSpecialHint(
                            CoderResources.getString("f2f.hint.stateOutdated"));
                }
            }
        });
    }

    private void resetForFreshData() {
        fIde.resetCodeInfoState();
    }

    private void installAppListeners() {
        getApp().getModel().getPrimarySourceSet().addSourceSetObserver(fPrimarySourceObserver);
        getApp().getModel().getScreenerModel().addChangeListener(fScreenerListener);
    }

    private void uninstallAppListeners() {
        getApp().getModel().getPrimarySourceSet().removeSourceSetObserver(fPrimarySourceObserver);
        getApp().getModel().getScreenerModel().removeChangeListener(fScreenerListener);
    }

    private void saveAllEditedFiles() {
        fIde.saveAll();
    }

    /**
     * When the executable is out of date, a refresh action is offered, but only after the initial
     * build has started. It saves, rebuilds if needed, runs, and then reselects the output tab
     * that was open when the button appeared.
     */
    private void showRefreshButtonIfNecessary() {
        fBuildManager.checkInstrumentedMex(new ParameterRunnable<Boolean>() {
            public void run(final Boolean upToDate) {
                if (!upToDate) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            if (fInitialBuildStarted) {
                                final OutputPane outputPane = fIde.getClient().getOutputPane();
                                final String currentTab = outputPane.getTabbedPane().getSelectedKey();
                                outputPane.showCustomAction(new Runnable() {
                                    public void run() {
                                        saveAllEditedFiles();
                                        fBuildManager.buildIfNecessaryAndRun(new Runnable() {
                                            public void run() {
                                                outputPane.activateTab(currentTab);
                                            }
                                        });
                                    }
                                }, CoderResources.getString("f2f.task.refresh.buttonLabel"), null);
                            }
                        }
                    });
                    // Runs in the check callback, not in the event-dispatch runnable above, so the
                    // flag is cleared at once.
                    fSimmedOrDerived = false;
                    updateActionState();
                }
            }
        });
    }

    /**
     * Everything happens on the event dispatch thread. For example, after a successful simulation
     * with all types proposed but with build errors in the output pane, settings stay enabled
     * while convert is disabled.
     */
    public void updateActionState() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // The settings action needs no prior simulation, only variable names, no global
                // disable and no running task.
                boolean baseEnabled = !fGlobalDisable &&
                        fConversionModel.hasVariableNames() &&
                        !fIdeClient.getOutputPane().isRunningTask();

                if (fStepCustomizer.isManageSettingActionState()) {
                    fSettingsAction.setEnabled(baseEnabled);
                }

                boolean buildEnabled = !fGlobalDisable && fSimmedOrDerived &&
                        !fIdeClient.getOutputPane().isRunningTask() &&
                        fConversionModel.hasAllProposedTypes() &&
                        !fIdeClient.getOutputPane().hasBuildErrors();

                // The outdated-state hint is hidden once a valid run is recorded.
                if (fSimmedOrDerived) {
                    fIdeClient.getPopupBarManager().hideSpecialHint();
                }

                fBuildAction.setEnabled(buildEnabled);
                fStepCustomizer.updateActionStates(baseEnabled, buildEnabled);

                if (getApp().getModel().getGenericArtifact() == GenericArtifact.FIXED_POINT) {
                    getApp().getModel().setBuilt(fFacetModel.isConversionSuccessful());
                }
            }
        });
    }

    /**
     * The shared listener closes the settings sheet whenever the convert action, or any action the
     * customizer registers, becomes checked.
     */
    private void buildToolbarComponents(final ToolbarBuilder toolbarBuilder) {
        if (fToolbarBuilder != null) {
            return;
        }

        final PropertyChangeListener checkedListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("checked") && Boolean.TRUE.equals(evt.getNewValue())) {
                    closeSheet(fSettingsTable.getComponent());
                }
            }
        };

        fBuildAction.addPropertyChangeListener(checkedListener);

        toolbarBuilder.addHeaderToggle(fSettingsAction);
        // The customizer decides where the convert button goes, by calling the runnable at the
        // point it chooses.
        fStepCustomizer.populateToolbar(toolbarBuilder, checkedListener, new Runnable() {
            public void run() {
                toolbarBuilder.addHeaderButton(true, fBuildAction);
            }
        });
        if (fStepCustomizer.isShowSaveButton()) {
            toolbarBuilder.addHeaderButton(false, fSaveAction);
        }
    }

    /**
     * The toolbar is built before fToolbarBuilder is assigned, so buildToolbarComponents runs
     * fully only on the first activation.
     */
    @Override
    protected void doActivate(ToolbarBuilder toolbarBuilder, boolean firstActivation) {
        buildToolbarComponents(toolbarBuilder);
        installAppListeners();
        fToolbarBuilder = toolbarBuilder;
        // Records the app's current suppression flag, then forces suppression on for as long as
        // the view is active. doDeactivate restores the recorded value.
        fScreenerUpdateWasSuppressed = getApp().getModel().isSuppressScreenerUpdate();
        getApp().getModel().setSuppressScreenerUpdate(true);

        fIde.activate();

        fIdeClient.getOutputPane().initializeTabbedPane();
        fFacetModel.viewActivated();
        getApp().setFixedPointController(fController);
        fContext.clearBanner();
        fAnalysisTable.hideMissingDesignRangeHint();
        // Reloads the conversion state from the data adapter on every activation.
        fConversionModel.deserialize(getDataAdapter(), false);

        // With no file in the editor, the entry point's function is shown and selected; if the
        // entry point has none, the plain file is opened.
        if (fIde.getEditorFile() == null) {
            final File entryPoint = getApp().getModel().getEntryPoint();
            if (entryPoint != null) {
                final Function function = fConversionModel.getEntryPointFunction(entryPoint);
                if (function != null) {
                    fIde.showFunction(function);
                    fAnalysisTable.setSelectedFunction(function);
                } else {
                    fIde.showFile(entryPoint);
                }
            }
        }

        // Otherwise, the screener listener starts the initial build later, once the screener model
        // changes.
        if (!fInitialBuildStarted && getApp().getModel().getScreenerModel().getReportModel() != null &&
                fFacetModel.isAutomaticallyFireInitialBuild()) {
            doInitialAppBuild();
        }

        fStepCustomizer.onStepActivated();
        updateActionState();
    }

    @Override
    protected void doDeactivate() {
        // Reverses the listener installation and the screener suppression done in doActivate, and
        // saves the edited files.
        uninstallAppListeners();
        getApp().getModel().setSuppressScreenerUpdate(fScreenerUpdateWasSuppressed);
        saveAllEditedFiles();
        fFacetModel.viewDeactivated();
        fIde.deactivate();
        fAnalysisTable.hideMissingDesignRangeHint();
        fStepCustomizer.onStepDeactivated();
    }

    @Override
    protected boolean shouldActivateScreener() {
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        fLegacyStatus.dispose();
        fStepCustomizer.dispose();
        fDisposed = true;
        fAnalysisTable.dispose();
        fSettingsTable.dispose();
        fFunctionReplacementsTable.dispose();
        fIde.dispose();
        GlobalFixedPointRegistry.getInstance().removeInstance(getDataAdapter());
    }

    @Override
    public boolean shouldStretch() {
        return true;
    }

    @Override
    protected String getHelpKey() {
        return "help_button_convert_to_fixed_point";
    }

    /**
     * In the first callback, phases are restored only after a first build, and only when the
     * user-source checksum is still current. The second callback saves the edited files and calls
     * doBuild again, so every retry works on saved sources.
     */
    private void doBuild() {
        fBuildManager.doInitialBuildIfNecessary(new ParameterRunnable<Boolean>() {
            public void run(final Boolean firstBuild) {
                MJUtilities.assertEventDispatchThread();
                if (firstBuild && fFacetModel.isUserSourceChecksumUpToDate()) {
                    fRestorationHelper.restoreFixedPointPhases();
                }
            }
        }, new Runnable() {
            public void run() {
                saveAllEditedFiles();
                doBuild();
            }
        });
    }

    private void doInitialAppBuild() {
        if (!fInitialBuildStarted) {
            fInitialBuildStarted = true;
            doBuild();
        }
    }

    FixedPointController getFixedPointController() {
        return fController;
    }

    @NotNull
    public Nide getIde() {
        return fIde.getIde();
    }

    /**
     * Selects the customizer's default function if it defines one; otherwise falls back to, in order:
     * the entry-point function of the file shown in the editor, the function selected in the analysis
     * table, or the entry-point function of the first entry-point file.
     */
    private void selectDefaultFunction() {
        // Nothing is selected when auto-select is off. Also, when the editor shows a function but
        // its file has no entry-point function, the selection stays as it is.
        if (!fCustomizer.isAutoSelect()) {
            return;
        }
        Function customDefault = fCustomizer.getDefaultSelectionFunction();
        if (customDefault == null){
            if (fIde.getEditorFunction() != null) {
                customDefault = fConversionModel.getEntryPointFunction(fIde.getEditorFile());
            } else if (fAnalysisTable.getSelectedFunction() != null) {
                customDefault = fAnalysisTable.getSelectedFunction();
            } else {
                Collection<File> userfiles = getApp().getModel().getEntryPointFileSet().getFiles();
                if (!userfiles.isEmpty()) {
                    customDefault = fConversionModel.getEntryPointFunction(userfiles.iterator().next());
                }
            }
        }

        if (customDefault != null) {
            fIde.showFunction(customDefault);
            fAnalysisTable.setSelectedFunction(customDefault);
        }
    }

    /**
     * Resets code info, marks the facet as built, which stops forced initial builds, and adds the
     * tabs. The table tab is brought forward only the first time and only if there are no errors.
     */
    private void enterReadyState() {
        resetForFreshData();
        fFacetModel.setInitiallyBuilt(true);
        initializeTable();
        if (!fAlreadyReadyBefore && fConversionModel.getErrors().isEmpty()) {
            fContext.activateTab(TABLE_TAB_KEY);
            fAlreadyReadyBefore = true;
        }
    }

    /**
     * Does nothing until the tables exist. Otherwise it clears the run flag, resets the model and
     * the output pane, and refreshes the action state.
     */
    private void reset(boolean resetDerivedRange) {
        if (!fTableInitialized) {
            return;
        }

        fSimmedOrDerived = false;

        fConversionModel.reset(resetDerivedRange);
        fAnalysisTable.dataChanged();
        // Random strings replace the source and validation checksums, so they differ from the
        // values recorded for the earlier state. The static-analysis checksum is emptied.
        getDataAdapter().setSourceCodeChecksum(Double.toString(Math.random()));
        getDataAdapter().setValidationChecksum(Double.toString(Math.random()));
        getDataAdapter().setStaticAnalysisChecksum("");
        fIdeClient.getOutputPane().reset();
        ConversionUtils.resetEntireTable();
        updateActionState();
    }

    private void configureNideClient() {
        assert fIdeClient != null && fAnalysisTable != null;
        fIdeClient.installSelector(fAnalysisTable);
    }

    /**
     * Each listener is removed before its button is deselected and added back afterwards, so
     * deselecting the other buttons does not fire the listener again.
     */
    private static void deselectOthers(final ItemListener listener, final MJToggleButton toggle,
                                       final List<? extends MJToggleButton> allToggles) {
        for (final MJToggleButton button : allToggles) {
            if (!button.equals(toggle)) {
                button.removeItemListener(listener);
                button.setSelected(false);
                button.addItemListener(listener);
            }
        }
    }

    /**
     * Adds the function-replacements tab, then the analysis tab, once only. fTableInitialized
     * guards repeat calls coming from ready or reset callbacks.
     */
    private void initializeTable() {
        if (!fTableInitialized) {
            fContext.addTab("functionReplacements",
                    CoderResources.getString(fCustomizer.getViewCustomizer().keyFunctionReplacementTab()),
                    fFunctionReplacementsTable.getComponent(),
                    true);
            fContext.addTab(TABLE_TAB_KEY,
                    CoderResources.getString("wfa.fixedpoint.table"),
                    fAnalysisTable.getComponent(),
                    true);
            fTableInitialized = true;
        }
    }

    /**
     * On select, the panel is built lazily: the customizer's panel is used if it offers one,
     * otherwise the settings table. When the sheet is closed, the action is unchecked. On
     * deselect, the panel must already exist from an earlier select.
     */
    private void startSettingsExpandOrCollapse() {
        if (fSettingsAction.isSelected()) {
            if (fSettingsPanel == null) {
                //Let StepCustomizers modify the settings panel.
                fSettingsPanel = fStepCustomizer.buildSettingsPanel(fSettingsTable);
                if (fSettingsPanel == null) {
                    fSettingsPanel = fSettingsTable.getComponent();
                }
            }

            displaySheet(fSettingsPanel, 0, false, true, new Runnable() {
                public void run() {
                    fSettingsAction.setSelected(false);
                }
            });
        } else {
            assert fSettingsPanel != null;
            closeSheet(fSettingsPanel);
        }
    }

    private FixedPointDataAdapter getDataAdapter() {
        return fFacetModel.getDataAdapter();
    }

    void requestFloatingPointRebuild() {
        fBuildManager.unifiedForceBuild();
    }

    boolean isForcingInitialBuild() {
        return fBuildManager.shouldForceInitialBuild();
    }

    /**
     * A null result is treated as an empty default result. The facet gets the output set at once,
     * while the IDE model update and the opening of the first converted entry-point file are
     * deferred to the event queue.
     */
    private void displayConvertedFiles() {
        ConversionResult result = fConversionModel.getConversionResult();
        if (result == null) {
            result = new DefaultConversionResult();
        }

        final Set<File> entryPointFiles =
                result.getFiles(ConversionResult.ArtifactType.CONVERTED_ENTRY_POINT);

        final File fileToSelect = entryPointFiles.isEmpty() ? null : entryPointFiles.iterator().next();
        final Set<File> allFiles = result.getAllFiles();
        fFacetModel.setFixedPointOutput(allFiles);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fNideModel.setOutputFiles(allFiles);
                if (fileToSelect != null) {
                    fIde.showFile(fileToSelect);
                }
            }
        });
    }

    /**
     * Acts only when the value actually changes; it then toggles table editing and refreshes the
     * action state.
     */
    public void setGlobalDisable(boolean disable) {
        if (fGlobalDisable != disable) {
            fGlobalDisable = disable;
            fAnalysisTable.setEditable(!disable);
            updateActionState();
        }
    }

    /**
     * Returns false without showing anything when the view is inactive, and true after the modal
     * message has been shown.
     */
    boolean showEntryPointAlteredDialog() {
        if (!isActive()) {
            return false;
        }

        MJOptionPane.showMessageDialog(getComponent(),
                MessageFormat.format(CoderResources.getString("f2f.warning.entryPointsChanged"),
                        CoderResources.getString("wfa.inputTypes.title")),
                CoderResources.getString("f2f.warning.entryPointsChanged.title"),
                MJOptionPane.INFORMATION_MESSAGE);
        return true;
    }

    /**
     * Builds the IDE facade with a fixed-point view context whose overrides defer to the
     * customizer and step customizer, falling back to the base behavior when they return null.
     */
    private CoderNideFacade createNideFacade(final NideAppModel nideModel) {

        return new CoderNideFacade(nideModel, new FixedPointNideViewContext(nideModel, getApp(),
                new EditorFileViewProvider(),
                fCustomizer.getViewCustomizer().getFileSetViewCustomizer(),
                new Converter<Function, Function>() {
                    // A specialized function is replaced by the function selected in the
                    // input-files sidebar, when one is selected.
                    public Function convert(final Function function) {
                        if (function.isSpecialized()) {
                            final Function inputFunction = fIdeClient.getSidebar()
                                    .getSelectedFunction(fIde.getInputFilesSidebarKey());
                            if (inputFunction != null) {
                                return inputFunction;
                            }
                        }

                        return function;
                    }
                },
                fCustomizer.isSupportsLocalFimath()) {

            @Override
            protected void update() {
                // Any context update refreshes the analysis table.
                fAnalysisTable.dataChanged();
            }

            @Override
            public Component getFailedToLoadView(final File file) {
                final Component failView =
                        fCustomizer.getViewCustomizer().getCustomFileLoadFailureView(file);

                return failView != null ? failView : super.getFailedToLoadView(file);
            }

            @Override
            protected CodePopupFrame.CodePopupContentView createPopupContentView() {
                final FixedPointCodePopupContentView contentView =
                        (FixedPointCodePopupContentView) super.createPopupContentView();
                // Static ranges are hidden when static analysis is unsupported or design ranges
                // are not in use.
                contentView.setHideStaticRange(!fCustomizer.isSupportsStaticAnalysis() ||
                        !fStepCustomizer.isUsingDesignRanges());
                contentView.setAllowAnnotationWithoutProposal(
                        fCustomizer.isAllowAnnotationsWithoutProposals());
                return contentView;
            }

            @Override
            protected boolean isPopupEditable() {
                return fStepCustomizer.isUseEditablePopups();
            }
        }, getApp()) {

            @Override
            protected File getDefaultFileToShow(final boolean isOutputView) {
                // Opens the first user entry-point file by default, and the base default only when
                // there are no entry points.
                final Set<File> userEntryPoints = FixedPointView.this.getApp().getModel().getEntryPointFiles();
                return userEntryPoints.isEmpty() ?
                        super.getDefaultFileToShow(isOutputView) :
                        userEntryPoints.iterator().next();
            }

            @Override
            protected void dirtyStateChanged(final boolean dirty) {
                // The Save button is enabled exactly while the editors have unsaved changes.
                fSaveAction.setEnabled(dirty);
            }

            @Override
            protected boolean isTreatAsSource(final File file,
                                              final boolean isOutputView) {
                // MATLAB source files always count as source. In the output view, every file
                // also counts as source when the customizer treats output as source.
                return super.isTreatAsSource(file, isOutputView) ||
                        // treat MATLAB source files as source
                        CoderFileSupport.isMatlabSourceFile(file) ||
                        // Treat the output files as source if said via the customizer
                        (isOutputView && fCustomizer.isTreatOutputAsSource());
            }

            @Override
            protected boolean isShowOutputViewIfPopulated() {
                return fCustomizer.isShowOutputFileView();
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void installCodeInfoSupport(final Nide ide) {
                super.installCodeInfoSupport(ide);
                // Customizer supports are installed after the base supports; a null or empty list
                // adds nothing.
                final List<? extends CodeInfoSupport> supports = fStepCustomizer.getCodeInfoSupports();
                if (supports != null && !supports.isEmpty()) {
                    for (final CodeInfoSupport support : supports) {
                        ide.getCodeInfoModel().install(support);
                    }
                }
            }

            @Override
            protected @NotNull
            CoderEditorApplication createEditorApplication(
                    @NotNull final EditorIntegrationContext editorContext,
                    @NotNull final CoderEditorApplication.EditorClientFactory clientFactory) {
                // The customizer's editor application takes precedence; null falls back to the
                // base application.
                final CoderEditorApplication app =
                        fStepCustomizer.createCustomEditorApplication(editorContext, clientFactory);
                return app != null ? app : super.createEditorApplication(editorContext, clientFactory);
            }
        };
    }

    /**
     * Sets the errors on the current IDE model and shows them in the output pane under a developer
     * debug task and key.
     */
    public void showInternalErrors(final String message, final List<BuildError> errors) {
        fNideModel.getCurrentModel().setErrors(errors);
        fIdeClient.getOutputPane().showErrors("DEV_DEBUG_TASK", "DEV_DEBUG_KEY",
                message, true,
                null,
                errors, true);
    }

    /**
     * Each getter reads its field at call time, so the customizer sees the same objects the view
     * uses.
     */
    private FixedPointStepCustomizer.StepContext createStepContext() {
        return new FixedPointStepCustomizer.StepContext() {
            @Override
            public @NotNull
            CoderApp getApp() {
                return FixedPointView.this.getApp();
            }

            @Override
            public @NotNull
            FixedPointController getFixedPointController() {
                return fController;
            }

            @Override
            public @NotNull
            AbstractCoderStepView getStepView() {
                return FixedPointView.this;
            }

            @Override
            public @NotNull
            AnalysisTable getAnalysisTable() {
                return fAnalysisTable;
            }

            @Override
            public @NotNull
            CoderNideFacade getIdeFacade() {
                return fIde;
            }

            @Override
            public void resetCodeInfo() {
                resetForFreshData();
            }

            @Override
            public void saveSourceFiles() {
                saveAllEditedFiles();
            }

            @Override
            public @NotNull
            CoderNideAppModel getIdeModel() {
                return fNideModel;
            }

            @Override
            public @NotNull
            ConversionModel getConversionModel() {
                return fConversionModel;
            }

            @Override
            public @NotNull
            IDEContextBase getIDEContextBase() {
                return fContext;
            }

            @Override
            public @NotNull
            CodeCoverageModel getCodeCoverageModel() {
                return fCoverageModel;
            }

            @Override
            public @NotNull
            FunctionReplacementsTable getFunctionReplacementsTable() {
                return fFunctionReplacementsTable;
            }

            @Override
            public @NotNull
            FixedPointAppFacet getAppFacet() {
                return fFacetModel;
            }

            @Override
            public @NotNull
            AdvancedSettingsTable getSettingsTable() {
                return fSettingsTable;
            }

            @Override
            public void displayOutputFiles() {
                displayConvertedFiles();
            }

            @Override
            public void requestActionStateUpdate() {
                updateActionState();
            }

            @Override
            public void setSimmedOrDerived(final boolean simmedOrDerived) {
                // Does not refresh the actions by itself; callers such as postRunSimulation call
                // requestActionStateUpdate afterwards.
                fSimmedOrDerived = simmedOrDerived;
            }

            @Override
            public void cancelCurrentBuild() {
                // Cancels only when the build manager has a process running; otherwise this does
                // nothing.
                final DeploymentProcess proc = fBuildManager.getCurrentProcess();
                if (proc != null) {
                    proc.cancel();
                }
            }

            // Mirrors the derived-range hook: it resets code info, brings the table forward only
            // for an error-free success, attaches coverage when supported, and records the run
            // even when it failed.
            @Override
            public void postRunSimulation(final boolean success) {
                resetCodeInfo();
                if (success && getConversionModel().getErrors().isEmpty()) {
                    getIDEContextBase().activateTab(TABLE_TAB_KEY);
                }
                if (fCustomizer.isSupportsCoverage()) {
                    getIdeModel().setCoverageModel(getCodeCoverageModel());
                }

                setSimmedOrDerived(true);
                requestActionStateUpdate();
            }

            @Override
            public void runWithOutdatedNotification(final @NotNull Runnable task) {
                FixedPointView.this.runWithOutdatedNotification(task);
            }
        };
    }
}
