/*
 * Runs the code-generation step of the workflow app. It shows an intro form of build settings as a
 * sheet over an embedded editor and output view, with toolbar actions for save, build, test and an
 * optional fPolyspaceAction. Builds start in startBuild and run through a CoderBuildManager, whose
 * finish callback doBuildFinished records success, updates the editor model and app model, adds
 * the inference table tab and posts result notifications. Shared flags such as fBuilding,
 * fTrueBuild, fBuildSucceeded and fHardwareInitializing gate updateActionStates and the
 * outdated-settings check, which compares configuration checksums captured after each build. The
 * constructor builds its parts in a fixed order because later parts register listeners on, or call
 * into, earlier ones.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.coder.app.Artifact;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.CoderBuildType;
import com.mathworks.toolbox.coder.app.DefaultTestHarnessAdapter;
import com.mathworks.toolbox.coder.app.FeatureSwitches;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.app.MatlabJavaNotifier;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.SourceSet;
import com.mathworks.toolbox.coder.app.TaskListener;
import com.mathworks.toolbox.coder.app.TestHarnessAdapter;
import com.mathworks.toolbox.coder.app.ide.EditorFileViewProvider;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupFrame;
import com.mathworks.toolbox.coder.hardware.CoderHardwareModel;
import com.mathworks.toolbox.coder.hardware.CoderHardwareModelObserver;
import com.mathworks.toolbox.coder.hardware.CoderHardwareTemplate;
import com.mathworks.toolbox.coder.hardware.DevicePanel;
import com.mathworks.toolbox.coder.hardware.HardwareWidgetBinder;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.ClassInfo;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.model.InferenceModel;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.impl.CoderNideAppModel;
import com.mathworks.toolbox.coder.nide.impl.CoderNideClient;
import com.mathworks.toolbox.coder.nide.impl.CoderNideFacade;
import com.mathworks.toolbox.coder.nide.impl.DefaultCoderNideViewContext;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.nwfa.ToolbarComponent;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.wfa.AbstractCoderStepView;
import com.mathworks.toolbox.coder.wfa.core.ActionButton;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.core.StepView;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointAppFacet;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointNideViewContext;
import com.mathworks.toolbox.coder.wfa.toolbar.AbstractSettingsAction;
import com.mathworks.toolbox.coder.wfa.toolbar.PopupBarToggleAction;
import com.mathworks.toolbox.coder.wfa.toolbar.SaveAction;
import com.mathworks.toolbox.coder.wfa.verification.CTestOptionPanel;
import com.mathworks.toolbox.coder.wfa.verification.PolyspaceAction;
import com.mathworks.toolbox.coder.wfa.verification.PolyspacePanelController;
import com.mathworks.toolbox.coder.wfa.verification.TestAction;
import com.mathworks.toolbox.coder.wfa.verification.TestOutputPanel;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.HyperlinkPolicy;
import com.mathworks.toolbox.coder.widgets.ToggledView;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestFilter;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;
import javax.swing.text.PlainDocument;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Step view whose content pane holds the editor client. The intro form and option panels are shown
 * as sheets over it, and most state changes end in updateActionStates so the toolbar stays
 * consistent with the build and hardware state.
 */
public class GenerateCodeView extends AbstractCoderStepView {
    /**
     * Key of the output-pane tab for test results. It is used both to add that tab once and to
     * activate it on later runs.
     */
    public static final String TEST_RESULTS_KEY = "test-results";
    private static final String INFERENCE_TAB_KEY = "inference";
    private static final String POLYSPACE_LOG_TAB_KEY = "polyspace-log";
    /**
     * Matches the whole hyperlink text, because String.matches needs a full match and the trailing
     * ".*" allows any arguments after the call. The test output panel's policy intercepts links of
     * this form and calls terminateXil instead of letting them fire.
     */
    private static final String XIL_TERMINATE_HYPERLINK_REGEX
        = "matlab:\\s*targets_hyperlink_manager\\('run',\\s*1\\).*";

    /**
     * Static, so every instance shares one value. It is passed only as the auto-close flag of the
     * outdated-settings notification.
     */
    private static boolean sAutoCloseNotification = true;

    /**
     * Facade over the embedded editor. It owns the client that supplies the output pane, sidebar,
     * popup bar and notification manager used throughout this view.
     */
    private final CoderNideFacade fIde;
    private final CoderNideAppModel fNideModel;
    private final DefaultCoderNideViewContext fIdeViewContext;
    private final CoderBuildManager fBuildManager;

    private final IntroPanel fIntroPanel;
    private final GenerateAction fBuildAction;
    private final SaveAction fSaveAction;
    private final TestAction fTestAction;
    private final PolyspaceAction fPolyspaceAction;
    private final AbstractSettingsAction fSettingsAction;
    private final SettingsPanel fSettingsPanel;
    private final CTestOptionPanel fCTestOptions;
    private final TestOutputPanel fTestOutputPanel;
    private final PolyspacePanelController fPolyspacePanel;

    /**
     * Stays null until the first build finishes, when doBuildFinished creates it and adds its tab.
     * updateInferenceTable checks for null for this reason.
     */
    private InferenceTable fInferenceTable;
    private InferenceTable.InferenceTableContext fTableContext;

    private ToolbarComponent fToolbarBuildButton;
    private ToolbarComponent fToolbarTestButton;
    private ToolbarComponent fToolbarPolyspaceButton;
    private ToolbarBuilder fToolbarBuilder;
    /**
     * Created lazily by the first showOutdatedNotificationIfNeeded call that passes its guards,
     * then reused for every later check.
     */
    private RequestFilter fOutdatedFilter;

    /**
     * Handle of the open notification that offers XIL termination. It is null when that
     * notification is not shown.
     */
    private StepView.NotificationContext fTermXilCloser;
    /**
     * Handle of the open outdated-settings notification. The guard in
     * showOutdatedNotificationIfNeeded reads it so the notification is never shown twice at once.
     */
    private StepView.NotificationContext fSettingsOutdatedCloser;
    /**
     * Pair of configuration checksum and annotation checksum. It is null until the first build
     * finishes and is recaptured on each checksum comparison.
     */
    private Pair<String, String> fLastChecksums;

    private JTextArea fPolyspaceLog;
    private JPanel fPolyspaceLogTabbedPane;  

    /**
     * Set once the test results tab has been added, so later test runs only activate the existing
     * tab.
     */
    private boolean fAddedTestResultsTab;
    private boolean fBuildSucceeded;
    /**
     * True when the last finished build used fixed-point source. selectInputFile then opens the
     * fixed-point peer of the entry point.
     */
    private boolean fBuiltUsingFixPt;
    /**
     * True while the editor view is shown without the intro sheet. setShowFullView acts only when
     * this value changes.
     */
    private boolean fFullView = true;
    /**
     * Blocks every action in updateActionStates. It is set while the hardware model initializes
     * and also by togglePolyspaceActionButtons.
     */
    private boolean fHardwareInitializing;
    /**
     * True from startBuild until doBuildFinished returns. While it is set, outdated-settings
     * notifications are suppressed.
     */
    private boolean fBuilding;
    /**
     * False only for restorative builds. It decides whether output roots are recorded, and whether
     * the view returns to full view when a task ends.
     */
    private boolean fTrueBuild;

    public GenerateCodeView(@NotNull final CoderApp app,
                            @NotNull StepModel model,
                            @NotNull Step step) {
        super(app, model, step);

        // The editor model wraps the app model and its inference model. It is created first
        // because the view context, the facade and the source-set observer all use it.
        fNideModel = new CoderNideAppModel(app.getModel(), null,
            app.getModel().getInferenceModel());
        fNideModel.setUseActiveFiles(true);
        // The view context must exist before createNideFacade, which asserts it. The facade in
        // turn must exist before createBuildManager, which takes the facade client's output pane.
        fIdeViewContext = createIdeViewContext(fNideModel);
        fIde = createNideFacade(fNideModel);
        fBuildManager = createBuildManager();
        // fBuildAction has to be created before createIntroPanel and createCTestOptionsPanel,
        // because both assert it and register listeners on it.
        fBuildAction = new GenerateAction();
        fIntroPanel = createIntroPanel();
        // Created before the C test option panel and the verification panel, which both receive it
        // as their output target.
        fTestOutputPanel = createTestOutputPanel();
        fSaveAction = new SaveAction(fIde);

        fSettingsPanel = createSettingsPanel();
        fSettingsAction = createSettingsAction();
        fTestAction = createTestAction();
        fCTestOptions = createCTestOptionsPanel(); 
        fCTestOptions.getComponent().setName("wfa.generateCode.test"); 
        // Polyspace creation
        final boolean isCodeGen = app.getModel().getGenericArtifact() != GenericArtifact.GPU;
        // When any condition fails, both verification fields stay null, and each later use of them
        // checks for null.
        if (FeatureSwitches.isIntegratePolyspace() && Utilities.hasPolyspaceIntegration() && isCodeGen) {
            fPolyspaceAction = createPolyspaceAction(); 
            fPolyspacePanel = createPolyspaceOptionsPanel();
        } else {
            fPolyspaceAction = null;
            fPolyspacePanel = null;
        }
        // createAppModelListener runs its source-set observer at once, and that observer calls
        // fSaveAction and fNideModel. So this must come after both exist.
        app.getModel().addPropertyChangeListener(createAppModelListener());
        updateDynamicForms();
        // This can call updateActionStates, which touches the build, settings, test and
        // verification actions, so every action field must already be assigned.
        handleHardwareModelState();
        setManageNotificationPriorities(true);
    }

    /**
     * fNideModel's screener flag is set by doBuildFinished to true after a failed build and false
     * after a successful one.
     */
    @Override
    protected boolean shouldActivateScreener() {
        return fNideModel.isUseScreenerFiles();
    }

