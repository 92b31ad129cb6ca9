/*
 * Builds and runs the user's test command for a code-generation workflow step. It shows progress,
 * results and errors around an embedded IDE facade. A run starts when the user runs the intro
 * prompt, the toolbar shortcut or the bound test option panel. Unsaved buffers are saved, then
 * fModel.buildAndTest is called. The model reports back through VcmViewImpl, which drives the
 * phase indicators, the status labels, the notifications and the stored prompt continuation. The
 * fields fPromptContinuation, fTestPhase, fTestFailed and fTestStatus are shared across these
 * callbacks. doActivate must run before any path that uses fNideFacade, because initIDE creates it
 * there.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButtonGroup;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.logui.LogMessage;
import com.mathworks.project.impl.logui.LogMessageType;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.CoderAppModel;
import com.mathworks.toolbox.coder.app.DefaultTestHarnessAdapter;
import com.mathworks.toolbox.coder.app.FacetAttribute;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.app.MatlabJavaNotifier;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.TabbedOutputContext;
import com.mathworks.toolbox.coder.app.TestHarness;
import com.mathworks.toolbox.coder.app.TestHarnessAdapter;
import com.mathworks.toolbox.coder.app.ide.EditorFileViewProvider;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupFrame;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.nide.impl.CoderNideFacade;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.nwfa.ToolbarComponent;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.wfa.AbstractCoderStepView;
import com.mathworks.toolbox.coder.wfa.core.ActionButton;
import com.mathworks.toolbox.coder.wfa.core.CommandHistoryModel;
import com.mathworks.toolbox.coder.wfa.core.CustomCommandWindow;
import com.mathworks.toolbox.coder.wfa.core.DescriptionLabel;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointNideViewContext;
import com.mathworks.toolbox.coder.wfa.toolbar.AbstractSettingsAction;
import com.mathworks.toolbox.coder.wfa.toolbar.PopupBarToggleAction;
import com.mathworks.toolbox.coder.wfa.toolbar.SaveAction;
import com.mathworks.toolbox.coder.wfa.verification.TestOptionPanel;
import com.mathworks.toolbox.coder.wfa.verification.TestOutputArea;
import com.mathworks.toolbox.coder.wfa.verification.TestOutputPanel;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the UI for the Verify Compatibility tab of Coder.
 */
public class VerifyCompatibilityView extends AbstractCoderStepView {

    /**
     * Key of the output-pane tab that holds the test output panel. The constructor's
     * TestOutputPanel callback adds and removes this tab.
     */
    private final static String TEST_RESULTS_KEY = "test-results";
    /**
     * Key of the output-pane tab that showInferenceTable adds the first time the IDE asks for an
     * update.
     */
    private final static String INFERENCE_TAB_KEY = "verify-inference";

    /**
     * Runs inference, build and test. It is created with a VcmViewImpl, so every progress report
     * comes back through that binding.
     */
    private final VerifyCompatibilityModel fModel;
    /**
     * Main command entry, shown on the intro sheet. BoundTestOptionPanel keeps its own command
     * window's text equal to this prompt's text in both directions.
     */
    private final CustomCommandWindow fIntroPrompt;
    private final IntroPanel fIntroPanel;
    private final PhaseDisplayPanel fPhasePanel;
    private final TestOutputPanel fOutputArea;
    private final TestHarnessAdapter fHarnessAdapter;
    private final AbstractSettingsAction fSettingsAction;
    /**
     * Hyperlink that clears the compiled MEX from memory. updateClearMexButton makes it visible
     * only while the MEX file exists on disk.
     */
    private final HyperlinkTextLabel fClearButton;

    /**
     * Test panel whose command window mirrors fIntroPrompt. While fTestPhase is set, its run
     * action executes the harness instead of starting a new build.
     */
    private BoundTestOptionPanel fTestOptionPanel;
    /**
     * Assigned only through VcmViewImpl.setNideAppModel. initIDE and showInferenceTable read it,
     * so the model must supply it before the first activation.
     */
    private NideAppModel fNideAppModel;
    /**
     * Stays null until the first doActivate calls initIDE. doDeactivate, dispose and
     * resetInfoState check for null because they can run before any activation.
     */
    private CoderNideFacade fNideFacade;
    private SaveAction fSaveAction;
    private VerifyCompatibilityAction fVerifyAction;
    private SettingsPanel fSettingsPanel;
    private ToolbarComponent fSettingsButton;
    /**
     * Continuation handed over when the prompt or the test panel starts a run. processCompleting
     * runs it once and clears it, when the TEST phase completes or any failure is reported, so the
     * prompt stays busy across intermediate phases.
     */
    private Runnable fPromptContinuation;
    private InferenceTable fInferenceTable;
    /**
     * When non-null, replaces the harness adapter's default MEX function name. processCompleting
     * resets it at the end of every run.
     */
    private String fMexFunctionNameOverride;
    /**
     * Last state applied by initToState. doActivate reopens the intro sheet unless this is PASSED.
     */
    private ViewState fViewState;
    /**
     * Status of the single command in the test process. It is assigned on the event thread when
     * the command executes, and it is finished and nulled by runTest's secondary continuation.
     */
    private CommandStatus fTestStatus;
    /**
     * Records whether the test-results tab is present, so the output-panel callback adds or
     * removes it only on a mode change.
     */
    private boolean fAddedTestResultsTab;
    /**
     * Set by the harness adapter's testFailed and reset at the start of runTest. The test
     * continuation reports !fTestFailed as the pass result.
     */
    private boolean fTestFailed;
    /**
     * True from runTest until the run ends. It routes BoundTestOptionPanel.runAction to the
     * harness and makes processCompleting store the check-for-issues log.
     */
    private boolean fTestPhase;
    /**
     * Guards against adding a second history listener on later activations.
     */
    private boolean fHistoryListenerAdded;
    /**
     * True means the intro sheet is closed. It starts true so that the first
     * setShowFullView(false) in doActivate counts as a transition and opens the sheet.
     */
    private boolean fFullView = true;