    @NotNull
    private PropertyChangeListener createAppModelListener() {
        // Rebuilds the union of the files of all input source sets. The HashSet collapses a file
        // listed in several sets into one entry, and the argument is ignored.
        ParameterRunnable<SourceSet> sourceSetObserver = new ParameterRunnable<SourceSet>() {
            @Override
            public void run(SourceSet unused) {
                Set<File> files = new HashSet<>();
                for (SourceSet it : getApp().getModel().getInputSourceSets()) {
                    files.addAll(it.getFiles());
                }

                // Pending editor changes are saved before the model's input file list is replaced.
                fSaveAction.fireSave();
                fNideModel.setInputFiles(files);
                fNideModel.setActiveInputFiles(getApp().getModel().getActiveInputFiles());
            }
        };

        // The observer is attached to each current source set and then run once, so the editor
        // model starts in sync before any source-set event arrives.
        for (SourceSet it : getApp().getModel().getInputSourceSets()) {
            it.addSourceSetObserver(sourceSetObserver);
        }
        sourceSetObserver.run(null);

        return Configuration.createFilteredPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Pending-default events return early and so also skip the outdated check at the
                // end of this handler.
                if (evt.getPropertyName().equals("pending-defaults"))
                    return;

                // When the active source set changes and fixed-point source is in use, the editor
                // shows the fixed-point peer of the entry point. The peer lookup may give null, so
                // showFile runs only for a non-null file.
                if (evt.getPropertyName().equals("active-source-set")) {
                    fNideModel.setActiveInputFiles(getApp().getModel().getActiveInputFiles());
                    File currentFile = getApp().getModel().getEntryPoint();
                    if (isUsingFixPtSource()) {
                        currentFile = getApp().getModel()
                            .getInstalledFacet(FixedPointAppFacet.class)
                            .findFixPointPeer(currentFile);
                    }
                    applySourceSetChangesToFixedPoint();
                    updateActionStates();
                    if (currentFile != null)
                        fIde.showFile(currentFile);

                    // True only when the shown file has inferred functions in the current model.
                    // That value switches the sidebar's flat view of input files.
                    boolean isMainFile = currentFile != null &&
                                         fNideModel.getCurrentModel().getFunctionsByFile().containsKey(currentFile);
                    getIdeClient().getSidebar().toggleInputFlatViewState(isMainFile);

                } else if (evt.getPropertyName().equals("registered-source-sets")) {
                    // Observers move from the old collection of registered source sets to the new
                    // one, and the observer then runs once to resync the file list.
                    for (SourceSet it : (Collection<SourceSet>) evt.getOldValue())
                        it.removeSourceSetObserver(sourceSetObserver);
                    for (SourceSet it : (Collection<SourceSet>) evt.getNewValue())
                        it.addSourceSetObserver(sourceSetObserver);
                    sourceSetObserver.run(null);
                }

                // Every event other than pending defaults ends with an outdated-settings check.
                // That check itself returns early when no build has succeeded.
                showOutdatedNotificationIfNeeded();
            }
        });
    }

    /**
     * If the hardware model is still initializing, this blocks all actions and click-away closing
     * of sheets until an availableHardwareUpdated callback reports it initialized. The observer
     * then removes itself, so it acts only once.
     */
    private void handleHardwareModelState() {
        final CoderHardwareModel hardwareModel = getApp().getModel().getHardwareModel();
        if (hardwareModel.isInitialized()) {
            assert !fHardwareInitializing;
        } else {
            fHardwareInitializing = true;
            setClickAwayCloseEnabled(false);
            hardwareModel.addCoderHardwareModelObserver(new CoderHardwareModelObserver.CoderHardwareModelObserverAdapter() {
                @Override
                public void availableHardwareUpdated(List<CoderHardwareTemplate> hardwareTemplates) {
                    // Callbacks may arrive before initialization completes, so the flag is cleared
                    // only once isInitialized returns true.
                    if (hardwareModel.isInitialized()) {
                        hardwareModel.removeCoderHardwareModelObserver(this);
                        fHardwareInitializing = false;
                        setClickAwayCloseEnabled(true);
                        updateActionStates();
                    }
                }
            });
            updateActionStates();
        }
    }

    /**
     * Primary build manager that writes to the editor client's output pane. Its finish listener
     * forwards every build result to doBuildFinished.
     */
    @NotNull
    private CoderBuildManager createBuildManager() {
        CoderBuildManager result = new CoderBuildManager(
            getApp(),
            CoderBuildType.PRIMARY,
            getIdeClient().getOutputPane(),
            getInferenceModel(),
            createBuildManagerOutputHandler()
        );
        result.addBuildFinishListener(new CoderBuildManager.BuildFinishListener() {
            @Override
            public void buildFinished(CoderBuildManager.BuildType buildType, boolean success) {
                doBuildFinished(buildType, success);
            }
        });
        return result;
    }

    @NotNull
    private IntroPanel createIntroPanel() {
        // IntroPanel's constructor listens on fBuildAction, so the action must already exist.
        assert fBuildAction != null : "Build action needs to be initialized prior to intro panel creation";

        final IntroPanel panel = new IntroPanel();
        // Artifact, generic artifact and fixed-point step changes each re-run updateDynamicForms
        // so the intro form shows only the fields that apply.
        getApp().getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("fixed-point-step-enabled") ||
                    evt.getPropertyName().equals("artifact") ||
                    evt.getPropertyName().equals("generic-artifact")) {
                    updateDynamicForms();
                }
            }
        });
        return panel;
    }

    /**
     * Shows or hides intro fields by artifact. For MEX: the MEX name field shows, code-only, debug
     * and hardware are hidden, and JIT shows unless the target is GPU. For C_CODE: isNotCOnly is
     * false, so code-only and debug hide, while hardware shows. For other non-MEX artifacts:
     * code-only and hardware show, and debug shows unless the target is GPU.
     */
    private void updateDynamicForms() {
        final boolean isMex = isMex();
        final boolean isNotCOnly = getApp().getModel().getArtifact() != Artifact.C_CODE;
        final boolean elibleForGenCodeOnly = !isMex() && isNotCOnly;
        final boolean fixedPointEnabled = getApp().getModel().isFixedPointStepEnabled();
        final boolean isGeneric = getApp().getModel().getGenericArtifact() != GenericArtifact.GPU;
        fIntroPanel.setProperInputField(isMex, true);
        fIntroPanel.setGenerateCodeOnlyVisible(elibleForGenCodeOnly);
        fIntroPanel.setDebugPanelVisible(isNotCOnly && !isMex && isGeneric);
        fIntroPanel.setHardwarePanelVisible(!isMex);
        fIntroPanel.setJitPanelVisible(isMex && isGeneric);
        fIntroPanel.setSourceSelectorVisible(fixedPointEnabled);
        fIntroPanel.getComponent().revalidate();
        fIntroPanel.getComponent().repaint();
    }

    /**
     * C_CODE artifacts count as code-only. Any other artifact reads the GenCodeOnly flag of the
     * MEX or GRT parameter set, chosen by whether the artifact is MEX.
     */
    private boolean isCodeOnly() {
        if (getApp().getModel().getArtifact() == Artifact.C_CODE) {
            return true; 
        } else {
            String param = isMex() ? "param.mex.GenCodeOnly" : "param.grt.GenCodeOnly";
            return getApp().getModel().getConfiguration().getParamAsBoolean(param);
        }
    }

    @NotNull
    private PolyspacePanelController createPolyspaceOptionsPanel() {

        // getPolyspaceLogTextArea creates the log text area on first use. The panel gets its
        // document, so it writes into the same area that the log tab shows.
        final PolyspacePanelController res = PolyspacePanelController.getInstance(getApp(), fTestOutputPanel,
            getPolyspaceLogTextArea().getDocument(), this);
        res.getComponent().setName("wfa.generateCode.polyspace");

        return res;

    }

    @NotNull
    private TestOutputPanel createTestOutputPanel() {
        // The first call adds the test results tab, guarded by fAddedTestResultsTab. Every call
        // then activates that tab.
        final TestOutputPanel panel = new TestOutputPanel(getApp(), new Runnable() {
            @Override
            public void run() {
                if (!fAddedTestResultsTab) {
                    fAddedTestResultsTab = true;
                    getOutputPane().getTabbedPane().addTab(TEST_RESULTS_KEY,
                        CoderResources.getString("wfa.tab.testResults"),
                        fTestOutputPanel.getComponent());
                }
                getOutputPane().activateTab(TEST_RESULTS_KEY);
            }
        }, new HyperlinkPolicy() {
            @Override
            public boolean acceptHyperlink(String hyperlink) {
                // A XIL termination link is consumed here: terminateXil runs and false stops the
                // link from firing. onHyperlinkFired throws if such a link ever reaches it, so the
                // two methods must match the same links.
                if (hyperlink.matches(XIL_TERMINATE_HYPERLINK_REGEX)) {
                    fCTestOptions.terminateXil();
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public void onHyperlinkFired(String hyperlink) {
                if (hyperlink.matches(XIL_TERMINATE_HYPERLINK_REGEX)) {
                    throw new IllegalStateException("Should not let the XIL termination " +
                                                    "hyperlink activate");
                }
            }
        });

        registerNappable(panel);

        return panel;
    }

    @NotNull
    private CTestOptionPanel createCTestOptionsPanel() {
        assert fBuildAction != null;

        // The panel supplies its enabled callback later, through setEnabledCallback. Until then
        // the holder is empty and enabled changes of fBuildAction are dropped.
        final Holder<ParameterRunnable<Boolean>> delegateHolder = new Holder<>();
        fBuildAction.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (delegateHolder.get() != null && event.getPropertyName().equals("enabled")) {
                    delegateHolder.get().run((Boolean)event.getNewValue());
                }
            }
        });

        return new CTestOptionPanel(getApp(),
                                    fTestOutputPanel,
                                    new CTestOptionPanel.BuildManagerAdapter() {
                                        @Override
                                        public void setEnabled(boolean enabled) {
                                            fBuildAction.setEnabled(enabled);
                                        }

                                        // Saves every open editor before starting a XIL build when
                                        // forced, and a NORMAL build otherwise.
                                        @Override
                                        public void triggerBuild(boolean forceXil) {
                                            fIde.saveAll();
                                            startBuild(forceXil ? CoderBuildManager.BuildType.XIL
                                                    : CoderBuildManager.BuildType.NORMAL);
                                        }

                                        @Override
                                        public void addBuildFinishListener(CoderBuildManager.BuildFinishListener listener) {
                                            fBuildManager.addBuildFinishListener(listener);
                                        }

                                        @Override
                                        public void removeBuildFinishListener(CoderBuildManager.BuildFinishListener listener) {
                                            fBuildManager.removeBuildFinishListener(listener);
                                        }

                                        @Override
                                        public void setEnabledCallback(ParameterRunnable<Boolean> run) {
                                            delegateHolder.set(run);
                                        }
                                    },
                                    new TestHarnessAdapter() {
                                        @Override
                                        public void wrapperCreationFailed() {
                                            showClosableNotification(
                                                    DefaultTestHarnessAdapter.getWrapperCreationFailedError(),
                                                    BuildErrorSeverity.ERROR, false, null);
                                        }

                                        // Test failures may be reported off the event thread, so
                                        // the notification is posted on it. A null error shows
                                        // nothing.
                                        @Override
                                        public void testFailed(final String error) {
                                            MJUtilities.runOnEventDispatchThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (error != null) {
                                                        showClosableNotification(error,
                                                                BuildErrorSeverity.ERROR, false, null);
                                                    }
                                                }
                                            });
                                        }
                                    },
                                    new CTestOptionPanel.IntegrationContext() {
                                        @Override
                                        public void onXilStateChanged(boolean active) {
                                            onTerminateXilStateUpdated(active);
                                        }

                                        // The sheet stays open while an interactive XIL session
                                        // runs, so the user can still reach its controls.
                                        @Override
                                        public void cleanupAfterRun() {
                                            if (!fCTestOptions.isRunningInteractiveXil()) {
                                                closeSheet(fCTestOptions.getComponent());
                                            }
                                            updateActionStates();
                                        }

                                        // Both arguments are ignored, and the action states are
                                        // recomputed from the current view state instead.
                                        @Override
                                        public void updateActionState(boolean enable, String tooltip) {
                                            updateActionStates();
                                        }

                                        // Setting the view to not full shows the intro sheet,
                                        // where the output-type widgets live.
                                        @Override
                                        public void gotoOuputTypeWidget() {
                                            setShowFullView(false);
                                        }
                                    },
                                    getStep());
    }

    @NotNull
    private TestAction createTestAction() {
        // The first runnable saves, clears notifications and runs the test options. The second
        // reports whether the options panel's command window has any text.
        final TestAction action = new TestAction(getApp(),
                getIdeClient().getPopupBarManager(),
                fCTestOptions,
                new Runnable() {
                    @Override
                    public void run() {
                        fIde.saveAll();
                        hideClosableNotification();
                        fCTestOptions.runAction();
                    }
                },
                new ReturnRunnable<Boolean>() {
                    @Override
                    public Boolean run() {
                        return !fCTestOptions.getCommandWindow().getText().isEmpty();
                    }
                }, false) {
            // Clicking shows the options sheet and disables the action. The sheet's close runnable
            // enables it again, so the action cannot open a second sheet.
            @Override
            public void actionPerformed(ActionEvent e) {
                setPopupVisible(true);
                setEnabled(false);
            }

            @Override
            protected void setPopupVisible(boolean visible) {
                if (visible) {
                    displaySheet(fCTestOptions.getComponent(),
                            0, false, true, this,
                            new Runnable() {
                                @Override
                                public void run() {
                                    setEnabled(true);
                                }
                            });
                } else {
                    closeSheet(fCTestOptions.getComponent());
                }
            }
        };
        // Starts disabled. updateActionStates enables it later from the output pane and hardware
        // state.
        action.setEnabled(false);
        return action;
    }

    @NotNull
    private PolyspaceAction createPolyspaceAction() {

        final PolyspaceAction action = new PolyspaceAction() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Shows the verification options sheet and disables the action until the sheet
                // closes. On close, the action is enabled again only if fHardwareInitializing is
                // false.
                displaySheet(fPolyspacePanel.getComponent(), 0, false, true, this, new Runnable() {
                    @Override
                    public void run() {
                        setEnabled(!fHardwareInitializing);
                    }
                });
                setEnabled(false);
            }

        };
        action.setEnabled(false);

        return action;
    }

    @NotNull
    private AbstractSettingsAction createSettingsAction() {
        return new AbstractSettingsAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A selected toggle shows the intro sheet, and an unselected one returns to full
                // view.
                setShowFullView(!isSelected());
            }
        };
    }

    @NotNull
    private SettingsPanel createSettingsPanel() {
        // The settings panel's callback closes every open sheet, including itself.
        return new SettingsPanel(getApp(), new Runnable() {
            @Override
            public void run() {
                closeOpenSheets();
            }
        });
    }

    @NotNull
    private ToggledView createToggledView() {
        // Switches between the intro form and the editor client component, animated by the app's
        // animator.
        return new ToggledView(getApp().getAnimator()) {
            @Override
            protected Component getIntroComponent() {
                return fIntroPanel.getComponent();
            }

            @Override
            protected Component getFullComponent() {
                return getIdeClient().getComponent();
            }
        };
    }

    @NotNull
    private CoderBuildManager.OutputHandler createBuildManagerOutputHandler() {

        return new CoderBuildManager.OutputHandler() {
            // Records the files a build produced. Header files go to both the app model and the
            // editor model, and the build-state change is fired last so listeners see all updates.
            public void handleFiles(final File outputRoot,
                                    @NotNull Set<File> sourceFiles,
                                    @NotNull Set<File> headerFiles) {
                // Save the inferred source files, except when building from fixed-point source.
                if (!isUsingFixPtSource()) {
                    // The primary source set is replaced only when the inferred list is non-empty
                    // and lacks the entry point. An empty result leaves the existing set
                    // unchanged.
                    if (!sourceFiles.contains(getApp().getModel().getEntryPoint()) && !sourceFiles.isEmpty()) {
                        getApp().getModel().getPrimarySourceSet().setFiles(sourceFiles);
                    }
                }

                getApp().getModel().setOutputFiles(headerFiles);
                fNideModel.setOutputFiles(headerFiles);
                // Restorative builds do not change the last output root or build type, so the
                // report link keeps pointing at the last true build.
                if (fTrueBuild) {
                    getApp().getModel().setLastOutputRoot(outputRoot);
                    getApp().getModel().setLastBuildType(getApp().getModel().getArtifact());
                }

                getApp().getModel().fireBuildStateChanged();
            }

            // Errors are shown by doBuildFinished through showBuildErrors instead of
            // automatically.
            public boolean isAutoShowErrors() {
              return false;
            }
        };
    }

    /**
     * Handles the end of every build on the event thread. XIL builds count as succeeded even when
     * success is false. The new checksums become the baseline for later outdated checks, and a
     * failed build switches the editor model to screener files.
     */
    protected void doBuildFinished(CoderBuildManager.BuildType type, boolean success) {
        MJUtilities.assertEventDispatchThread();

        // File monitoring reloads were turned off by GenerateAction before the build, and are
        // turned back on for every build type.
        fIde.getIde().setFileMonitoringReloadsEnabled(true);
        this.fBuildSucceeded = success || type == CoderBuildManager.BuildType.XIL;
        fCTestOptions.markLastBuild(fBuildSucceeded);
        updateLocalChecksums();

        this.fBuiltUsingFixPt = isUsingFixPtSource();
        fNideModel.setBuilt(this.fBuildSucceeded);
        // Only use screener files if the last build failed.
        fNideModel.setUseScreenerFiles(!fBuildSucceeded);
        getApp().getModel().setBuilt(this.fBuildSucceeded);
        fIde.resetCodeInfoState();

        // Don't show the notification if this was an XIL result.
        if (success && type == CoderBuildManager.BuildType.NORMAL) {
            getIdeClient().getNotificationManager().showMessage(
                CoderResources.getString("wfa.buildSucceeded"),
                new Runnable() {
                    public void run() {
                        showBuildErrors();
                    }
                });
            if (success) {
                showPostBuildNotification(true);
            }
        } else if (!success) {
            showBuildErrors();
        }

        updateActionStates();

        getModel().refreshCompletion(getStep());

        // The inference table and its tab are created once, on the first finished build, and the
        // table is installed as a selector in the client.
        if (fInferenceTable == null) {
            fInferenceTable = new InferenceTable(getInferenceTableContext());
            getOutputPane().getTabbedPane().addTab(
                INFERENCE_TAB_KEY,
                CoderResources.getString("wfa.tab.variables"),
                wrapInferenceTable(fInferenceTable));
            getIdeClient().installSelector(fInferenceTable);
        }
        if (success) {
            getOutputPane().activateTab(INFERENCE_TAB_KEY);
        }

        // Opens the generated .c or .cpp file that matches the entry point. If the editor already
        // shows it, it is reloaded in place, since its contents may have changed on disk.
        File file = selectOutputFile();
        if (file == null && fIde.getEditorFile() != null
            && getApp().getModel().getActiveInputFiles().contains(fIde.getEditorFile())) {
        }
        if (file != null) {
            if (file.equals(fIde.getEditorFile())) {
                fIde.getIde().getActiveEditor().reload();
            } else {
                fIde.showFile(file);
            }
        }

        //Show notification if manual builds fail
        if (!fBuildSucceeded && type != CoderBuildManager.BuildType.RESTORATIVE) {
            showPostBuildNotification(false);
        }

        // After a restorative build, the intro sheet is shown instead of the full editor view.
        if (type == CoderBuildManager.BuildType.RESTORATIVE) {
            setShowFullView(false);
            if (getApp().getModel().isShowOutdatedOnRestore())
                showOutdatedNotificationIfNeeded();
        }
        // Cleared last, so checks made during this method still see the build as running.
        fBuilding = false;
    }

    /**
     * A success message names the artifact label and whether only code or a binary was built. Its
     * severity is null with no build errors and WARNING otherwise. A failure message says errors,
     * or errors and warnings when any build error is WARNING or ranks before it. Both link to the
     * HTML report.
     */
    private void showPostBuildNotification(boolean success) {
        String message;
        BuildErrorSeverity severity;
        if (success) {
            String buildKind = CoderResources.getString(isCodeOnly() ?
                "wfa.generateCode.status.token.codeOnly" :
                "wfa.generateCode.status.token.binary");

            message = MessageFormat.format(
                    CoderResources.getString("wfa.generateCode.status.success"),
                    getApp().getModel().getArtifact().getLabel(),
                    buildKind
            );
            severity = fNideModel.getBuildErrors().isEmpty() ? null : BuildErrorSeverity.WARNING;
        } else {
            Collection<BuildError> errors = fNideModel.getBuildErrors();
            String errType = CoderResources.getString(errors.isEmpty() || !hasWarnings(errors) ?
                "wfa.generateCode.status.token.errors" :
                "wfa.generateCode.status.token.errorsAndWarnings");
            message = MessageFormat.format(
                    CoderResources.getString("wfa.generateCode.status.failure"),
                    errType
            );
            severity = BuildErrorSeverity.ERROR;
        }
        showClosableNotification(message, severity, false, new HyperlinkTextLabel.HyperlinkHandler() {
            @Override
            public void processHyperlink(String hyperlinkUrl) {
                openHtmlReportInMatlab();
            }
        });
    }

    /**
     * Created once and reused, read-only over a PlainDocument. ALWAYS_UPDATE moves the caret on
     * every document change, even when text is appended from another thread, so the view follows
     * new log output.
     */
    public JTextArea getPolyspaceLogTextArea() {
        if (fPolyspaceLog == null) {
            fPolyspaceLog = new JTextArea();
            fPolyspaceLog.setDocument(new PlainDocument());
            fPolyspaceLog.setEditable(false);
            fPolyspaceLog.setName("wfa.polyspace.logPane.textArea");   
            ((DefaultCaret)fPolyspaceLog.getCaret())
                .setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        }
        return fPolyspaceLog;
    }



    /**
     * Created once, so the same scroll-pane wrapper is returned each time. That keeps the tab
     * content identical across calls to addPolyspaceLogTab.
     */
    public Component getPolyspaceLogTab(){
        if (fPolyspaceLogTabbedPane == null) {
            fPolyspaceLogTabbedPane = new JPanel(new BorderLayout());
            JScrollPane scrollPane = new JScrollPane(getPolyspaceLogTextArea());
            fPolyspaceLogTabbedPane.add(scrollPane, BorderLayout.CENTER);
        }
        return fPolyspaceLogTabbedPane;   
    }

    /**
     * Add Polyspace tabbed log pane to output pane
     */
    public void addPolyspaceLogTab(){
        // Adds the tab only when its key is absent, so repeated calls do not duplicate it. The tab
        // is activated on every call.
        if (! getOutputPane().getTabbedPane().getKeys().contains(POLYSPACE_LOG_TAB_KEY)){
            getOutputPane().getTabbedPane().addTab(POLYSPACE_LOG_TAB_KEY,
                XMLMessageSystem.getBundle("polyspace:gui:pslink", Locale.getDefault()).getString("logTab"),
                getPolyspaceLogTab());
        }
        activatePolyspaceTabbedLogPane();
    }

    /**
     * Activates Polyspace Log Tab pane
     */
    public void activatePolyspaceTabbedLogPane(){
        getOutputPane().activateTab(POLYSPACE_LOG_TAB_KEY);
    }

    /**
     * Toggles action buttons for Polyspace execution
     */
    public void togglePolyspaceActionButtons (boolean enable){
        // reuse fHardwareInitializing to toggle the editing widgets and update toolbar
        fHardwareInitializing = !enable; 
        updateActionStates();  
    }

    /**
     * Notify the status of the Polyspace job execution.
     * notificationStatus is the path of a text file holding the verification status.
     */
    public void polyspaceVerificationStatus (String notificationStatus) {
        File statusFile = new File(notificationStatus);
        boolean statusSuccess = false;
        try {
            if (statusFile.exists()) {
                java.util.List<String> strList = Files.readAllLines(
                        statusFile.toPath(), StandardCharsets.UTF_8);
                for (String line : strList) { 
                    switch (line) {
                        case "completed:success":
                        case "completed:queued":
                        case "completed:unit-by-unit":
                        case "completed:repository":
                        case "completed:stopped-by-user":
                            statusSuccess = true;
                            break;
                        case "completed:failure":
                        case "waiting_license":
                        case "running":
                            statusSuccess = false;
                            break;
                        default:
                            // Do nothing
                            break;
                    }
                }
            }
        } catch (IOException e) {
            statusSuccess = false;
        }

        showPolyspaceNotification(statusSuccess); 
    }
    /**
     * Post Polyspace Verification status message 
     */
    public void showPolyspaceNotification(final boolean success) {
        final String message;
        final BuildErrorSeverity severity;
        if (success) {
            message = MessageFormat.format(
                XMLMessageSystem.getBundle("polyspace:gui:pslink", Locale.getDefault()).getString("notificationSuccess"),
                getApp().getModel().getArtifact().getLabel());
            severity = null;
        } else {
            message = MessageFormat.format(
                XMLMessageSystem.getBundle("polyspace:gui:pslink", Locale.getDefault()).getString("notificationFailure"),
                getApp().getModel().getArtifact().getLabel());
            severity = BuildErrorSeverity.ERROR;
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                showClosableNotification(message, severity, false, new HyperlinkTextLabel.HyperlinkHandler() {
                    @Override
                    public void processHyperlink(String hyperlinkUrl) {
                        openHtmlReportInMatlab();
                    }
                });
            }
        });    
    }
    /**
     * Opens html/index.html under the last recorded output root, and does nothing when no root is
     * recorded or the folder no longer exists.
     */
    private void openHtmlReportInMatlab() {
        final File outputRoot = getApp().getModel().getLastOutputRoot();
        if (outputRoot != null && outputRoot.exists()) {
            GuiDefaults.openCodegenReport(new File(outputRoot, "html/index.html"));
        }
    }

    /**
     * compareTo uses the enum declaration order, so this is true for WARNING and for every
     * severity declared before it. An empty collection returns false.
     */
    private static boolean hasWarnings(@NotNull Collection<BuildError> errors) {
        for (BuildError error : errors) {
            if (error.getSeverity().compareTo(BuildErrorSeverity.WARNING) <= 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns early when the view is inactive, the last build failed, a build is running, there
     * was neither a true build nor a later activation, or the outdated notification is still open.
     * Otherwise it asks the throttling filter for a checksum comparison.
     */
    private void showOutdatedNotificationIfNeeded() {
        if (!isActive() || !fBuildSucceeded || fBuilding || !(fTrueBuild || !isInitialActivation()) ||
            (fSettingsOutdatedCloser != null && fSettingsOutdatedCloser.isOpen())) {
            return;
        }

        if (fOutdatedFilter == null) {
            final HyperlinkTextLabel.HyperlinkHandler handler = new HyperlinkTextLabel.HyperlinkHandler() {
                @Override
                public void processHyperlink(@NotNull String hyperlink) {
                    startBuild(CoderBuildManager.BuildType.NORMAL);
                }
            };
            // State is checked again when the notification is due, because the view may have been
            // deactivated or a build started since the request.
            final Runnable shower = new Runnable() {
                @Override
                public void run() {
                    if (isActive() && !fBuilding)
                        fSettingsOutdatedCloser = showClosableNotification(
                            CoderResources.getString("wfa.generateCode.status.outdated"),
                            BuildErrorSeverity.INFO, sAutoCloseNotification, handler);
                }
            };

            // Throttles the checksum comparison, which runs on the EDT.
            fOutdatedFilter = new RequestFilter(new Runnable() {
                @Override
                public void run() {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            // The stored baseline is read before updateLocalChecksums replaces it.
                            // Each comparison is therefore against the previous capture, and the
                            // baseline moves forward every time.
                            Pair<String, String> lastChecksums = fLastChecksums;
                            updateLocalChecksums();
                            assert fLastChecksums != null && lastChecksums != null;

                            Configuration c = getApp().getModel().getConfiguration();
                            // The settings count as outdated only when at least one local checksum
                            // changed and the configuration also reports its build or annotation
                            // checksum as outdated.
                            boolean outdated =
                                (Utilities.areValuesDifferent(fLastChecksums.getFirst(), lastChecksums.getFirst()) ||
                                 Utilities.areValuesDifferent(fLastChecksums.getSecond(), lastChecksums.getSecond())) &&
                                (Utilities.isBuildChecksumOutdated(c) || Utilities.isAnnotationChecksumOutdated(c));
                            if (outdated)
                                shower.run();
                        }
                    });
                }
            }, 200);
        }

        // Don't bother checking settings if we have no checksums to compare against.
        if (fLastChecksums != null) {
            fOutdatedFilter.request();
        }
    }

    /**
     * Captures the configuration checksum and the annotation checksum together. That pair is the
     * baseline for the next outdated comparison.
     */
    private void updateLocalChecksums() {
        fLastChecksums = new Pair<>(getApp().getModel().getConfiguration().generateChecksum(),
            Utilities.generateAnnotationChecksum(getApp().getModel().getConfiguration(), false));
    }

    @Override
    public void receiveMatlabNotification(@NotNull MatlabJavaNotifier.NotificationEvent event, @Nullable Object args) {
        // A XIL session ended from a hyperlink outside this view is reported to the test options,
        // so they can update their state.
        if (event == MatlabJavaNotifier.NotificationEvent.XIL_TERMINATED_FROM_HYPERLINK) {
            fCTestOptions.xilTerminatedExternally();
        }
    }

    /**
     * Becoming active shows a notification whose link terminates XIL, and keeps its handle.
     * Becoming inactive closes that notification and the test options sheet. An inactive update
     * with no handle does nothing.
     */
    private void onTerminateXilStateUpdated(boolean active) {
        if (active) {
            fTermXilCloser = showClosableNotification(createSilNotificationMessage(getApp()),
                                                      null,
                                                      false,
                                                      new HyperlinkTextLabel.HyperlinkHandler() {
                                                          @Override
                                                          public void processHyperlink(String hyperlinkUrl) {
                                                              fCTestOptions.terminateXil();
                                                          }
                                                      });
        } else if (fTermXilCloser != null) {
            fTermXilCloser.close();
            fTermXilCloser = null;
            closeSheet(fCTestOptions.getComponent());
        }
    }

    @NotNull
    private static String createSilNotificationMessage(@NotNull CoderApp app) {
        Configuration config = app.getModel().getConfiguration();
        // Throws for any configuration that is neither a SIL nor a PIL build.
        if (!Utilities.isPilSilBuild(config)) {
            throw new IllegalStateException("Not a SIL/PIL project");
        }

        final String key;
        String option = null;

        // PIL is tested first. The optional text for profiling or source debugging fills the
        // message's first placeholder, and an empty string is used when the option is off.
        if (Utilities.isPilBuild(config)) {
            key = "wfa.generateCode.terminate.pil";
            if (config.getParamAsBoolean("param.CodeExecutionProfiling")) {
                option = "wfa.generateCode.terminate.pil.profiling";
            }
        } else {
            key = "wfa.generateCode.terminate.sil";
            if (config.getParamAsBoolean("param.SILDebugging")) {
                option = "wfa.generateCode.terminate.sil.sourceDebugging";
            }
        }

        return MessageFormat.format(
            CoderResources.getString(key),
            option != null ? CoderResources.getString(option) : ""
        );
    }

    /**
     * Errors are copied into a new list before being handed to the output pane. Nothing is shown
     * when the inference model has no errors.
     */
    private void showBuildErrors() {
        if (!getInferenceModel().getErrors().isEmpty()) {
            Utilities.showCoderErrorsInOutputPane(
                getOutputPane(),
                new ArrayList<>(getInferenceModel().getErrors())
            );
        }
    }

    /**
     * After a successful fixed-point build, this returns the fixed-point peer of the entry point.
     * Otherwise it returns the entry point, or its peer when fixed-point source is now selected.
     * The result may be null, and the facade then falls back to its own default file.
     */
    private File selectInputFile() {
        if (fBuildSucceeded && fBuiltUsingFixPt) {
            return getApp().getModel()
                    .getInstalledFacet(FixedPointAppFacet.class)
                    .findFixPointPeer(getApp().getModel().getEntryPoint());
        }

        File currentFile = getApp().getModel().getEntryPoint();
        if (currentFile != null && isUsingFixPtSource()) {
            currentFile = getApp().getModel()
                    .getInstalledFacet(FixedPointAppFacet.class)
                    .findFixPointPeer(currentFile);
        }

        return currentFile;
    }

    /**
     * Builds a regex from the entry function name, or from the facet's fixed-point file name, plus
     * an optional "pp" suffix. For entry "foo" it matches foo.c or foo.cpp, and the first match in
     * the editor model's output files is returned, or null if none match.
     */
    private File selectOutputFile() {
        final String entry = FunctionUtils.getFunctionName(getApp().getModel().getEntryPoint());
        String name = isUsingFixPtSource() ?
            getApp().getModel()
                    .getInstalledFacet(FixedPointAppFacet.class)
                    .generateFixedPointFilename(entry) : entry;
        Pattern pattern = Pattern.compile(name + "\\.c(pp)?");
        for (File file : fNideModel.getOutputFiles()) {
            if (pattern.matcher(file.getName()).matches()) {
                return file;
            }
        }
        return null;
    }

    @NotNull
    protected InferenceTable.InferenceTableContext getInferenceTableContext() {
        // Created on first use and then shared by every later caller.
        if (fTableContext == null) {
            fTableContext = new DefaultInferenceTableContext(getApp(), fNideModel);
        }
        return fTableContext;
    }

    @NotNull
    protected JComponent wrapInferenceTable(InferenceTable table) {
        return table.getComponent();
    }

    /**
     * Repaints on the event thread and does nothing before the first build has created the table.
     */
    protected final void updateInferenceTable() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (fInferenceTable != null) {
                    fInferenceTable.getComponent().revalidate();
                    fInferenceTable.getComponent().repaint();
                }
            }
        });
    }

    /**
     * Sets fBuilding first, so outdated checks are suppressed until doBuildFinished. A restorative
     * build skips saving and notification clearing. The app model counts as built during a XIL
     * build and unbuilt for other types until the build finishes.
     */
    private boolean startBuild(final CoderBuildManager.BuildType buildType) {
        fBuilding = true;
        fTrueBuild = buildType != CoderBuildManager.BuildType.RESTORATIVE;

        closeOpenSheets();
        setShowFullView(true);

        fIdeViewContext.hideErrorTableMessage();
        if (fTrueBuild) {
            // Only true builds record the user-source checksum. attemptStateRestoration later
            // compares against it.
            getApp().getModel().markLastUserSourceChecksum();
        }
        getApp().getModel().setBuilt(buildType == CoderBuildManager.BuildType.XIL);
        getModel().refreshCompletion(getStep());

        if (buildType != CoderBuildManager.BuildType.RESTORATIVE) {
            fIde.saveAll();
            hideClosableNotification();
        }

        // A restorative build that cannot start returns false so activation can continue. For any
        // other type the failure is rethrown as an IllegalStateException.
        try {
            fBuildManager.startBuild(buildType);
        } catch (CoderBuildManagerException cbmEx) {
            if (buildType == CoderBuildManager.BuildType.RESTORATIVE) {
                // A restorative build that fails to start is not fatal.
                return false;
            } else {
                throw new IllegalStateException(cbmEx);
            }
        }
        return true;
    }

    /**
     * The build, settings and test actions are enabled only when no output-pane task runs and
     * hardware is not initializing. The verification action also needs a succeeded last build, an
     * enabled test action and an embedded-coder configuration.
     */
    private void updateActionStates() {
        boolean enabled = !getIdeClient().getOutputPane().isRunningTask() && !fHardwareInitializing;
        fBuildAction.setEnabled(enabled);
        fSettingsAction.setEnabled(enabled);
        fTestAction.setEnabled(enabled);
        fTestAction.setTip(fCTestOptions != null ? fCTestOptions.getTopLevelTooltip() : null);
        // A disabled test action also closes the popup bar, but only when the popup is showing the
        // test options.
        if (!fTestAction.isEnabled() && fCTestOptions != null &&
            fCTestOptions.equals(getIdeClient().getPopupBarManager().getContent())) {
            getIdeClient().getPopupBarManager().closePopup();
        }
        if (fPolyspaceAction != null) {
            boolean newState = enabled && fBuildSucceeded && fTestAction.isEnabled() &&
                               Utilities.isUseECoder(getApp().getModel().getConfiguration());
            fPolyspaceAction.setEnabled(newState);
            // Closes the open popup only when it is the Polyspace panel.
            if (!fPolyspaceAction.isEnabled() && fPolyspacePanel != null &&
                fPolyspacePanel.equals(getIdeClient().getPopupBarManager().getContent()))
                getIdeClient().getPopupBarManager().closePopup();
        }
    }

    /**
     * Does nothing when no fixed-point facet is installed. Otherwise fixed-point conversion is
     * switched on exactly when fixed-point source is selected.
     */
    private void applySourceSetChangesToFixedPoint() {
        FixedPointAppFacet facet =  getApp().getModel().getInstalledFacet(FixedPointAppFacet.class);
        if (facet != null) {
            facet.setConversionEnabled(isUsingFixPtSource());
        }
    }

    private boolean isUsingFixPtSource() {
        return Utilities.isUsingFixPtSource(getApp());
    }

    /**
     * Anchors the settings sheet at the toolbar build button, which exists only after doActivate
     * has run. On close it runs an outdated check and, if asked, reopens the intro sheet later
     * through invokeLater, after the closing sheet has finished.
     */
    public void showSettingsDialog(final boolean openIntroViewOnClose) {
        setShowFullView(true);
        displaySheet(fSettingsPanel.getComponent(), fToolbarBuildButton.getComponent(), false, true, new Runnable() {
            @Override
            public void run() {
                showOutdatedNotificationIfNeeded();
                if (openIntroViewOnClose) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            setShowFullView(false);
                        }
                    });
                }
            }
        });
    }

    @Override
    @Nullable
    protected String getHelpKey() {
        return "help_button_generate_code";
    }

    /**
     * Toolbar buttons are added only with the first builder received and reused on later
     * activations. The content pane is rebuilt each time so it holds the editor client component.
     */
    @Override
    protected void doActivate(@NotNull ToolbarBuilder builder, boolean backNavigation) {
        if (fToolbarBuilder == null) {
            fToolbarBuilder = builder;
            fToolbarBuilder.addHeaderButton(false, fSaveAction);
            fToolbarBuildButton = PopupBarToggleAction.createManagedToggle(fToolbarBuilder, fBuildAction);
            fToolbarTestButton  = fToolbarBuilder.addHeaderButton(true, fTestAction);
            if (fPolyspaceAction != null)
                fToolbarPolyspaceButton = fToolbarBuilder.addHeaderButton(true, fPolyspaceAction);
        }

        fIde.activate();
        if (fIde.getIde().getActiveFile() == null) {
            fIde.showDefaultFile();
        }

        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(getIdeClient().getComponent());

        // Restoration is tried only on the first activation. needsRestoration is true when no
        // restorative build started, because sources changed or the start failed. In that case the
        // intro is shown unless a build succeeded, and the outdated check runs.
        boolean needsRestoration = false;
        if (isInitialActivation())
            needsRestoration = !attemptStateRestoration();

        if (needsRestoration) {
            if (!fBuildSucceeded) {
                setShowFullView(false);
            }
            showOutdatedNotificationIfNeeded();
        }
        updateActionStates();
        updateDynamicForms();
    }

    @Override
    protected void doDeactivate() {
        fIde.deactivate();
    }

    /**
     * Releases the editor facade and the panels built by this view, including the optional
     * verification panel, before the superclass cleanup.
     */
    @Override
    public void dispose() {
        fIde.dispose();
        fIntroPanel.dispose();
        fSettingsPanel.dispose();
        fTestOutputPanel.dispose();
        if (fPolyspacePanel != null)
            fPolyspacePanel.dispose();
        super.dispose();
    }

    /**
     * Starts a restorative build unless the user sources changed since the last build.
     *
     * @return whether the restorative build was started
     */
    private boolean attemptStateRestoration() {
        // The short circuit skips startBuild when the user sources changed since the last true
        // build.
        return !getApp().getModel().isLastUserSourceChecksumOutdated() &&
               startBuild(CoderBuildManager.BuildType.RESTORATIVE);
    }

    /**
     * Static accessors, so a change affects the outdated notification of every instance.
     */
    public static boolean getAutoCloseNotification() {
        return sAutoCloseNotification;
    }

    public static void setAutoCloseNotification(boolean autoClose) {
        sAutoCloseNotification = autoClose;
    }

    /**
     * Acts only on a change. Leaving full view shows the intro as a sheet anchored at
     * fBuildAction, whose close runnable sets fFullView back to true. Entering full view closes
     * every open sheet.
     */
    private void setShowFullView(boolean fullView) {
        boolean wasFullView = fFullView;
        fFullView = fullView;
        if (!fullView && wasFullView) {
            displaySheet(fIntroPanel.getComponent(), 0, false, true, fBuildAction, new Runnable() {
                public void run() {
                    fFullView = true;
                }
            });
        } else if (fullView && !wasFullView) {
            closeOpenSheets();
        }
    }

    @Override
    public boolean shouldStretch() {
        return true;
    }

    // -----------------------------------------------------
    // Helper methods:
    // -----------------------------------------------------

    private InferenceModel getInferenceModel() {
        return getApp().getModel().getInferenceModel();
    }

    private CoderNideClient getIdeClient() {
        return fIde.getClient();
    }

    private OutputPane getOutputPane() {
        return getIdeClient().getOutputPane();
    }

    /**
     * Compares the model's artifact with MEX_FILE. Most of the intro layout choices depend on this
     * result.
     */
    private boolean isMex() {
        return getApp().getModel().getArtifact().equals(Artifact.MEX_FILE);
    }

    // -----------------------------------------------------
    // Convenience methods for creating objects.
    // -----------------------------------------------------

    @NotNull
    private DefaultCoderNideViewContext createIdeViewContext(@NotNull final NideAppModel appModel) {
        // The disclaimer appears only for MEX projects, on a generated source file that is also
        // one of the editor model's output files.
        return new FixedPointNideViewContext(appModel,
                                             getApp(),
                                             new EditorFileViewProvider(true, new String[0]) {
            @Override
            public boolean isShowDisclaimer() {
                return super.isShowDisclaimer() &&
                       getFile() != null &&
                       getApp().getModel().getArtifact() == Artifact.MEX_FILE &&
                       CoderFileSupport.isGeneratedSourceFile(getFile()) &&
                       appModel.getOutputFiles().contains(getFile());
            }
        },
        new Converter<Function, Function>() {
            @Override
            public Function convert(Function entity) {
                // Specialized functions are replaced by the sidebar selection, or kept when
                // nothing is selected. If the names differ and the entity's specialization id is
                // not itself specialized, a same-named function in the entity's file that shares
                // the selection's root class info is returned first, when one exists.
                if (entity.isSpecialized()) {
                    Function sidebarSelection = getIdeClient().getSidebar()
                        .getSelectedFunction(fIde.getInputFilesSidebarKey());
                    if (sidebarSelection == null) {
                        return entity;
                    } else if (!entity.getName().equals(sidebarSelection.getName()) &&
                                entity.getSpecializationId() != null &&
                               !entity.getSpecializationId().isSpecialized()) {
                        ClassInfo existingRootClassInfo = appModel.getCurrentModel()
                            .getClassInfo(entity);
                        ClassInfo sidebarRootClassInfo = appModel.getCurrentModel()
                            .getClassInfo(sidebarSelection);
                        if (existingRootClassInfo != null && existingRootClassInfo.equals(sidebarRootClassInfo)) {
                            Map<?, ?> classInfoMap = appModel.getCurrentModel().getClassInfos();
                            for (Function it : (List<Function>) (List) appModel.getCurrentModel()
                                    .getFunctionsByFile().get(entity.getFile())) {
                                if (it.getName().equals(entity.getName()) &&
                                    sidebarRootClassInfo.equals(classInfoMap.get(it))) {
                                    return it;
                                }
                            }
                        }
                    }
                    return sidebarSelection;
                } else {
                    return entity;
                }
            }
        }) {
            // Refreshes the inference table when the context updates. It relies on the table
            // created by the first finished build.
            @Override
            protected void update() {
                fInferenceTable.update();
            }

            @Override
            public Component getFailedToLoadView(File f) {
                // While an output-pane task runs, no failed-to-load view is returned, because
                // files may be mid-generation.
                return !getIdeClient().getOutputPane().isRunningTask() ? super.getFailedToLoadView(f) : null;
            }

            @Override
            protected CodePopupFrame.CodePopupContentView createPopupContentView() {
                return new InferenceCodePopupContentView(getApp().getModel().getInferenceModel());
            }

            @Override
            protected String getErrorTableBuildMessage() {
                return null;
            }
        };
    }

    @NotNull
    private CoderNideFacade createNideFacade(@NotNull NideAppModel appModel) {
        assert fIdeViewContext != null;

        CoderNideFacade result =
            new CoderNideFacade(appModel, fIdeViewContext, getApp()) {
            // Prefers the file chosen by selectInputFile, and falls back to the superclass default
            // when that is null.
            @Nullable
            protected File getDefaultFileToShow(boolean isDefault) {
                File inputFile = selectInputFile();
                return inputFile != null ? inputFile : super.getDefaultFileToShow(isDefault);
            }

            @NotNull
            protected String getOutputPaneTabName() {
                return CoderResources.getString("wfa.tab.targetBuildLog");
            }

            // Save is enabled exactly while an editor has unsaved changes.
            @Override
            protected void dirtyStateChanged(boolean isDirty) {
                fSaveAction.setEnabled(isDirty);
            }

            // Artifacts are read-only whenever fixed-point source is in use, whatever the
            // superclass allows.
            @Override
            protected boolean isArtifactEditable(@NotNull NideArtifact artifact) {
                return !isUsingFixPtSource() && super.isArtifactEditable(artifact);
            }

            @Override
            protected void onSave() {
                showOutdatedNotificationIfNeeded();
            }
        };

        // Task start marks the intro busy and disables actions. Success, failure and cancel all
        // end the same way: not busy, full view only for a true build, then recomputed action
        // states.
        result.getClient().getOutputPane().addTaskListener(new TaskListener() {
            @Override
            public void taskStarted(String taskName) {
                fIntroPanel.setBusy(true);
                updateActionStates();
            }

            @Override
            public void taskSucceeded(String taskName) {
                fIntroPanel.setBusy(false);
                setShowFullView(fTrueBuild);
                updateActionStates();
            }

            @Override
            public void taskFailed(String taskName) {
                taskSucceeded(taskName);
            }

            @Override
            public void taskCanceled(String taskName) {
                taskFailed(taskName);
            }
        });
        registerNappable(result.getClient().getOutputPane());

        return result;
    }

    /**
     * HDL stays HDL, and every other generic artifact, GPU included, starts the selector on C.
     */
    @NotNull
    private ArtifactSelector createArtifactSelector() {
        GenericArtifact state = getApp().getModel().getGenericArtifact();
        return new ArtifactSelector(getApp(),
                                    state != GenericArtifact.HDL ? GenericArtifact.C : GenericArtifact.HDL,
                                    false);
    }

    @NotNull
    private Component createCodeOnlyCheckbox(@NotNull ParamWidgetBinder binder) {
        // Binds the GRT code-only parameter and clears opacity so the intro background shows
        // through.
        JComponent result = (JComponent) binder.createAndRegister(
            getConfiguration().getTarget().getParam("param.grt.GenCodeOnly"));
        result.setOpaque(false);
        return result;
    }

    @NotNull
    private Component createJitPanel(@NotNull ParamWidgetBinder binder) {
        // The JIT checkbox and its learn-more link sit side by side in a three-column row with a 4
        // dlu gap. The link opens the app's learn-more topic for JIT.
        AbstractButton checkbox = (AbstractButton)binder.createAndRegister(
            getConfiguration().getTarget().getParam("param.EnableJIT"));
        checkbox.setOpaque(false);
        checkbox.setText(CoderResources.getString("wfa.generateCode.enableJit"));
        HyperlinkTextLabel label =
            new HyperlinkTextLabel(String.format("<a href=#'#'>%s</a>", CoderResources.getString("wfa.token.learnMore")),
                                   new HyperlinkTextLabel.HyperlinkHandler() {
                                       @Override
                                       public void processHyperlink(String hyperlink) {
                                           getApp().showLearnMore("learn_more_enable_jit");
                                       }
                                   });
        label.getComponent().setName("wfa.gc.enableJitLearnMore");
        JComponent result = new MJPanel(new FormLayout("d, 4dlu, d", "p"));
        CellConstraints constraints = new CellConstraints();
        result.add(checkbox, constraints.xy(1, 1));
        result.add(label.getComponent(), constraints.xy(3, 1));
        return result;
    }

    @NotNull
    private Component createToolchainComboBox(@NotNull ParamWidgetBinder binder) {
        Target target = getConfiguration().getTarget();
        return binder.createAndRegister(target.getParam("param.Toolchain"));
    }

    @NotNull
    private Component createTargetLangRadioButtons(@NotNull ParamWidgetBinder binder) {
        Target target = getConfiguration().getTarget();
        return binder.createAndRegister(target.getParam("param.TargetLang"));
    }

    @NotNull
    private Component createTargetLangLabel() {
        return new MJLabel(getConfiguration().getTarget().getParam("param.TargetLang").getName());
    }

    @NotNull
    private Component createErrorChecksComponent(@NotNull ParamWidgetBinder binder) {
        Target target = getConfiguration().getTarget();
        return binder.createAndRegister(target.getParam("param.RuntimeChecks"));
    }

    @NotNull
    private Component createDebugSectionLabel() {
        return createTransparentLabel("wfa.generateCode.debugging.label");
    }

    @NotNull
    private Configuration getConfiguration() {
        return getApp().getModel().getConfiguration();
    }

    @NotNull
    private static Component createOutputFieldLabel() {
        return createTransparentLabel("output.specified.label");
    }

    @NotNull
    private static Component createSourceSelectorLabel() {
        return createTransparentLabel("wfa.generateCode.sourceSelector.desc");
    }

    @NotNull
    private static Component createArtifactSelectorLabel() {
        return createTransparentLabel("wfa.generateCode.buildArtifact.desc");
    }

    @NotNull
    private static Component createToolchainLabel() {
        return createTransparentLabel("hw.toolchain.introLabel");
    }

    /**
     * Looks up the text by resource key and returns a non-opaque label.
     */
    @NotNull
    private static Component createTransparentLabel(@NotNull String message) {
        JLabel result = new MJLabel(CoderResources.getString(message));
        result.setOpaque(false);
        return result;
    }

    // -----------------------------------------------------
    // Nested classes:
    // -----------------------------------------------------

    private class IntroPanel {
        private final ParamWidgetBinder fBinder;
        private final HardwareWidgetBinder fHardwareWidgetBinder;
        private final DevicePanel fDevicePanel;
        private final JComponent fIntroWrapper;
        private final JComponent fContentPanel;
        private final JComponent fHardwareWrapper;
        private final JComponent fDebuggingWrapper;
        private final FormLayout fContentLayout;
        private final ArtifactSelector fArtifactSelector;
        private final SourceSelector fSourceSelector;
        private final BusyAffordance fBusyAffordance;
        private final Collection<Component> fComponentsToToggle;
        private final SwappedNameField fNameWidget;
        private final Component fOutputFieldLabel;
        private final Component fSourceSelectorLabel;
        private final Component fCodeOnlyWidget;
        private final Component fMoreSettingsButton;
        private final Component fBuildButton;
        private final Component fTargetLangLabel;
        private final Component fTargetLangComponent;
        private final Component fToolchainLabel;
        private final Component fToolchainComponent;
        private final Component fJitPanel;
        private final Component fDebugSectionLabel;
        private final Component fErrorCheckComponent;
        /**
         * Largest preferred size, measured in the constructor. The panel's getPreferredSize never
         * reports less than this.
         */
        private final Dimension fTruePrefSize;

        /**
         * Set by buildContentPanel. setProperInputField runs it, so it must not be called before
         * construction finishes.
         */
        private Runnable fNamePaddingUpdater;

        IntroPanel() {
            fArtifactSelector = createArtifactSelector();
            fSourceSelector = new SourceSelector(getApp().getModel());
            fSourceSelectorLabel = createSourceSelectorLabel();
            fOutputFieldLabel = createOutputFieldLabel();
            getApp().getModel().getConfiguration().getTarget();
            // Widgets created through this binder and the hardware binder are bound to
            // configuration parameters. Both binders are released in dispose.
            fBinder = new ParamWidgetBinder(
                getApp().getModel().getConfiguration().getProject(), false);
            fHardwareWidgetBinder = new HardwareWidgetBinder(getApp().getModel().getHardwareModel());
            fToolchainComponent = createToolchainComboBox(fBinder);
            fToolchainLabel = createToolchainLabel();
            fDevicePanel = createDevicePanel();
            fCodeOnlyWidget = createCodeOnlyCheckbox(fBinder);
            fJitPanel = createJitPanel(fBinder);
            fNameWidget = new SwappedNameField(fBinder);
            fTargetLangLabel = createTargetLangLabel();
            fTargetLangComponent = createTargetLangRadioButtons(fBinder);
            fDebugSectionLabel = createDebugSectionLabel();
            fErrorCheckComponent = createErrorChecksComponent(fBinder);

            fMoreSettingsButton = new ActionButton(new MJAbstractAction(
                    CoderResources.getString("wfa.generateCode.moreSettings"),
                    CoderResources.getIcon("settings.png")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showSettingsDialog(true);
                }
            });
            fMoreSettingsButton.setName("wfa.generateCode.moreSettings");
            fBuildButton = new ActionButton(new MJAbstractAction(
                    CoderResources.getString("wfa.build.start"),
                    CoderResources.getIcon("Build_24.png")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    startBuild(CoderBuildManager.BuildType.NORMAL);
                }
            });
            fBuildButton.setName("wfa.generate.button");
            // The intro build button mirrors the enabled state of fBuildAction for every later
            // change, and also once right away.
            fBuildAction.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    if (event.getPropertyName().equals("enabled")) {
                        fBuildButton.setEnabled(fBuildAction.isEnabled());
                    }
                }
            });
            fBuildButton.setEnabled(fBuildAction.isEnabled());
            fBusyAffordance = GuiDefaults.getBusyAffordance();
            fBusyAffordance.getComponent().setVisible(false);
            // Fixed list of the controls that setBusy enables and disables together.
            fComponentsToToggle = Arrays.asList(
                    fMoreSettingsButton,
                    fCodeOnlyWidget,
                    fToolchainComponent
            );

            // Growing side columns and rows center the form inside the wrapper.
            fIntroWrapper = new MJPanel(new FormLayout(
                    "5dlu:grow, center:p, 5dlu:grow",
                    "30px:grow, center:p, 20px:grow"
            ));
            fHardwareWrapper = new MJPanel();
            fDebuggingWrapper = new MJPanel();
            fContentPanel = buildContentPanel();
            fContentLayout = (FormLayout) fContentPanel.getLayout();
            JComponent buttonPanel = buildButtonPanel();
            // Row 2 holds the content, row 4 the divider and row 6 the buttons. Rows 1 and 7 grow
            // to center them vertically.
            JComponent panel = new MJPanel(new FormLayout("20px, fill:p, 20px",
                    "0px:grow, p, 25px, p, 15px, p, 0px:grow")) {
                @Override
                public Dimension getPreferredSize() {
                    Dimension size = super.getPreferredSize();
                    // fTruePrefSize is still null during the measurement below, and the plain size
                    // is returned then.
                    if (fTruePrefSize != null) {
                        size.setSize(Math.max(fTruePrefSize.getWidth(), size.getWidth()),
                                Math.max(fTruePrefSize.getHeight(), size.getHeight()));
                    }
                    return size;
                }
            };
            Widgets.Divider divider = new Widgets.Divider(panel, 1.0);
            CellConstraints constraints = new CellConstraints();
            panel.add(buttonPanel, constraints.xy(2, 6));

            panel.add(divider, constraints.xyw(1, 4, 3));
            panel.add(fContentPanel, constraints.xy(2, 2));
            // Every optional part and the busy affordance are shown before measuring, so
            // fTruePrefSize covers the largest layout. Three of them are hidden again afterwards,
            // and updateDynamicForms sets the real visibility later.
            setSourceSelectorVisible(true);
            setGenerateCodeOnlyVisible(true);
            setJitPanelVisible(true);
            setHardwarePanelVisible(true);
            setDebugPanelVisible(true);
            setBusy(true); // measure with everything visible
            fContentPanel.revalidate(); // needed so the preferred size is up to date
            panel.revalidate(); // and this too
            fTruePrefSize = panel.getPreferredSize();
            setSourceSelectorVisible(false);
            setGenerateCodeOnlyVisible(false);
            setHardwarePanelVisible(false);
            setBusy(false);
            fIntroWrapper.add(panel, constraints.xy(2, 2));

            // Assign a name to the intro view panel.
            fIntroWrapper.setName("wfa.generateCode.intro");
        }

        void dispose() {
            fArtifactSelector.dispose();
            fSourceSelector.dispose();
            fBinder.dispose();
            fHardwareWidgetBinder.dispose();
        }

        /**
         * Toggles the listed controls, name field and selectors together. The device panel also
         * stays busy while the hardware model is uninitialized. The build button is enabled only
         * when not busy and fBuildAction is enabled.
         */
        void setBusy(boolean busy) {
            boolean enable = !busy;
            for (Component component : fComponentsToToggle) {
                component.setEnabled(enable);
            }
            fNameWidget.setEnabled(enable);
            fArtifactSelector.setEnabled(enable);
            fSourceSelector.setEnabled(enable);
            fDevicePanel.setBusy(!enable || !getApp().getModel().getHardwareModel().isInitialized());
            fBuildButton.setEnabled(enable && fBuildAction.isEnabled());
            fBusyAffordance.getComponent().setVisible(busy);
            if (busy) {
                fBusyAffordance.start();
            } else {
                fBusyAffordance.stop();
            }
            getComponent().revalidate();
            getComponent().repaint();
        }

        /**
         * Rows 1 and 2 of the content layout hold the source selector and its gap. Showing sets
         * them to preferred size and 6 dlu and adds the widgets, while hiding sets both rows to
         * zero and removes the widgets.
         */
        void setSourceSelectorVisible(boolean visible) {
            if (visible) {
                fContentLayout.setRowSpec(1, new RowSpec(Sizes.PREFERRED));
                fContentLayout.setRowSpec(2, new RowSpec(Sizes.dluY(6)));
                CellConstraints constraints = new CellConstraints();
                fContentPanel.add(fSourceSelectorLabel, constraints.xy(1, 1));
                fContentPanel.add(fSourceSelector.getComponent(), constraints.xy(3, 1));
            } else {
                RowSpec hideRow = new RowSpec(Sizes.ZERO);
                fContentLayout.setRowSpec(1, hideRow);
                fContentLayout.setRowSpec(2, hideRow);
                fContentPanel.remove(fSourceSelector.getComponent());
                fContentPanel.remove(fSourceSelectorLabel);
            }
            fContentPanel.revalidate();
            fContentPanel.repaint();
        }

        void setDebugPanelVisible(boolean value) {
            fDebugSectionLabel.setVisible(value);
            fErrorCheckComponent.setVisible(value);
        }

        void setHardwarePanelVisible(boolean value) {
            fHardwareWrapper.setVisible(value);
        }

        /**
         * Swaps in the MEX or GRT name widget, then recomputes the padding row above it. The
         * padding row needs the visibility just set.
         */
        void setProperInputField(boolean isMex, boolean show) {
            fNameWidget.update(isMex);
            fNameWidget.getComponent().setVisible(show);
            fOutputFieldLabel.setVisible(show);
            fNamePaddingUpdater.run();
        }

        void setGenerateCodeOnlyVisible(boolean value) {
            fCodeOnlyWidget.setVisible(value);
        }

        void setJitPanelVisible(boolean value) {
            fJitPanel.setVisible(value);
        }

        void setTargetLangVisible(boolean value) {
            fTargetLangLabel.setVisible(value);
            fTargetLangComponent.setVisible(value);
        }

        @NotNull
        private JComponent buildContentPanel() {
            assert fOutputFieldLabel != null &&
                   fCodeOnlyWidget != null &&
                   fDevicePanel != null &&
                   fToolchainComponent != null &&
                   fToolchainLabel != null;
            // Rows 1 and 2 start at zero for the source selector. Row 3 holds the artifact, 5 the
            // name, 7 the language, 9 code-only and JIT, 11 debug and 13 hardware, and the even
            // rows are gaps.
            FormLayout layout = new FormLayout("d, 4dlu, d:grow",
                    "0px, 0px, p, 6dlu, p, 4dlu, p, 1dlu, p, 2dlu, p, 6dlu, p");
            JComponent contentPanel = new MJPanel(layout);
            CellConstraints constraints = new CellConstraints();

            contentPanel.add(createArtifactSelectorLabel(), constraints.xy(1, 3));
            contentPanel.add(fArtifactSelector.getComponent(), constraints.xy(3, 3));

            contentPanel.add(fOutputFieldLabel, constraints.xy(1, 5));
            contentPanel.add(fNameWidget.getComponent(), constraints.xy(3, 5));

            contentPanel.add(fTargetLangLabel, constraints.xy(1, 7));
            contentPanel.add(fTargetLangComponent, constraints.xy(3, 7));

            JComponent codeOnlyPanel = new MJPanel(new FormLayout("left:d", "p, p, p"));
            codeOnlyPanel.add(fCodeOnlyWidget, constraints.xy(1, 2));
            codeOnlyPanel.add(fJitPanel, constraints.xy(1, 3));
            contentPanel.add(codeOnlyPanel, constraints.xy(3, 9));

            contentPanel.add(fDebugSectionLabel, constraints.xy(1, 11));
            contentPanel.add(fErrorCheckComponent, constraints.xy(3, 11));

            // Row 4 is the gap above the name row. For example, it is 6 dlu when the name widget
            // is visible and 0 px otherwise, so a hidden name leaves no double gap.
            fNamePaddingUpdater = new Runnable() {
                @Override
                public void run() {
                    layout.setRowSpec(4,
                        RowSpec.decode(fNameWidget.getComponent().isVisible() ? "6dlu" : "0px"));
                }
            };
            fNamePaddingUpdater.run();

            // The device panel spans both columns in row 1, and the toolchain label and combo
            // share row 3.
            fHardwareWrapper.setLayout(new FormLayout("d, 4dlu, d:grow", "p, 4dlu, p"));
            fHardwareWrapper.add(fDevicePanel.getComponent(), constraints.xyw(1, 1, 3));
            fHardwareWrapper.add(fToolchainLabel, constraints.xy(1, 3));
            fHardwareWrapper.add(fToolchainComponent, constraints.xy(3, 3));

            contentPanel.add(fHardwareWrapper, constraints.xyw(1, 13, 3));
            return contentPanel;
        }

        private DevicePanel createDevicePanel() {
            return fHardwareWidgetBinder.createDevicePanel(
                fHardwareWidgetBinder.defaultDevicePanelConfig()
                .setAppendColonsToLabels(false)
                .setColPadding("4dlu")
                .setRowPadding("2dlu"), false);
        }

        @NotNull
        private JComponent buildButtonPanel() {
            // Keeps the button row at least 380 pixels wide.
            JComponent buttonPanel = new MJPanel(new FormLayout(
                "left:p, d:grow, right:p, 3dlu, p", "p")) {
                @Override
                public Dimension getPreferredSize() {
                    Dimension prefSize = super.getPreferredSize();
                    prefSize.width = Math.max(380, prefSize.width);
                    return prefSize;
                }
            };
            CellConstraints constraints = new CellConstraints();
            buttonPanel.add(fMoreSettingsButton, constraints.xy(1, 1));
            buttonPanel.add(fBuildButton, constraints.xy(3, 1));
            buttonPanel.add(fBusyAffordance.getComponent(), constraints.xy(5, 1));
            return buttonPanel;
        }

        @NotNull
        Component getComponent() {
            return fIntroWrapper;
        }

        @NotNull
        Component getMoreSettingsButton() {
            return fMoreSettingsButton;
        }
    }

    /**
     * Both output-name widgets are created and bound up front. update swaps which one sits in the
     * shared panel, so switching artifacts never rebuilds a widget.
     */
    private class SwappedNameField {
        private final JComponent fComponent;
        private final Component fMexNameWidget;
        private final Component fGrtNameWidget;

        SwappedNameField(@NotNull ParamWidgetBinder binder) {
            Target t = getApp().getModel().getConfiguration().getTarget();
            fMexNameWidget = binder.createAndRegister(t.getParam("param.mex.outputfile"));
            fGrtNameWidget = binder.createAndRegister(t.getParam("param.grt.outputfile"));
            GuiDefaults.styleForCoder(fMexNameWidget);
            GuiDefaults.styleForCoder(fGrtNameWidget);

            fComponent = new MJPanel();
            fComponent.setLayout(new BorderLayout());
            fComponent.setOpaque(false);
        }

        /**
         * Enables or disables the children of both widgets, including the hidden one, so a later
         * swap shows the matching state.
         */
        void setEnabled(boolean value) {
            assert fMexNameWidget instanceof Container &&
                   fGrtNameWidget instanceof Container;
            for (Component it : ((Container) fMexNameWidget).getComponents()) {
                it.setEnabled(value);
            }
            for (Component it : ((Container) fGrtNameWidget).getComponents()) {
                it.setEnabled(value);
            }
        }

        /**
         * The panel is not revalidated here, and the caller's revalidation of the intro shows the
         * swap.
         */
        void update(boolean isMex) {
            fComponent.removeAll();
            fComponent.add(isMex ? fMexNameWidget : fGrtNameWidget);
        }

        @NotNull
        Component getComponent() {
            return fComponent;
        }
    }

    /**
     * Toolbar toggle for building. Its shortcut starts a NORMAL build, and its popup state maps to
     * the intro sheet.
     */
    private class GenerateAction extends PopupBarToggleAction {
        GenerateAction() {
            super(CoderResources.getString("wfa.generate"),
                GuiDefaults.createBuildIcon(25, 24, false), null, null);
            setComponentName("wfa.generate.split.button");
            setTip(CoderResources.getString("wfa.generateCode.tooltip"));
        }

        /**
         * Clears the open notifications, including the outdated one, and turns off file monitoring
         * reloads for the build. doBuildFinished turns them back on.
         */
        @Override
        protected void shortcutActionPerformed(ActionEvent event) {
            hideClosableNotification();
            if (fSettingsOutdatedCloser != null) {
                fSettingsOutdatedCloser.close();
                fSettingsOutdatedCloser = null;
            }
            fIde.getIde().setFileMonitoringReloadsEnabled(false);
            startBuild(CoderBuildManager.BuildType.NORMAL);
        }

        /**
         * A visible popup means the intro sheet is shown, so full view is its inverse.
         */
        @Override
        protected void setPopupVisible(boolean visible) {
            setShowFullView(!visible);
        }
    }
}