    /**
     * Construction order matters here. fModel comes first, because updateClearMexButton calls
     * fModel.getMexFile. fIntroPrompt precedes IntroPanel, which lays it out. fHarnessAdapter
     * precedes BoundTestOptionPanel, whose super constructor receives it.
     */
    public VerifyCompatibilityView(CoderApp app, StepModel step, Step stepInfo) {
        super(app, step, stepInfo);
        fModel = new VerifyCompatibilityModel(app, new VcmViewImpl());
        fIntroPrompt = createCommandWindow();
        fClearButton = createClearMexButton();
        updateClearMexButton();
        fPhasePanel = new PhaseDisplayPanel();
        fIntroPanel = new IntroPanel(fIntroPrompt);
        fVerifyAction = new VerifyCompatibilityAction();
        MJPanel wrapper = new MJPanel(new GridBagLayout()); //GridBagLayout used as centering panel.
        wrapper.add(fIntroPanel.getIntroComponent());
        fHarnessAdapter = new DefaultTestHarnessAdapter(fIntroPrompt){
            @Override
            protected CustomCommandWindow getCommandWindow() {
                // The verify toggle is selected while the intro sheet is showing. In that case the
                // intro prompt supplies the command; otherwise the test panel's command window
                // does.
                return isInIntroMode() ? fIntroPrompt : fTestOptionPanel.getCommandWindow();
            }

            @Override
            public void setOutputLogText(String log) {
                fOutputArea.getGeneratedOutput().setText(log);
            }

            @Override
            public void testFailed(String message) {
                // The flag is recorded even while the model restores saved state, but output and
                // notification are suppressed then, so a restore does not re-announce an old
                // failure.
                fTestFailed = true;
                if (!fModel.isRestoring()) {
                    if (message != null) {
                        fOutputArea.getGeneratedOutput().write(new LogMessage("\n", LogMessageType.OUTPUT));
                        fOutputArea.getGeneratedOutput().write(new LogMessage(message, LogMessageType.ERROR));
                    }
                    // Fixed-point workflows get their own failure text; every other artifact uses
                    // the generic test-failed message.
                    showClosableNotification(CoderResources.getString(getApp().getModel().getGenericArtifact() == GenericArtifact.FIXED_POINT ?
                                    "wfa.verifyCompatibility.failedMessageFpc" : "wfa.verifyCompatibility.testFailedMessage"),
                            BuildErrorSeverity.ERROR, false, null);
                }
            }

            @Override
            public String getMexFunctionName(CoderAppModel model) {
                // A non-null override wins, for example while a specific MEX name is being tested;
                // otherwise the default lookup from the app model applies.
                return fMexFunctionNameOverride != null ? fMexFunctionNameOverride : super.getMexFunctionName(model);
            }
        };
        // The callback below is built before fOutputArea is assigned, so it reaches the panel
        // through this holder, which is filled right after construction.
        final Holder<TestOutputPanel> areaHolder = new Holder<>();
        fOutputArea = new TestOutputPanel(getApp(), new Runnable() {
            @Override
            public void run() {
                // Adds the test-results tab only once on entering coder mode and removes it on
                // leaving coder mode. The flag keeps repeated callbacks from adding the same key
                // twice.
                if (fModel.isCoderMode() && !fAddedTestResultsTab) {
                    fAddedTestResultsTab = true;
                    fNideFacade.getClient().getOutputPane().getTabbedPane().
                            addTab(TEST_RESULTS_KEY, CoderResources.getString("wfa.tab.testResults"), areaHolder.get().getComponent());
                } else if (!fModel.isCoderMode() && fAddedTestResultsTab) {
                    fAddedTestResultsTab = false;
                    fNideFacade.getClient().getOutputPane().getTabbedPane().removeTab(TEST_RESULTS_KEY);
                }

                // The tab is brought forward only when there are no errors, so an errors tab
                // activated elsewhere stays in front after a failing build.
                if (fModel.isCoderMode() && fModel.getUnifiedModel().getErrors().isEmpty()) {
                    fNideFacade.getClient().getOutputPane().activateTab(TEST_RESULTS_KEY);
                }
            }
        });
        areaHolder.set(fOutputArea);
        fTestOptionPanel = new BoundTestOptionPanel(getApp(), fOutputArea);

        // Toolbar settings action; it opens the settings sheet anchored to the settings button.
        fSettingsAction = new AbstractSettingsAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showCoderSettings();
            }
        };
    }

    /**
     * Creates the intro prompt. Its run override does not call the continuation itself; it stores
     * it in fPromptContinuation so processCompleting can release the prompt when the whole run
     * ends. It builds from getText() rather than the commandText argument.
     */
    private CustomCommandWindow createCommandWindow() {
        // Create the prompt field.
        CustomCommandWindow prompt = new CustomCommandWindow(getApp().getAdvisor(), getStep(),
                                                             getApp().getModel().getTestSnippets(), false, true) {
            @Override
            protected void run(String commandText, final Runnable continuation) {
                // Do a full save so that all unsaved buffers are used by the build.
                fPromptContinuation = continuation;
                fNideFacade.saveAll();
                fModel.buildAndTest(getText());
            }
        };
        // Lets the prompt accept live-script (mlx) input as well.
        prompt.setAllowMlx(true);
        return prompt;
    }

    @NotNull
    private HyperlinkTextLabel createClearMexButton() {
        HyperlinkTextLabel hyperlinkLabel = new HyperlinkTextLabel("", new HyperlinkTextLabel.HyperlinkHandler() {
            @Override
            public void processHyperlink(String hyperlink) {
                // Clears the compiled artifact from MATLAB memory by calling clear with its name.
                // It then announces this with a closable notice and refreshes the link, which
                // stays hidden if the file no longer exists.
                String mex = getApp().getModel().getCompiledArtifactName();
                new Matlab().fevalNoOutput("clear", new Object[]{mex});
                showClosableNotification(MessageFormat.format(CoderResources.getString("wfa.verifyCompatibility.clearNotification"), mex),
                        BuildErrorSeverity.INFO,
                        true,
                        null);
                updateClearMexButton();
            }
        });
        hyperlinkLabel.getComponent().setName("wfa.verifyCompatibility.clearLink");
        // The output-file parameter can change on any thread. The refresh is marshalled to the
        // event thread because updateClearMexButton asserts it runs there.
        getApp().getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("param.mex.outputfile")) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            updateClearMexButton();
                        }
                    });
                }
            }
        });
        return hyperlinkLabel;
    }

    private void updateClearMexButton() {
        // This listener is registered inside createClearMexButton, so it can fire before the
        // constructor assigns fClearButton; the null check covers that window.
        if (fClearButton == null) {
            return;
        }

        MJUtilities.assertEventDispatchThread();

        // Example: after a successful build the MEX file exists, so the link shows the artifact
        // name. After clearing, or when no MEX path is known, the link is hidden.
        File mexFile = fModel.getMexFile();
        if (mexFile != null && mexFile.exists()) {
            fClearButton.setText(MessageFormat.format(CoderResources.getString("wfa.verifyCompatibility.clearHyperlink"),
                    getApp().getModel().getCompiledArtifactName()));
            fClearButton.getComponent().setVisible(true);
        } else {
            fClearButton.getComponent().setVisible(false);
        }
    }

    /**
     * Runs on every activation but builds the facade only once. The facade wraps a
     * fixed-point-style view context whose converter swaps a specialized function for the function
     * currently selected in the input-files sidebar.
     */
    private void initIDE(ToolbarBuilder builder) {
        if (fNideFacade != null) return;

        fNideFacade = new CoderNideFacade(fNideAppModel, new FixedPointNideViewContext(fNideAppModel, getApp(),
                new EditorFileViewProvider(), new Converter<Function, Function>() {
            @Override
            public Function convert(Function function) {
                // Only specialized functions are replaced, and only when the sidebar has a
                // selection; otherwise the function passes through unchanged.
                if (function.isSpecialized()) {
                    Function selectedFunction = fNideFacade.getClient().getSidebar().getSelectedFunction(fNideFacade.getInputFilesSidebarKey());
                    if (selectedFunction != null) {
                        return selectedFunction;
                    }
                }
                return function;
            }
        }){
            @Override
            protected CodePopupFrame.CodePopupContentView createPopupContentView() {
                UnifiedModel uModel = fModel.getUnifiedModel();
                // Without a unified model there is nothing to show, so no popup content view is
                // created.
                return uModel != null ? new InferenceCodePopupContentView(uModel) : null;
            }

            @Override
            protected void update() {
                // Table creation is requested through the same event-thread helper before this
                // refresh, so the refresh finds fInferenceTable already built.
                showInferenceTable();
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        fInferenceTable.update();
                    }
                });
            }
        }, getApp(), true, false){
            @Override
            protected File getDefaultFileToShow(boolean wasActive) {
                // Opens the workflow's entry-point file by default.
                return getApp().getModel().getEntryPoint();
            }

            @Override
            @NotNull
            protected String getOutputPaneTabName() {
                return CoderResources.getString("wfa.tab.targetBuildLog");
            }
        };

        // Keeps the facade from changing the step's enabledness.
        fNideFacade.setManageStepEnabledness(false);

        // The output pane's tabbed pane is initialized before any tab is added, including the
        // test-results and variables tabs added later.
        fNideFacade.getClient().getOutputPane().initializeTabbedPane();
        fNideFacade.getClient().getOutputPane().setAutoShowWarnings(true);
        registerNappable(fNideFacade.getClient().getOutputPane());

        GuiDefaults.configureOutputTaskColors(fNideFacade.getClient().getOutputPane());

        fSaveAction = new SaveAction(fNideFacade);

        // Init the toolbar
        builder.clearExisting();
        // The returned button is kept so showOrHideSettingsButton can toggle it. It is called
        // right away because that method does nothing while the button is null.
        fSettingsButton = builder.addHeaderButton(true, fSettingsAction);
        showOrHideSettingsButton();
        // Installs fVerifyAction as a managed toggle whose popup state drives setShowFullView.
        PopupBarToggleAction.createManagedToggle(builder, fVerifyAction);
        builder.addHeaderButton(false, fSaveAction);

        // The settings panel's callback closes every open sheet.
        fSettingsPanel = new SettingsPanel(getApp(), new Runnable() {
            @Override
            public void run() {
                closeOpenSheets();
            }
        });
    }

    private void showOrHideSettingsButton() {
        // Example: a GPU artifact shows the settings button, while FIXED_POINT and HDL hide it. It
        // is re-evaluated on each generic-artifact change.
        if (fSettingsButton != null) {
            // Hide settings button for FPC and HDL.
            fSettingsButton.setVisible(getApp().getModel().getGenericArtifact() != GenericArtifact.FIXED_POINT &&
                    getApp().getModel().getGenericArtifact() != GenericArtifact.HDL);
        }
    }

    @Override
    protected String getHelpKey() {
        return "help_button_check_issues";
    }

    /**
     * Order matters. initIDE must create the facade before it is activated. The model activates
     * next, and the default file opens only on the first activation. The content pane is rebuilt
     * every time to host the facade client.
     */
    @Override
    protected void doActivate(ToolbarBuilder builder, boolean nullFileMap) {
        initIDE(builder);
        fNideFacade.activate();
        fModel.activate(isInitialActivation());
        if (isInitialActivation()) {
            fNideFacade.showDefaultFile();
        }

        final CommandHistoryModel historyModel = getApp().getModel().getTestSnippets();
        // An empty prompt is prefilled from the last history command. If the history is also
        // empty, a one-time listener fills the prompt on each history change while history is
        // non-empty.
        if (fIntroPrompt.getText().isEmpty()) {
            if (!historyModel.isEmpty()) {
                fIntroPrompt.setText(historyModel.getLastCommand());
            } else if (!fHistoryListenerAdded) {
                fHistoryListenerAdded = true;
                historyModel.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        if (!historyModel.isEmpty()) {
                            fIntroPrompt.setText(historyModel.getLastCommand());
                        }
                    }
                });
            }
        }

        updateClearMexButton();

        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fNideFacade.getClient().getComponent());
        getContentPane().revalidate();
        getContentPane().repaint();

        // Focus is requested on a later event so that it follows the content-pane rebuild above.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fIntroPrompt.getComponent().requestFocusInWindow();
            }
        });

        // Any state other than PASSED, including null on first use, reopens the intro sheet.
        // Example: after a FAILED run, switching away and back shows the prompt sheet again.
        if (fViewState == null || fViewState != ViewState.PASSED) {
            setShowFullView(false);
        }
    }

    @Override
    protected void doDeactivate() {
        // The facade may still be null here if this view was never activated.
        fModel.deactivate();
        if (fNideFacade != null) {
            fNideFacade.deactivate();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        fModel.dispose();
        fIntroPrompt.dispose();
        fOutputArea.dispose();
        // The settings panel and the facade exist only after initIDE, so both are null-checked.
        if (fSettingsPanel != null) {
            fSettingsPanel.dispose();
        }

        if (fNideFacade != null) {
            fNideFacade.dispose();
        }
    }

    @Override
    public boolean shouldStretch() {
        return true;
    }

    @Override
    public void receiveMatlabNotification(MatlabJavaNotifier.NotificationEvent eventCode,
                                          final @Nullable Object eventData) {
        // Only reacts while the step is active. The start of the build phase tells the model that
        // the inference phase succeeded.
        MJUtilities.assertEventDispatchThread();
        if (isActive()) {
            if (eventCode == MatlabJavaNotifier.NotificationEvent.CODEGEN_BUILD_PHASE_STARTING) {
                fModel.notifyOfInferenceSuccess();
            }
        }
    }

    private boolean isInIntroMode() {
        // The toggle's selection tracks the intro sheet: setShowFullView selects it when the sheet
        // opens, and the sheet's close runnable deselects it.
        return fVerifyAction.isSelected();
    }

    /**
     * Acts only on a change of flag. Changing to true closes the intro sheet. Changing to false
     * displays it, with runnables that refocus the prompt on a later event and deselect the
     * toggle. The toggle is then selected and the prompt focused at once.
     */
    private void setShowFullView(boolean flag) {
        final boolean oldFlag = fFullView;
        fFullView = flag;
        if (fFullView && !oldFlag) {
            closeSheet(fIntroPanel.getIntroComponent());
        } else if (!fFullView && oldFlag) {
            displaySheet(fIntroPanel.getIntroComponent(), 0, false, true, new Runnable() {
                @Override
                public void run() {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fIntroPrompt.focus(true);
                        }
                    });
                }
            }, new Runnable() {
                        @Override
                        public void run() {
                            fVerifyAction.setSelected(false);
                        }
                    }
            );
            fVerifyAction.setSelected(true);
            fIntroPrompt.focus(true);
        }
    }

    private void showCoderSettings() {
        // Intro mode is captured before the settings sheet is shown. When the settings sheet's
        // runnable fires, the intro sheet is reopened only if it had been open.
        final boolean wasIntroMode = isInIntroMode();
        displaySheet(fSettingsPanel.getComponent(), fSettingsButton.getComponent(), false, true, new Runnable() {
            @Override
            public void run() {
                if (wasIntroMode) {
                    setShowFullView(false);
                }
            }
        });
    }

    private void showInferenceTable() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // The table is created once. Its variables tab is added and the table is installed
                // as the client's selector.
                if (fInferenceTable == null) {
                    OutputPane outputPane = fNideFacade.getClient().getOutputPane();
                    fInferenceTable = new InferenceTable(new DefaultInferenceTableContext(getApp(), fNideAppModel));
                    outputPane.getTabbedPane().addTab(INFERENCE_TAB_KEY, CoderResources.getString("wfa.tab.variables"),
                                                      fInferenceTable.getComponent());
                    fNideFacade.getClient().installSelector(fInferenceTable);
                }
            }
        });
    }

    /**
     * Introduction panel, contains a description of the step and an entrance for the
     * build and test.
     */
    private class IntroPanel {
        /**
         * Outer centering panel returned by getIntroComponent and shown as a sheet.
         */
        private final JComponent fComponent;
        /**
         * Form whose preferred size is frozen in the constructor, with the status label shown, so
         * later label swaps do not resize the sheet.
         */
        private final Widgets.ForcedSizePanel fContent;
        private final DescriptionLabel fDescriptionLabel;
        private final ColoredLabel fSuccessLabel;
        private final ColoredLabel fErrorLabel;
        private final Component fVerifyButton;
        private final Component fGpuModeWidget;
        private final JComponent fButtonPanel;
        private final AbstractButton fCodeCoverageCheckbox;

        /**
         * These texts are read once. The link texts are appended to status messages, and clicking
         * those links opens the full view.
         */
        private final String fSuccessMessage;
        private final String fWarningMessage;
        private final String fViewCodeCoverageLinkText;
        private final String fViewErrorsLinkText;

        /**
         * Wires the description, the prompt, the buttons, the status labels and the phase panel
         * into one form. It also registers listeners that refresh the description, the settings
         * button, the GPU widget and the coverage checkbox when the artifact or the entry-point
         * files change.
         */
        IntroPanel(CustomCommandWindow prompt) {
            fSuccessMessage = CoderResources.getString("wfa.verifyCompatibility.successMessage");
            fWarningMessage = CoderResources.getString("wfa.verifyCompatibility.warningMessage");
            fViewCodeCoverageLinkText = CoderResources.getString("wfa.verifyCompatibility.viewCodeCoverageLinkText");
            fSuccessLabel = new ColoredLabel(GuiDefaults.getCheckmarkIcon(), GuiDefaults.SUCCESS_NOTIFICATION_BACKGROUND, fSuccessMessage);
            fSuccessLabel.getComponent().setName("wfa.verifyCompatibility.viewCodeCoverage.link");
            fErrorLabel = new ColoredLabel(GuiDefaults.getErrorIcon(), GuiDefaults.ERROR_COLORING.getBackColor(), "");
            fViewErrorsLinkText = CoderResources.getString("wfa.verifyCompatibility.viewErrorsLinkText");
            fErrorLabel.getComponent().setName("wfa.verifyCompatibility.viewErrors.link");
            fGpuModeWidget = createGpuModePanel();

            fDescriptionLabel = new DescriptionLabel("", "wfa.verifyCompatibility.label", new HyperlinkTextLabel.HyperlinkHandler() {
                @Override
                public void processHyperlink(String id) {
                    getApp().showLearnMore("learn_more_check_issues");
                }
            });
            updateDescription();
            getApp().getModel().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // A generic-artifact change can alter the description text, the
                    // settings-button visibility, the GPU widget and whether coverage is allowed.
                    if (evt.getPropertyName().equals("generic-artifact")) {
                        updateDescription();
                        showOrHideSettingsButton();
                        showOrHideGpuMode();
                        updateCodeCoverageCheckbox();
                    }
                }
            });
            getApp().getModel().getEntryPointFileSet().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Any property whose name ends in files changes the entry-point count, and the
                    // count decides between single and multi-file wording.
                    if (evt.getPropertyName().endsWith("files")) {
                        updateDescription();
                    }
                }
            });

            // Build the form.
            fContent = new Widgets.ForcedSizePanel(new FormLayout("340dlu", "d, 8dlu, p, 4dlu, p, 0px, p, 14dlu:grow, p, 4dlu, p"));
            // Form rows: description in 1, prompt in 3, button panel in 5, and status label in 7,
            // whose gap row 6 stays zero until a label shows. Row 8 grows, then the divider in 9
            // and the phase panel in 11.
            CellConstraints cc = new CellConstraints();
            fContent.add(fDescriptionLabel.getComponent(), cc.xy(1, 1));
            fContent.add(prompt.getComponent(), cc.xy(1, 3));
            fContent.add(new Widgets.Divider(fContent), cc.xy(1, 9));
            fContent.add(fPhasePanel.getComponent(), cc.xy(1, 11));

            // Button-panel columns: coverage checkbox at column 1, clear link at 3 and verify
            // button at 5 on row 1. The GPU mode widget spans all five columns on row 3.
            fButtonPanel = new MJPanel(new FormLayout("left:d, 6dlu:grow, right:d, 4dlu, right:d", "p, 3dlu, d"));
            fContent.add(fButtonPanel, cc.xy(1, 5));
            fButtonPanel.add(fVerifyButton = new ActionButton(new MJAbstractAction(CoderResources.getString("wfa.verifyCompatibility.introAction")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Running the prompt goes through its run override, which saves all buffers
                    // and starts buildAndTest.
                    fIntroPrompt.run();
                }
            }), cc.xy(5, 1));
            fCodeCoverageCheckbox = new MJCheckBox(new MJAbstractAction(CoderResources.getString("wfa.verifyCompatibility.collectCodeCoverage")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Coverage is stored in the model. The param.EnableCRICodeCoverage listener
                    // below keeps the checkbox in step with changes made elsewhere.
                    fModel.setCodeCoverageEnabled(isSelected());
                }
            });
            final Configuration cfg = getApp().getModel().getConfiguration();
            getApp().getModel().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getPropertyName().equals("param.EnableCRICodeCoverage")) {
                        fCodeCoverageCheckbox.setSelected(fModel.isCodeCoverageEnabled());
                    } else if (evt.getPropertyName().equals("generic-artifact") || evt.getPropertyName().equals("var.checkIssuesGpu")) {
                        // The checkbox is disabled only when GPU check mode is on and the artifact
                        // is GPU. Example: GPU artifact with var.checkIssuesGpu true disables it.
                        // Turning GPU check mode on also forces coverage off in the model.
                        fCodeCoverageCheckbox.setEnabled(!cfg.getParamAsBoolean("var.checkIssuesGpu") ||
                                getApp().getModel().getGenericArtifact() != GenericArtifact.GPU);
                        if (cfg.getParamAsBoolean("var.checkIssuesGpu")) {
                            fModel.setCodeCoverageEnabled(false);
                        }
                    }
                }
            });
            fCodeCoverageCheckbox.setSelected(fModel.isCodeCoverageEnabled());
            fCodeCoverageCheckbox.setName("wfa.verifyCompatibility.coverage.checkBox");
            updateCodeCoverageCheckbox();
            fButtonPanel.add(fClearButton.getComponent(), cc.xy(3, 1));
            fButtonPanel.add(fCodeCoverageCheckbox, cc.xy(1, 1));
            fButtonPanel.add(fGpuModeWidget, cc.xyw(1, 3, 5));
            fVerifyButton.setName("wfa.verifyCompatibility.button");

            prompt.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // The verify button tracks whether the prompt holds text; an empty prompt
                    // disables it.
                    fVerifyButton.setEnabled(!prompt.getText().isEmpty());
                }
            });

            // Size the content with the status label shown, then hide it again.
            setSuccessLabelVisible(true);
            fSuccessLabel.getComponent().revalidate();

            // The size is measured while the success label occupies row 7. Freezing it and using
            // it as the minimum of the outer middle row keeps the sheet's height steady when a
            // label appears. Example: a 300-pixel preferred height gives a row of max(p;300px).
            Dimension prefSize = fContent.getPreferredSize();
            fContent.setForcedPrefSize(prefSize);
            setSuccessLabelVisible(false);

            fComponent = new MJPanel(new FormLayout(
                    "10dlu:grow, center:p, 10dlu:grow",
                    "14dlu:grow, fill:max(p;" + prefSize.height + "), 14dlu"));
            fComponent.add(fContent, cc.xy(2, 2));
            showOrHideGpuMode();
        }

        /**
         * Disables every control that could start or alter a run while one is in progress;
         * processCompleting re-enables them at the end of a run.
         */
        void setBusy(boolean flag) {
            fVerifyButton.setEnabled(!flag);
            fVerifyAction.setEnabled(!flag);
            fSettingsAction.setEnabled(!flag);
            fClearButton.setEnabled(!flag);
        }

        void setSuccessLabelVisible(boolean flag) {
            if (flag) {
                String message;
                Color bgColor;
                Icon icon;
                // Coder mode with errors still counts as completed, but shows the warning colours,
                // icon and message instead of the success look.
                if (fModel.isCoderMode() && !fModel.getUnifiedModel().getErrors().isEmpty()) {
                    bgColor = GuiDefaults.WARNING_COLORING.getBackColor();
                    icon = BuildErrorSeverity.WARNING.getIcon();
                    message = fWarningMessage;
                } else {
                    bgColor = GuiDefaults.SUCCESS_NOTIFICATION_BACKGROUND;
                    icon = GuiDefaults.getCheckmarkIcon();
                    message = fSuccessMessage;
                }
                // With coverage enabled, the coverage link text is appended; clicking it opens the
                // full view.
                if (fModel.isCodeCoverageEnabled()) {
                    message += " " + fViewCodeCoverageLinkText;
                }
                fSuccessLabel.setBackground(bgColor);
                fSuccessLabel.setText(message);
                fSuccessLabel.setIcon(icon);
                // Success and error labels share row 7. Showing success when it was not already
                // shown first removes the error label; hiding it does not recurse back.
                if (fSuccessLabel.getComponent().getParent() == null) {
                    setErrorLabelVisible(false, null);
                }
            }

            swapLabelAndAdjust(fSuccessLabel.getComponent(), flag);
        }

        void setErrorLabelVisible(boolean flag, @Nullable String message) {
            // A null message keeps the previous error text, so hiding the label does not wipe it.
            if (message != null) {
                fErrorLabel.setText(message + " " + fViewErrorsLinkText);
            }

            if (flag && fErrorLabel.getComponent().getParent() == null) {
                setSuccessLabelVisible(false);
            }
            swapLabelAndAdjust(fErrorLabel.getComponent(), flag);
        }

        /**
         * Adds or removes the label in the shared status cell and sets gap row 6 to 12 dlu when
         * visible or zero otherwise, then re-lays out the form.
         */
        private void swapLabelAndAdjust(Component labelToAdd, boolean visible) {
            if (visible) {
                fContent.add(labelToAdd, new CellConstraints(1, 7));
            } else {
                fContent.remove(labelToAdd);
            }

            ((FormLayout)fContent.getLayout()).setRowSpec(6, new RowSpec(visible ? Sizes.dluY(12) : Sizes.ZERO));

            fContent.revalidate();
            fContent.repaint();
        }

        private void updateDescription() {
            // Example: a multi-entry-point workflow with two files uses the multi wording. One
            // entry point uses the single format with its function name. No entry point gives an
            // empty description. The artifact then picks the GPU, fixed-point or default template.
            assert (getApp().getModel().getGenericArtifact() != null) : "Must be in a valid workflow";
            String description = null;
            String messageKey;
            String inputFileString = null;
            // Multi-file wording needs both the facet that allows multiple entry points and more
            // than one entry-point file.
            boolean multiFile = getApp().getModel().getFacetedAttributeValue(FacetAttribute.SUPPORTS_MULTIPLE_ENTRYPOINTS).equals(true)
                    && getApp().getModel().getEntryPointFiles().size() > 1;
            if (multiFile) {
                inputFileString = CoderResources.getString("wfa.verifyCompatibility.label.multi");
            } else if (getApp().getModel().getEntryPoint() != null) {
                inputFileString = MessageFormat.format(CoderResources.getString("wfa.verifyCompatibility.label.singleFormat"),
                        FunctionUtils.getFunctionName(getApp().getModel().getEntryPoint()));
            }
            if (inputFileString != null) {
                switch (getApp().getModel().getGenericArtifact()) {
                    case GPU:
                        messageKey = "wfa.verifyCompatibility.label.gpu";
                        break;
                    case FIXED_POINT:
                        messageKey = "wfa.verifyCompatibility.label.fpc";
                        break;
                    default:
                        messageKey = "wfa.verifyCompatibility.label.format";
                }
                description = GuiDefaults.insertLearnMoreTokens(MessageFormat.format(CoderResources.getString(messageKey), inputFileString));
            } else {
                description = "";
            }

            fDescriptionLabel.setText(description);
            fDescriptionLabel.getComponent().revalidate();
            fDescriptionLabel.getComponent().repaint();
        }

        /**
         * Builds the CPU/GPU radio pair for check-issues mode. The var.checkIssuesGpu
         * configuration parameter decides the selection, and each button writes it back only when
         * selected, so the deselection event of the other button writes nothing.
         */
        @NotNull
        private Component createGpuModePanel() {
            JComponent panel = new MJPanel(new FormLayout("d, 4dlu, d, 2dlu, d", "p"));
            CellConstraints cc = new CellConstraints();
            MJLabel label = new MJLabel(CoderResources.getString("wfa.gpu.checkIssuesMode.label"));
            panel.add(label, cc.xy(1, 1));
            ButtonGroup group = new MJButtonGroup();
            final AbstractButton cpuMode = new MJRadioButton(CoderResources.getString("wfa.gpu.checkIssuesMode.cpu"));
            cpuMode.setToolTipText(CoderResources.getString("wfa.gpu.checkIssuesMode.cpuTooltip"));
            cpuMode.setName("wfa.gpu.checkIssuesMode.cpu");
            group.add(cpuMode);
            final AbstractButton gpuMode = new MJRadioButton(CoderResources.getString("wfa.gpu.checkIssuesMode.gpu"));
            group.add(gpuMode);
            gpuMode.setToolTipText(CoderResources.getString("wfa.gpu.checkIssuesMode.gpuTooltip"));
            gpuMode.setName("wfa.gpu.checkIssuesMode.gpu");
            final Configuration configuration = getApp().getModel().getConfiguration();
            final Runnable updateFromConfig = new Runnable() {
                @Override
                public void run() {
                    // The GPU choice is enabled only when the configuration reports a GPU; the
                    // selection itself still follows the stored parameter.
                    gpuMode.setEnabled(Utilities.hasGpu(configuration));
                    if (configuration.getParamAsBoolean("var.checkIssuesGpu")) {
                        gpuMode.setSelected(true);
                    } else {
                        cpuMode.setSelected(true);
                    }
                }
            };
            gpuMode.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (gpuMode.isSelected()) {
                        configuration.setParamAsBoolean("var.checkIssuesGpu", true);
                    }
                }
            });
            cpuMode.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (cpuMode.isSelected()) {
                        configuration.setParamAsBoolean("var.checkIssuesGpu", false);
                    }
                }
            });
            getApp().getModel().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Either a mode change or a change in GPU availability re-syncs the buttons,
                    // on the event thread.
                    if (evt.getPropertyName().equals("var.checkIssuesGpu") || evt.getPropertyName().equals("var.hasGpu")) {
                        MJUtilities.runOnEventDispatchThread(updateFromConfig);
                    }
                }
            });
            updateFromConfig.run();
            panel.add(cpuMode, cc.xy(3, 1));
            panel.add(gpuMode, cc.xy(5, 1));
            return panel;
        }

        private void showOrHideGpuMode() {
            // The CPU/GPU choice is visible only for the GPU artifact.
            fGpuModeWidget.setVisible(getApp().getModel().getGenericArtifact() == GenericArtifact.GPU);
        }

        private void updateCodeCoverageCheckbox() {
            // Coverage is disabled for the GPU artifact regardless of check mode; the
            // configuration listener in the constructor applies the narrower GPU-mode rule.
            fCodeCoverageCheckbox.setEnabled(getApp().getModel().getGenericArtifact() != GenericArtifact.GPU);
        }

        public JComponent getIntroComponent() { return fComponent; }
    }

    private class ColoredLabel {
        private final JComponent fWrapper;
        private final DescriptionLabel fTextLabel;
        private final JLabel fIconLabel;

        /**
         * Status banner with an icon on the left and hyperlink text in the centre. Any hyperlink
         * in the text opens the full view, closing the intro sheet.
         */
        ColoredLabel(Icon icon, Color backgroundColor, String text) {
            fWrapper = new MJPanel(new BorderLayout());
            setBackground(backgroundColor);
            fIconLabel = new MJLabel();
            fIconLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 18));
            fWrapper.add(fIconLabel, BorderLayout.WEST);
            setIcon(icon);

            fTextLabel = new DescriptionLabel("", "wfa.verifyCompatibility.status.label",
                    new HyperlinkTextLabel.HyperlinkHandler() {
                        @Override
                        public void processHyperlink(String hyperlink) {
                            setShowFullView(true);
                        }
                    });
            fTextLabel.getComponent().setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            fWrapper.add(fTextLabel.getComponent());
            setText(text);
        }

        void setIcon(Icon icon) {
            fIconLabel.setIcon(icon);
        }

        void setBackground(Color color) {
            fWrapper.setBackground(color);
            // The border uses a darker shade of the same colour, so each background has a matching
            // outline.
            fWrapper.setBorder(BorderFactory.createLineBorder(color.darker()));
        }

        void setText(String text) {
            // The same text is also stored as a client property that is read for the hint popup.
            fTextLabel.getComponent().putClientProperty("coder.hintpopupframe.text", text);
            fTextLabel.setText(text);
        }

        Component getComponent() {
            return fWrapper;
        }
    }

    /**
     * Toolbar split-button toggle. Its shortcut runs the intro prompt when the prompt has text,
     * and showing its popup means showing the intro sheet.
     */
    private class VerifyCompatibilityAction extends PopupBarToggleAction {
        public VerifyCompatibilityAction() {
            super(CoderResources.getString("wfa.verifyCompatibility.mainAction.title"), null, null, null);
            setComponentName("wfa.verifyCompatibility.split.button");
            setTip(CoderResources.getString("wfa.verifyCompatibility.tooltip"));
        }

        @Override
        protected void shortcutActionPerformed(ActionEvent e) {
            fIntroPrompt.run();
        }

        @Override
        protected boolean isShortcutReady() {
            return !fIntroPrompt.getText().isEmpty();
        }

        @Override
        protected void setPopupVisible(boolean visible) {
            // Popup visible maps to full view off, which opens the intro sheet; popup hidden
            // closes it.
            setShowFullView(!visible);
        }
    }

    /**
     * Callbacks the model uses to drive this view through a run, from the first phase to
     * completion or failure.
     */
    private class VcmViewImpl implements VerifyCompatibilityModel.VerifyCompatibilityViewBinding {

        @Override
        public void init(boolean parametersValid) {
            // With a null phase, PASSED shows the success label and INACTIVE clears both labels;
            // neither sets an error message.
            initToState(null, parametersValid ? ViewState.PASSED : ViewState.INACTIVE, false);
        }

        @Override
        public TabbedOutputContext getTabbedOutputContext() {
            return fNideFacade.getClient().getOutputPane();
        }

        @Override
        public void setNideAppModel(NideAppModel appModel) {
            fNideAppModel = appModel;
        }

        @Override
        public TestHarnessAdapter getTestHarnessAdapter() {
            return fHarnessAdapter;
        }

        /**
         * Prepares the test panel, then starts a one-command deployment process. The command's
         * execute stores its status and runs the panel on the event thread. When the panel
         * finishes, the secondary continuation completes the status, clears it and reports the
         * pass result to the model.
         */
        @Override
        public void runTest(TestHarness testHarness, String mexFunctionName, final ParameterRunnable<Boolean> continuation) {
            fTestFailed = false;
            fTestPhase = true;
            fTestOptionPanel.setSecondaryContinuation(new Runnable() {
                @Override
                public void run() {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            fTestStatus.finished();
                            fTestStatus = null;
                            continuation.run(!fTestFailed);
                        }
                    });
                }
            });
            fTestOptionPanel.setTestHarness(testHarness);
            // The MEX function name goes into the panel's command window, which the harness run
            // reads.
            fTestOptionPanel.getCommandWindow().setText(mexFunctionName);
            fNideFacade.getClient().getOutputPane().runWithoutLog(
                    DeploymentEngine.createProcess(getApp().getModel().getConfiguration(),
                            new Command[]{
                                    new Command() {
                                        @Override
                                        public void execute(CommandStatus context) {
                                            MJUtilities.runOnEventDispatchThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fTestStatus = context;
                                                    fTestOptionPanel.runAction();
                                                }
                                            });
                                        }

                                        @Override
                                        public void cancel() {
                                            // Cancelling interrupts MATLAB and marks the stored
                                            // status as cancelled.
                                            new Matlab().interrupt();
                                            fTestStatus.canceled();
                                        }

                                        @Override
                                        public String toString() {
                                            // Supplies the status text the process shows for this
                                            // command.
                                            return CoderResources.getString("wfa.verifyCompatibility.testingStatus");
                                        }
                                    }
                            }));
        }

        @Override
        public void processBeginning(@NotNull VerifyCompatibilityModel.StepPhase phase) {
            // An INFERENCE start begins a new run, so all phase indicators are reset before this
            // phase is marked active.
            if (phase == VerifyCompatibilityModel.StepPhase.INFERENCE) {
                fPhasePanel.reset();
            }

            fIntroPanel.setSuccessLabelVisible(false);
            fIntroPanel.setErrorLabelVisible(false, null);
            fIntroPanel.setBusy(true);
            hideClosableNotification();

            // The advisor stays forced-disabled until processCompleting re-enables it.
            getApp().getAdvisor().setForcedDisabled(true);

            fPhasePanel.setPhaseState(phase, PhaseState.ACTIVE);
        }

        @Override
        public void processCompleting(@Nullable VerifyCompatibilityModel.StepPhase phase, @Nullable VerifyCompatibilityModel.FailureCode failureCode) {
            // The stored continuation is released only when the whole run ends, either by
            // finishing TEST or by any failure; an intermediate phase that succeeds keeps it
            // pending.
            if (fPromptContinuation != null && (phase == VerifyCompatibilityModel.StepPhase.TEST || failureCode != null)) {
                Runnable continuation = fPromptContinuation;
                fPromptContinuation = null;
                continuation.run();
            }

            // A SILENT failure skips the state change, notifications and log capture; the phase
            // panel and reset logic below still run.
            if (failureCode != VerifyCompatibilityModel.FailureCode.SILENT) {
                initToState(phase, failureCode == null ? ViewState.PASSED : ViewState.FAILED, true);
                //Individual test failures should be reported via the harness adapter.
                if (failureCode != null && failureCode != VerifyCompatibilityModel.FailureCode.FAILED_TEST) {
                    String message;
                    if (getApp().getModel().getGenericArtifact() == GenericArtifact.FIXED_POINT) {
                        message = CoderResources.getString("wfa.verifyCompatibility.failedMessageFpc");
                    } else {
                        assert phase != null;
                        // The phase builds its message from the current error count in the unified
                        // model.
                        message = phase.getFailureMessage(fModel.getUnifiedModel().getErrors().size());
                    }
                    showClosableNotification(message, BuildErrorSeverity.ERROR, false, null);
                }

                // The generated test output is kept as the check-for-issues log only for runs that
                // reached the test phase outside fixed-point mode.
                if (fTestPhase && !fModel.isUsingFixedPoint()) {
                    getApp().getBulkGuiState().setCheckForIssuesLog(fOutputArea.getGeneratedOutput().getText());
                }
            }

            //Update phase panel
            if (phase != null) {
                // Phases follow enum order. Example: on completing phase P, every phase before P
                // shows DONE and every phase after it shows IDLE; P shows DONE, or ERROR when a
                // failure code is given.
                for (VerifyCompatibilityModel.StepPhase p : VerifyCompatibilityModel.StepPhase.values()) {
                    int comparison = p.compareTo(phase);
                    PhaseState newState;
                    if (comparison < 0) { //An early phase
                        newState = PhaseState.DONE;
                    } else if (comparison > 0) { //A later phase
                        newState = PhaseState.IDLE;
                    } else { //Current phase
                        newState = failureCode == null ? PhaseState.DONE : PhaseState.ERROR;
                    }
                    fPhasePanel.setPhaseState(p, newState);
                }
            } else {
                fPhasePanel.reset();
            }

            // End of a run: the MEX override, the secondary continuation and the test flag are
            // cleared, and the intro controls are re-enabled.
            if (phase == VerifyCompatibilityModel.StepPhase.TEST || failureCode != null) {
                // Reset the test state and re-enable the intro panel.
                fMexFunctionNameOverride = null;
                fTestOptionPanel.setSecondaryContinuation(null);
                fTestPhase = false;
                fIntroPanel.setBusy(false);
            }

            getApp().getAdvisor().setForcedDisabled(false);

            updateClearMexButton();
        }

        @Override
        public void setPhaseSupported(@NotNull VerifyCompatibilityModel.StepPhase phase, boolean supported) {
            // Hides or shows a phase's indicator; its layout column remains in place.
            fPhasePanel.setPhaseVisible(phase, supported);
        }

        @Override
        public void resetInfoState() {
            if (fNideFacade != null) {
                fNideFacade.resetCodeInfoState();
            }
        }

        /**
         * Success shows the success label. A non-success state with a phase shows the error label
         * with that phase's message, and other states clear both labels. Only success on the TEST
         * phase draws attention to the navigation button, and existing errors bring the errors tab
         * forward.
         */
        private void initToState(@Nullable VerifyCompatibilityModel.StepPhase phase, ViewState viewState, boolean firedFromModel) {
            if (viewState.isSuccess()) {
                fIntroPanel.setSuccessLabelVisible(true);
            } else if (phase != null) {
                fIntroPanel.setErrorLabelVisible(true,
                        phase != null ? phase.getFailureMessage(fModel.getUnifiedModel().getErrors().size()) : null);
            } else {
                fIntroPanel.setSuccessLabelVisible(false);
                fIntroPanel.setErrorLabelVisible(false, null);
            }
            fViewState = viewState;
            if (viewState.isSuccess() && phase == VerifyCompatibilityModel.StepPhase.TEST) {
                getApp().getAdvisor().getHeaderFooterWidget().drawAttentionToNavButton(true);
            } else if (viewState == ViewState.FAILED) {
            }

            if (phase == null) {
                fPhasePanel.reset();
            }

            if (!fModel.getUnifiedModel().getErrors().isEmpty()) {
                fNideFacade.getClient().getOutputPane().activateTab("output-task-errors");
            }
        }
    }

    /**
     * Test panel placed in the output pane. Its command window and fIntroPrompt copy each other's
     * text, and the equality checks stop the two listeners from echoing changes back and forth.
     */
    private class BoundTestOptionPanel extends TestOptionPanel {
        BoundTestOptionPanel(CoderApp app, TestOutputArea area) {
            // fHarnessAdapter is already assigned here, because the outer constructor creates the
            // adapter before this panel.
            super(app, VerifyCompatibilityView.this.getStep(), area, fHarnessAdapter, false);
            //Bind testOptionPanel's prompt and main prompt together
            getCommandWindow().setText(fIntroPrompt.getText());
            fIntroPrompt.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (!fIntroPrompt.getText().equals(getCommandWindow().getText())) {
                        getCommandWindow().setText(fIntroPrompt.getText());
                    }
                }
            });

            getCommandWindow().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (!fIntroPrompt.getText().equals(getCommandWindow().getText())) {
                        fIntroPrompt.setText(getCommandWindow().getText());
                    }
                }
            });

            // The panel shows only its command window, filling the content pane.
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(getCommandWindow().getComponent());
        }

        @Override
        protected void runAction(final Runnable continuation) {
            // Buffers are saved before either path. During a test phase the harness runs directly;
            // otherwise this starts a full build-and-test, like the intro prompt.
            fNideFacade.saveAll();
            if (fTestPhase) {
                super.runAction(continuation);
            } else {
                fPromptContinuation = continuation;
                fModel.buildAndTest(getCommandWindow().getText());
            }
        }

        @Override
        protected TestOutputArea.Mode getMode() {
            return TestOutputArea.Mode.GENERATED_OUTPUT;
        }

        @Override
        protected boolean shouldStretch() {
            return true;
        }
    }

    /**
     * Row of phase indicators, one per StepPhase in enum order, with centred spacing.
     */
    private class PhaseDisplayPanel {
        private final JComponent fPanel;
        private final Map<VerifyCompatibilityModel.StepPhase, PhaseComponent> fPhaseComponents
                = new EnumMap<VerifyCompatibilityModel.StepPhase, PhaseComponent>(VerifyCompatibilityModel.StepPhase.class);

        /**
         * Columns: a grow(2) spacer, then a fill:d column per phase with grow(1) spacers between,
         * and a closing grow(2) spacer. After each put, the map size times two gives the component
         * column. Example with three phases: seven columns, with components at 2, 4 and 6.
         */
        PhaseDisplayPanel() {
            ColumnSpec spacing = ColumnSpec.decode("10dlu:grow(2)");
            ColumnSpec componentSpacing = ColumnSpec.decode("fill:d");
            ColumnSpec centerSpacing = ColumnSpec.decode("10dlu:grow(1)");
            FormLayout layout = new FormLayout(new ColumnSpec[]{spacing}, new RowSpec[]{new RowSpec(Sizes.PREFERRED)});
            CellConstraints cc = new CellConstraints();
            fPanel = new MJPanel(layout);
            Iterator<VerifyCompatibilityModel.StepPhase> phaseIterator = Arrays.asList(VerifyCompatibilityModel.StepPhase.values()).iterator();
            while (phaseIterator.hasNext()) {
                layout.appendColumn(componentSpacing);
                VerifyCompatibilityModel.StepPhase phase = phaseIterator.next();
                PhaseComponent phasePanel = new PhaseComponent(phase);
                fPhaseComponents.put(phase, phasePanel);
                fPanel.add(phasePanel.getComponent(), cc.xy(fPhaseComponents.size() * 2, 1));
                if (phaseIterator.hasNext()) {
                    layout.appendColumn(centerSpacing);
                }
            }
            layout.appendColumn(spacing);
            reset();
        }

        Component getComponent() {
            return fPanel;
        }

        void reset() {
            // EnumMap iterates in enum order, so phases are reset from first to last.
            for (VerifyCompatibilityModel.StepPhase phase : fPhaseComponents.keySet()) {
                setPhaseState(phase, PhaseState.IDLE);
            }
        }

        void setPhaseState(VerifyCompatibilityModel.StepPhase phase, PhaseState state) {
            // Every StepPhase constant is put in the constructor, so this lookup always finds a
            // component.
            fPhaseComponents.get(phase).setState(state);
        }

        void setPhaseVisible(@NotNull VerifyCompatibilityModel.StepPhase phase, boolean visible) {
            fPhaseComponents.get(phase).setVisible(visible);
        }
    }

    /**
     * Indicator for one phase: a status icon or busy spinner above the phase's progress text.
     */
    private static class PhaseComponent {
        /**
         * Gray version of the checkmark, used for IDLE. It relies on GuiDefaults.getCheckmarkIcon
         * returning an ImageIcon, because the cast below runs when the class is initialized.
         */
        private static final Icon DISABLED_CHECKMARK_ICON = createDisabledCheckmark();

        private final VerifyCompatibilityModel.StepPhase fPhase;
        private final JComponent fPhasePanel;
        private final JLabel fIconLabel;
        private final JLabel fTextLabel;
        private final BusyAffordance fBusyAffordance;

        PhaseComponent(VerifyCompatibilityModel.StepPhase phase) {
            fPhase = phase;
            fTextLabel = new MJLabel(phase.getProgressMessage());
            fIconLabel = new MJLabel();
            fBusyAffordance = GuiDefaults.getBusyAffordance();
            // The CHECK icon is set here only to measure the icon size; setState(IDLE) replaces it
            // straight away.
            fIconLabel.setIcon(CommonIcon.CHECK.getIcon());
            Dimension iconSize = fIconLabel.getPreferredSize();
            Dimension busySize = fBusyAffordance.getComponent().getPreferredSize();
            // The top row is fixed to the larger of the icon and spinner heights, so switching
            // between the checkmark and the busy spinner keeps the text from jumping.
            Dimension size = new Dimension(Math.max(iconSize.width, busySize.width), Math.max(iconSize.height, busySize.height));
            fPhasePanel = new MJPanel(new FormLayout("center:d", (size.height) + "px, 8dlu, p"));
            setState(PhaseState.IDLE);
        }

        /**
         * Rebuilds the panel for each state. The spinner is stopped first and restarted only for
         * ACTIVE, which also shows the spinner and bold text; other states show the icon label in
         * plain text.
         */
        void setState(@NotNull PhaseState state) {
            fPhasePanel.removeAll();
            fBusyAffordance.stop();
            switch (state) {
                case DONE:
                    fIconLabel.setIcon(GuiDefaults.getCheckmarkIcon());
                    break;
                case ERROR:
                    fIconLabel.setIcon(GuiDefaults.getErrorIcon());
                    break;
                case ACTIVE:
                    fBusyAffordance.start();
                    break;
                case IDLE:
                    fIconLabel.setIcon(DISABLED_CHECKMARK_ICON);
                    break;
            }
            fTextLabel.setFont(fTextLabel.getFont().deriveFont(state == PhaseState.ACTIVE ? Font.BOLD : Font.PLAIN));
            CellConstraints cc = new CellConstraints();
            fPhasePanel.add(state == PhaseState.ACTIVE ? fBusyAffordance.getComponent() : fIconLabel, cc.xy(1, 1));
            fPhasePanel.add(fTextLabel, cc.xy(1, 3));

        }

        Component getComponent() {
            return fPhasePanel;
        }

        void setVisible(boolean visible) {
            getComponent().setVisible(visible);
        }

        private static Icon createDisabledCheckmark() {
            return new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon)GuiDefaults.getCheckmarkIcon()).getImage()));
        }
    }

    private enum PhaseState {
        /**
         * IDLE shows a gray checkmark, ACTIVE a busy spinner, ERROR an error icon and DONE a
         * checkmark.
         */
        IDLE, ACTIVE, ERROR, DONE
    }

    private enum ViewState {
        /**
         * Only PASSED counts as success. initToState uses this to choose the label, and doActivate
         * reopens the intro sheet for any other state.
         */
        INACTIVE(false), FAILED(false), PASSED(true);

        private final boolean fSuccess;

        ViewState(boolean success) {
            fSuccess = success;
        }

        boolean isSuccess() {
            return fSuccess;
        }
    }
}
