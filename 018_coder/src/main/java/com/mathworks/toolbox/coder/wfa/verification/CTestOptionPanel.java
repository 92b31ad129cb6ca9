/*
 * Builds the verification step's panel, which runs a test command against either the original
 * MATLAB code or generated code (MEX, or SIL/PIL libraries) through a command window, a build and
 * a test harness. A run starts at the run button or the manual SIL/PIL link and goes into the
 * command window. The window's overridden run stores a completion callback, writes
 * param.CallGeneratedCodeFromTest from the chosen mode and calls the verification widget's
 * execute. The strategy's build method starts a build through BuildManagerAdapter, and
 * createTestingContext hands back a context that either runs the harness or, in manual SIL/PIL
 * mode, only logs instructions. The stored callback, the chosen mode and the manual flag are
 * shared across these steps, and runCleanup resets them after a run ends, fails or is cancelled,
 * so the command window's run must come before createTestingContext.
 */
package com.mathworks.toolbox.coder.wfa.verification;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButtonGroup;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.impl.logui.LogDisplay;
import com.mathworks.project.impl.logui.LogMessage;
import com.mathworks.project.impl.logui.LogMessageType;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.coder.app.Artifact;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.app.TestHarness;
import com.mathworks.toolbox.coder.app.TestHarnessAdapter;
import com.mathworks.toolbox.coder.hardware.CoderHardware;
import com.mathworks.toolbox.coder.hardware.HardwareType;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.InstrumentationUtils;
import com.mathworks.toolbox.coder.plugin.TestBenchConfig;
import com.mathworks.toolbox.coder.plugin.TestBenchResult;
import com.mathworks.toolbox.coder.plugin.TestBenchRunMode;
import com.mathworks.toolbox.coder.plugin.TestBenchUtils;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.plugin.VerificationWidget;
import com.mathworks.toolbox.coder.plugin.VerificationWidgetStrategy;
import com.mathworks.toolbox.coder.wfa.build.CoderBuildManager;
import com.mathworks.toolbox.coder.wfa.core.ActionButton;
import com.mathworks.toolbox.coder.wfa.core.CommandHistoryModel;
import com.mathworks.toolbox.coder.wfa.core.CustomCommandWindow;
import com.mathworks.toolbox.coder.wfa.core.DescriptionLabel;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CTestOptionPanel extends TestOptionPanel {
    /**
     * Passed to the CustomCommandWindow constructor in createCommandWindow as its mode flag; it is
     * false here.
     */
    private static final boolean OPTION_PANEL_MODE = false;

    /**
     * The single verification widget, created in the constructor; its strategy and prompt selector
     * read and write this outer panel's fields.
     */
    private final EmbeddedVerificationWidget fVerificationWidget;
    /**
     * Used by the strategy to enable, start and observe builds; its enabled callback feeds
     * fBuildEnabledCaster.
     */
    private final BuildManagerAdapter fBuilder;
    /**
     * Stop button in the button panel: it terminates SIL/PIL execution for SIL/PIL configurations
     * and otherwise interrupts the running test bench. Its enabled state comes from
     * updateButtonStates and doXilActionUpdated.
     */
    private final AbstractButton fCustomTerminateButton;
    private final IntegrationContext fIntegrationContext;
    /**
     * Kept in a field so the model cleanup task can remove this same listener from the
     * configuration.
     */
    private final PropertyChangeListener fConfigListener;

    /**
     * Created by the OptionPanelVerificationStrategy constructor, which runs while the widget is
     * built and so before the constructor installs the builder's enabled callback that uses it.
     */
    private MulticastChangeListener fBuildEnabledCaster;
    private JComponent fContent;
    private JCheckBox fRedirectCheckbox;
    private JComponent fCloseWrapper;
    /**
     * The command window's completion callback for the current run; the command window's run sets
     * it, and runCleanup runs it once and clears it.
     */
    private Runnable fPromptCleanupTask;
    /**
     * Which output the user chose to run against, set by doRun; getMode treats null as generated
     * output.
     */
    private TestOutputArea.Mode fMode;
    /**
     * True while a manual SIL/PIL run started from the link is in progress; doManualXil sets it
     * and runCleanup resets it. It changes canRun, the build console messages, runTest and
     * onNoTestCommandSpecified.
     */
    private boolean fManualXil;
    /**
     * Recorded by markLastBuild on the event dispatch thread.
     */
    private boolean fBuildSucceeded;

    /**
     * Callbacks into the surrounding step: XIL state from doXilActionUpdated, post-run cleanup
     * from runCleanup, action state and tooltip from assembleComponent, and navigation from the
     * subheading link.
     */
    public interface IntegrationContext {
        void onXilStateChanged(boolean started);
        void cleanupAfterRun();
        void updateActionState(boolean enabled, String tooltipText);
        void gotoOuputTypeWidget();
    }

    /**
     * Build control for the strategy: setEnabled comes from setBuildActionEnabled, triggerBuild
     * and the one-shot finish listeners come from build, and the enabled callback fans out through
     * fBuildEnabledCaster.
     */
    public interface BuildManagerAdapter {
        void setEnabled(boolean enabled);
        void triggerBuild(boolean forBuild);
        void addBuildFinishListener(CoderBuildManager.BuildFinishListener listener);
        void removeBuildFinishListener(CoderBuildManager.BuildFinishListener listener);
        void setEnabledCallback(ParameterRunnable<Boolean> callback);
    }

    /**
     * Test selector backed by the command window instead of a file: enabling, the component and
     * the change listeners all go to the command window, and the snippet is the command selected
     * there.
     */
    private class PromptSelector implements VerificationWidgetStrategy.TestSelector {
        public void setEnabled(boolean enabled) {
            getCommandWindow().setEnabled(enabled);
        }

        /**
         * Always false because the test comes from the typed command, which is also why
         * getTestBenchFile returns null.
         */
        public boolean isFileBasedSelector() {
            return false;
        }

        public File getTestBenchFile() {
            return null;
        }

        public String getTestSnippet() {
            return selectCommandToRun(false);
        }

        public void setSelectedFile(File file) {
            // Not implemented in the option panel
        }

        public Component getComponent() {
            return getCommandWindow().getComponent();
        }

        public void addChangeListener(ChangeListener listener) {
            getCommandWindow().addChangeListener(listener);
        }

        public void removeChangeListener(ChangeListener listener) {
            getCommandWindow().removeChangeListener(listener);
        }

        /**
         * Disposing the selector releases the widget's parameter binder through disposeWidget.
         */
        public void dispose() {
            fVerificationWidget.disposeWidget();
        }
    }

    /**
     * Connects this panel to VerificationWidget: builds go through fBuilder and tests run through
     * the outer test harness. A failed or cancelled rebuild triggers the same cleanup as a
     * finished test.
     */
    private class OptionPanelVerificationStrategy implements VerificationWidgetStrategy {
        private final TestSelector fPromptSelector = new PromptSelector();

        OptionPanelVerificationStrategy() {
            fBuildEnabledCaster = new MulticastChangeListener();
        }

        public void init(VerificationWidget widget) {
            // Nothing to do
        }

        public void onRebuildFinished() {
            // Nothing to do
        }

        public void onRebuildFail() {
            runCleanup();
        }

        public void onRebuildCancel() {
            runCleanup();
        }

        /**
         * Ends a run on the event dispatch thread. It runs the stored completion callback once and
         * clears it, so the next command-window run passes its assertion. It then tells the
         * integration context to clean up and leaves manual SIL/PIL mode. Called on rebuild
         * failure, on rebuild cancel and after each test run.
         */
        private void runCleanup() {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    if (fPromptCleanupTask != null) {
                        fPromptCleanupTask.run();
                        fPromptCleanupTask = null;
                    }

                    fIntegrationContext.cleanupAfterRun();
                    fManualXil = false;
                }
            });
        }

        public void onHeadingChange(String s) {
            // Nothing to do
        }

        public void addBuildActionListener(ChangeListener l) {
            fBuildEnabledCaster.addChangeListener(l);
        }

        public void removeBuildActionListener(ChangeListener l) {
            fBuildEnabledCaster.removeChangeListener(l);
        }

        public void setBuildActionEnabled(boolean b) {
            fBuilder.setEnabled(b);
        }

        public void cleanup() {
            // Nothing to do

        }

        /**
         * Starts a build and reports its outcome to buildContext. Direct MEX builds pass false to
         * triggerBuild and all other builds pass true. In manual SIL/PIL mode the start, finish
         * and failure are also echoed to the MATLAB console; failure goes through MATLAB's error
         * function with the formatted message.
         */
        public void build(final BuildContext buildContext) {
            buildContext.buildStarting();

            // Picks the PIL or SIL word that is substituted into the console messages' format
            // strings.
            final String xilToken = CoderResources.getString(Utilities.isPilBuild(getApp().getModel().getConfiguration())
                    ? "wfa.generateCode.verify.manual.pil"
                    : "wfa.generateCode.verify.manual.sil");

            if (fManualXil) {
                new Matlab().fevalConsoleOutput("fprintf", new Object[] {
                    MessageFormat.format(CoderResources.getString("wfa.generateCode.verify.manual.buildStarted"), xilToken)
                });
            }

            fBuilder.triggerBuild(!buildContext.isDirectMexBuild());
            // The listener removes itself on its first callback, so each call to build reacts only
            // to the first build finish it sees.
            fBuilder.addBuildFinishListener(new CoderBuildManager.BuildFinishListener() {
                public void buildFinished(CoderBuildManager.BuildType type, boolean successful) {
                    fBuilder.removeBuildFinishListener(this);
                    if (successful) {
                        buildContext.buildFinished();
                        if (fManualXil) {
                            new Matlab().fevalConsoleOutput("fprintf", new Object[] {
                                MessageFormat.format(CoderResources.getString("wfa.generateCode.verify.manual.buildFinished"), xilToken)
                            });
                        }
                    } else {
                        buildContext.buildFailed();
                        if (fManualXil) {
                            new Matlab().fevalConsoleOutput("error", new Object[] {
                                MessageFormat.format(CoderResources.getString("wfa.generateCode.verify.manual.buildFailed"), xilToken)
                            });
                        }
                    }
                }
            });
        }

        public TestSelector getTestSelector() {
            return fPromptSelector;
        }

        /**
         * Produces a testing context asynchronously. The assertion checks that the command
         * window's run has already stored fPromptCleanupTask. That same run wrote
         * param.CallGeneratedCodeFromTest from fMode, and the mode follows it: true gives
         * RUN_COMPILED, false gives RUN_ORIGINAL.
         */
        public void createTestingContext(final ParameterRunnable<TestingContext> asyncReceiver) {
            assert fPromptCleanupTask != null : "Should have gone through the command window run logic first";

            final TestBenchRunMode mode;
            if (getApp().getModel().getConfiguration().getParamAsBoolean("param.CallGeneratedCodeFromTest")) {
                mode = TestBenchRunMode.RUN_COMPILED;
            } else {
                mode = TestBenchRunMode.RUN_ORIGINAL;
            }

            // For example, a SIL build with generated output selected gives RUN_COMPILED and the
            // generated output log wrapped in MatlabXilLogDisplayWrapper.
            final LogDisplay log = getLogDisplay(mode, Utilities.isPilSilBuild(getApp().getModel().getConfiguration()));
            createTestBenchContext(mode, new ParameterRunnable<TestHarness.TestBenchContext>() {
                public void run(final TestHarness.TestBenchContext context) {

                    asyncReceiver.run(new TestingContext() {

                        public TestBenchConfig getTestBenchConfig() {
                            return context.getConfig();
                        }

                        // Shows the output tab matching the mode. It then either runs the harness,
                        // or in manual SIL/PIL mode requests cleanup at once, logs the manual
                        // instructions and reports an empty result without running the harness.
                        public void runTest(final ParameterRunnable<TestBenchResult> widgetResultHandler) {
                            getOutputArea().display(mode == TestBenchRunMode.RUN_COMPILED
                                    ? TestOutputArea.Mode.GENERATED_OUTPUT
                                    : TestOutputArea.Mode.ORIGINAL_OUTPUT);
                            if (!fManualXil) {
                                getTestHarness().run(context, log, new ParameterRunnable<TestBenchResult>() {
                                    public void run(TestBenchResult testBenchResult) {
                                        // Cleanup is requested before the widget's result handler
                                        // is called.
                                        runCleanup();
                                        widgetResultHandler.run(testBenchResult);
                                    }
                                });
                            } else {
                                runCleanup();
                                log.write(new LogMessage(CoderResources.getString("wfa.generateCode.verify.manual.message"), LogMessageType.OUTPUT));
                                widgetResultHandler.run(new TestBenchResult(""));
                            }
                        }

                        // Cancelling interrupts the test bench, the same call the stop button
                        // makes for builds that are not SIL/PIL.
                        public void cancelTest() {
                            TestBenchUtils.interruptTestBench();
                        }

                    });
                }
            });
        }

        public void onRunButtonConfigured(boolean isEnabled) {
            // Nothing to do
        }

        /**
         * Forwards the terminate-XIL availability to the stop button and the integration context.
         */
        public void onTerminateXilActionUpdated(boolean xilActionDefined) {
            doXilActionUpdated(xilActionDefined);
        }

        /**
         * Asks InstrumentationUtils to end SIL/PIL execution. A non-null message goes to the
         * XIL-wrapped log for the current mode (original output if getMode is ORIGINAL_OUTPUT,
         * otherwise generated) and is flushed. The continuation runs whether or not a message came
         * back.
         */
        public void terminateXil(final String errorMessage, final Runnable continuation) {
            InstrumentationUtils.terminateVerification(errorMessage,
                    new ParameterRunnable<String>() {
                        public void run(String message) {
                            if (message != null) {
                                final LogDisplay display = getLogDisplay(getMode() == TestOutputArea.Mode.ORIGINAL_OUTPUT
                                        ? TestBenchRunMode.RUN_ORIGINAL
                                        : TestBenchRunMode.RUN_COMPILED, true);
                                display.write(new LogMessage(message, LogMessageType.OUTPUT));
                                display.flush();
                            }

                            continuation.run();
                        }
                    });
        }
    }

    /**
     * Widget shown in the panel. Radio buttons pick original or generated code, the run button
     * starts a command-window run and the link starts manual SIL/PIL. assembleComponent lays out
     * the description, command window, SIL/PIL options and buttons according to the
     * AssemblyContext.
     */
    private class EmbeddedVerificationWidget extends VerificationWidget {
        private final AbstractButton fGeneratedRadio;
        private final AbstractButton fOriginalRadio;
        private final HyperlinkTextLabel fManualLink;
        private final JButton fRunButton;
        private final JButton fHelpButton;

        private ParamWidgetBinder fBinder;
        private Component fDebuggingCheckbox;
        private Component fProfilingCheckbox;

        private JLabel fPromptLabel;
        private DescriptionLabel fDescriptionLabel;

        /**
         * Holds the AssemblyContext passed to assembleComponent while the widgets were still null,
         * so the constructor can assemble once they exist.
         */
        private AssemblyContext fDelayedAssembly;

        /**
         * The help listener currently attached to fHelpButton, kept so that reassembly replaces it
         * instead of adding another.
         */
        private ActionListener fHelpActionListener;

        /**
         * Must run on the event dispatch thread; the idle observer keeps the button states in step
         * with the command window.
         */
        EmbeddedVerificationWidget(WritableConfiguration config) {
            super(config, new OptionPanelVerificationStrategy());

            MJUtilities.assertEventDispatchThread();

            getCommandWindow().addIdleStateObserver(new ParameterRunnable<Boolean>() {
                public void run(Boolean idle) {
                    updateButtonStates(idle);
                }
            });

            fOriginalRadio = new MJRadioButton(CoderResources.getString("wfa.generateCode.verify.using.original"));
            fOriginalRadio.setName("wfa.generateCode.radio.runOriginal");
            // Generated code is selected by default, matching getMode's default while fMode is
            // still null.
            fGeneratedRadio = new MJRadioButton(CoderResources.getString("wfa.generateCode.verify.using.generated"), true);
            fGeneratedRadio.setName("wfa.generateCode.radio.runGenerated");
            fRunButton = new ActionButton(""); // text will get set by updateRunButton()
            fRunButton.setName("wfa.generateCode.button.verify");

            fManualLink = new HyperlinkTextLabel(CoderResources.getString("wfa.generateCode.verify.manual.link"), new HyperlinkTextLabel.HyperlinkHandler() {
                public void processHyperlink(String s) {
                    doManualXil();
                }
            });
            fManualLink.getComponent().setName("wfa.generateCode.verify.manual");
            fHelpButton = new MJHelpButton();

            configureWidgets();
            // Replays the assembly deferred during the super constructor, then drops the stored
            // context.
            assembleComponent(fDelayedAssembly);
            fDelayedAssembly = null;
        }

        /**
         * Puts the two radio buttons in one group and refreshes the run button text whenever
         * either is clicked. The run button starts a run in the mode of the current selection.
         */
        private void configureWidgets() {
            assert fOriginalRadio != null && fGeneratedRadio != null && fRunButton != null;

            ButtonGroup group = new MJButtonGroup();
            group.add(fOriginalRadio);
            group.add(fGeneratedRadio);

            final ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateRunButton();
                }
            };
            fOriginalRadio.addActionListener(listener);
            fGeneratedRadio.addActionListener(listener);

            fRunButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doRun(fGeneratedRadio.isSelected() ? TestOutputArea.Mode.GENERATED_OUTPUT : TestOutputArea.Mode.ORIGINAL_OUTPUT);
                }
            });

            updateRunButton();
        }

        /**
         * The run button label follows the radios: the generated-code label when generated is
         * selected, otherwise the MATLAB label.
         */
        private void updateRunButton() {
            fRunButton.setText(CoderResources.getString(fGeneratedRadio.isSelected()
                    ? "wfa.generateCode.verify.button.generated" : "wfa.generateCode.verify.button.matlab"));
        }

        void disposeWidget() {
            getBinder().dispose();
        }

        /**
         * Created once through the binder for param.SILDebugging and reused by later assemblies.
         */
        private Component getSourceDebuggingCheckbox() {
            if (fDebuggingCheckbox == null) {
                fDebuggingCheckbox = getBinder().createAndRegister(getConfiguration().getTarget().getParam("param.SILDebugging"));
            }
            return fDebuggingCheckbox;
        }

        /**
         * Created once through the binder for param.CodeExecutionProfiling and reused by later
         * assemblies.
         */
        private Component getProfilingCheckbox() {
            if (fProfilingCheckbox == null) {
                fProfilingCheckbox = getBinder().createAndRegister(getConfiguration().getTarget().getParam("param.CodeExecutionProfiling"));
            }
            return fProfilingCheckbox;
        }

        /**
         * The run controls are enabled only when idle and shouldBeEnabled returns true. The manual
         * link needs idle and a SIL/PIL build. The stop button is enabled for any SIL/PIL build
         * and, for other builds, only while busy. Example: a MEX configuration running a test has
         * idle false, so its run controls are disabled and its stop button is enabled.
         */
        private void updateButtonStates(boolean idle) {
            boolean pilSilBuild = Utilities.isPilSilBuild(getApp().getModel().getConfiguration());
            boolean enabled = idle && shouldBeEnabled();
            fRunButton.setEnabled(enabled);
            fGeneratedRadio.setEnabled(enabled);
            fOriginalRadio.setEnabled(enabled);
            getCommandWindow().setEnabled(enabled);
            fManualLink.setEnabled(idle && pilSilBuild);
            fCustomTerminateButton.setEnabled(pilSilBuild || !idle);
        }

        @Override
        protected void assembleComponent(AssemblyContext env) {
            if (fHelpButton == null) {
                // Called before the widgets exist; the constructor assembles once they are created
                fDelayedAssembly = env;
                return;
            }
            assert !env.isInstrumented() : "Ignoring instrumented MEX affordances";

            final JComponent body = getPanel();

            // The body is cleared and rebuilt unless the configuration is SIL/PIL with an artifact
            // other than a static library, shared library or C code, in which case the existing
            // body is left as it is. The integration context's action state and tooltip are
            // updated in every case.
            if (!Utilities.isPilSilBuild(getConfiguration())
                    || getApp().getModel().getArtifact() == Artifact.STATIC_LIBRARY
                    || getApp().getModel().getArtifact() == Artifact.SHARED_LIBRARY
                    || getApp().getModel().getArtifact() == Artifact.C_CODE) {
                body.removeAll();
                assembleNormally(env, body);
                updateButtonStates(getCommandWindow().isIdle());
            }

            fIntegrationContext.updateActionState(shouldBeEnabled(), getTopLevelTooltip());
        }

        /**
         * Places the info panel in row 1, the command window in row 5, the SIL/PIL option
         * checkboxes in row 7 and the buttons in row 9, then centres the result. The gap before
         * row 7 is 2dlu with XIL and 0px otherwise.
         */
        private void assembleNormally(final AssemblyContext env, JComponent panel) {
            final String profilerRowSpacing = env.isUsingXil() ? "2dlu" : "0px";

            FormLayout layout = new FormLayout("d:grow", "d, 10dlu, d, 1dlu, p, " + profilerRowSpacing + ", p, 8dlu, p");
            JComponent wrapper = new MJPanel(layout);
            CellConstraints cc = new CellConstraints();

            wrapper.add(createInfoPanel(env), cc.xy(1, 1));
            wrapper.add(getCommandWindow().getComponent(), cc.xy(1, 5));

            if (env.isUsingXil()) {
                final FormLayout liner;
                final CellConstraints debugConstraint;

                // In English the debugging checkbox sits beside profiling on one row; other
                // languages stack the two checkboxes in two rows.
                if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                    liner = new FormLayout("d, 6dlu, d, 0px:grow", "p");
                    debugConstraint = new CellConstraints(3, 1);
                } else {
                    liner = new FormLayout("d, 0px:grow", "p, p");
                    debugConstraint = new CellConstraints(1, 2);
                }

                JComponent testerButtonsPanel = new MJPanel(liner);
                testerButtonsPanel.add(getProfilingCheckbox(), cc.xy(1, 1));

                // The source debugging checkbox is added only for SIL builds, not PIL builds.
                if (!Utilities.isPilBuild(getConfiguration())) {
                    testerButtonsPanel.add(getSourceDebuggingCheckbox(), debugConstraint);
                }

                wrapper.add(testerButtonsPanel, cc.xy(1, 7));

                // The appended 4dlu gap and preferred row become rows 10 and 11, so the manual
                // link lands in row 11, right-aligned.
                layout.appendRow(RowSpec.decode("4dlu"));
                layout.appendRow(new RowSpec(Sizes.PREFERRED));

                wrapper.add(fManualLink.getComponent(), cc.xy(1, 11, CellConstraints.RIGHT, CellConstraints.DEFAULT));
            }

            wrapper.add(buildButtonPanel(env, cc), cc.xy(1, 9));

            // Centres the wrapper in a 620px middle column between 20px side columns, with 35px
            // and 25px spacers above and below; all of these can grow.
            JComponent container = new MJPanel(new FormLayout("20px:grow, 620px:grow, 20px:grow", "35px:grow, p, 25px:grow"));
            container.add(wrapper, cc.xy(2, 2));
            panel.add(container);
        }

        private JComponent buildButtonPanel(final AssemblyContext env, CellConstraints cc) {
            // Each listener captures its own env. Without removing the old one, every click would
            // call showCsh once for each past assembly.
            if (fHelpActionListener != null) {
                fHelpButton.removeActionListener(fHelpActionListener);
            }
            fHelpButton.addActionListener(fHelpActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Help key: XIL uses the sil_ec key, isECoder together with regular MEX uses
                    // mex_ec, and anything else uses the generic verify help.
                    final String shortcut;
                    if (env.isUsingXil()) {
                        shortcut = "help_button_verify_sil_ec";
                    } else if (env.isECoder() && env.isRegularMex()) {
                        shortcut = "help_button_verify_mex_ec";
                    } else {
                        shortcut = "help_button_verify";
                    }
                    getApp().showCsh(shortcut);
                }
            });

            // Columns 1, 3, 5, 7, 9 and 11 hold the label, the original radio, the generated
            // radio, run, stop and help; the growing 4dlu column pushes the action buttons to the
            // right.
            final JComponent buttonPanel = new MJPanel(new FormLayout("d, 4dlu, d, 2dlu, d, 4dlu:grow, d, 3dlu, d, 3dlu, d", "p"));
            buttonPanel.add(createRowHeadingLabel("wfa.generateCode.verify.using.label"), cc.xy(1, 1));
            buttonPanel.add(fOriginalRadio, cc.xy(3, 1));
            buttonPanel.add(fGeneratedRadio, cc.xy(5, 1));
            buttonPanel.add(fRunButton, cc.xy(7, 1));
            buttonPanel.add(fCustomTerminateButton, cc.xy(9, 1));
            buttonPanel.add(fHelpButton, cc.xy(11, 1));
            return buttonPanel;
        }

        /**
         * The title spans all four columns in row 1, and row 3 holds the build type heading and
         * artifact widget. With XIL, two rows are appended as rows 4 and 5 for the hardware and
         * for the interface, which shows the XIL wrapper file's name before the dot.
         */
        private JComponent createInfoPanel(final AssemblyContext env) {
            FormLayout layout = new FormLayout("fill:d, 10dlu, d, 0px:grow", "p, 10dlu, top:p");
            JComponent description = new MJPanel(layout);
            CellConstraints cc = new CellConstraints();

            Pair<Component, Component> infoTitleAndType = createTitleAndOutputTypeWidgets(env);
            description.add(infoTitleAndType.getFirst(), cc.xyw(1, 1, 4));

            description.add(createRowHeadingLabel("wfa.generateCode.verify.label.buildType"), cc.xy(1, 3));
            description.add(infoTitleAndType.getSecond(), cc.xy(3, 3));

            if (env.isUsingXil()) {
                RowSpec spec = new RowSpec(Sizes.DEFAULT);
                layout.appendRow(spec);
                layout.appendRow(spec);

                description.add(createRowHeadingLabel("wfa.generateCode.verify.label.hardware"), cc.xy(1, 4));
                description.add(createHardwareLabel(), cc.xy(3, 4));

                description.add(createRowHeadingLabel("wfa.generateCode.verify.label.interface"), cc.xy(1, 5));
                description.add(new MJLabel(new FileLocation(env.getXilWrapperFile()).getNameBeforeDot()), cc.xy(3, 5));
            }
            return description;
        }

        /**
         * Returns the large heading and a panel holding the artifact's label and icon, plus, when
         * a key applies, an italic hint with a link to the output type widget. With a hint the
         * heading stays generic; without one it becomes the MEX, PIL or SIL heading. Example: with
         * no ecoder and an EXECUTABLE artifact the key is change.mex, so the hint shows. With a
         * MEX_FILE artifact no key is set, and a regular MEX context gets the MEX heading.
         */
        private Pair<Component, Component> createTitleAndOutputTypeWidgets(final AssemblyContext env) {
            JComponent outputPanel = new MJPanel(new FormLayout("d, 12dlu, d", "top:p"));
            final Artifact artifact = getApp().getModel().getArtifact();

            String subHeadingKey = null;

            // With ecoder available and used, source-only builds get a hint for C code or any
            // non-MEX artifact, and full builds only for executables. Available but unused,
            // source-only builds get hints for C code and libraries, and full builds for libraries
            // and executables. Without ecoder, libraries get the noecoder SIL/PIL hint and other
            // non-MEX artifacts the MEX hint.
            if (Utilities.hasEcoder(getApp().getModel().getConfiguration())) {

                if (Utilities.isUseECoder(getApp().getModel().getConfiguration())) {
                    if (env.isSourceCodeOnly()) {
                        if (artifact == Artifact.C_CODE) {
                            subHeadingKey = "wfa.generateCode.verify.change.ecoderOn.c";
                        } else if (artifact != Artifact.MEX_FILE) {
                            subHeadingKey = "wfa.generateCode.verify.change.ecoderOn.codeonly";
                        }
                    } else if (artifact == Artifact.EXECUTABLE) {
                        subHeadingKey = "wfa.generateCode.verify.change.ecoderOn.exe";
                    }
                } else {
                    if (env.isSourceCodeOnly()) {
                        if (artifact == Artifact.C_CODE) {
                            subHeadingKey = "wfa.generateCode.verify.change.ecoderOff.c";

                        } else if ((artifact == Artifact.STATIC_LIBRARY) || (artifact == Artifact.SHARED_LIBRARY)) {
                            subHeadingKey = "wfa.generateCode.verify.change.ecoderOff.codeonly";
                        }
                    } else {
                        if (artifact == Artifact.STATIC_LIBRARY || artifact == Artifact.SHARED_LIBRARY) {
                            subHeadingKey = "wfa.generateCode.verify.change.ecoderOff.lib";
                        } else if (artifact == Artifact.EXECUTABLE) {
                            subHeadingKey = "wfa.generateCode.verify.change.ecoderOff.exe";
                        }
                    }
                }
            } else {
                if ((artifact != Artifact.STATIC_LIBRARY) && (artifact != Artifact.SHARED_LIBRARY)) {
                    if (artifact != Artifact.MEX_FILE) {
                        subHeadingKey = "wfa.generateCode.verify.change.mex";
                    }
                } else {
                    subHeadingKey = "wfa.generateCode.verify.change.noecoder.silpil";
                }
            }

            String headingKey = "wfa.generateCode.verify.heading.generic";
            final CellConstraints cc = new CellConstraints();

            if (subHeadingKey != null) {
                HyperlinkTextLabel subheading = new HyperlinkTextLabel("<html><i>" +
                        CoderResources.getString(subHeadingKey) + "</i>  " +
                        CoderResources.getString("wfa.generateCode.verify.change.link") + "</html>", new HyperlinkTextLabel.HyperlinkHandler() {
                    public void processHyperlink(String s) {
                        fIntegrationContext.gotoOuputTypeWidget();
                    }
                });
                outputPanel.add(subheading.getComponent(), cc.xy(3, 1));
            } else {
                if (env.isRegularMex()) {
                    headingKey = "wfa.generateCode.verify.heading.mex";
                } else if (Utilities.isPilBuild(getApp().getModel().getConfiguration())) {
                    headingKey = "wfa.generateCode.verify.heading.pil";
                } else if (env.isUsingXil()) {
                    headingKey = "wfa.generateCode.verify.heading.sil";
                }
            }

            final MJLabel headingLabel = new MJLabel(CoderResources.getString(headingKey));
            // The heading font is 1.7 times the coder font size; for example, 12 becomes 20.4.
            headingLabel.setFont(headingLabel.getFont().deriveFont(GuiDefaults.getCoderFont().getSize() * 1.7f));

            outputPanel.add(new MJLabel(artifact.getLabel(), GuiUtils.pickIconByScaling(artifact.getSmallIcon(),
                    artifact.getIcon()), SwingConstants.TRAILING), cc.xy(1, 1));
            return new Pair<Component, Component>(headingLabel, outputPanel);
        }

        private JLabel createRowHeadingLabel(String key) {
            JLabel label = new MJLabel(CoderResources.getString(key));
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            return label;
        }

        /**
         * Created lazily once and shared by both checkboxes; disposeWidget disposes it.
         */
        private ParamWidgetBinder getBinder() {
            if (fBinder == null) {
                fBinder = new ParamWidgetBinder(getConfiguration().getProject(), false);
            }
            return fBinder;
        }

        /**
         * The label is created once but its text is recomputed on each call. More than one
         * entry-point file gives the multi-file instructions; otherwise the single-file text is
         * formatted with the entry point's name before the dot.
         */
        private Component getPromptLabel() {
            if (fPromptLabel == null) {
                fPromptLabel = new MJLabel();
                fPromptLabel.setFont(GuiDefaults.getCoderFont());
            }
            fPromptLabel.setText((getApp().getModel().getEntryPointFiles().size() > 1 ?
                    CoderResources.getString("wfa.generateCode.verify.instructions.multi")
                    : MessageFormat.format(CoderResources.getString("wfa.generateCode.verify.instructions.single"),
                    new FileLocation(getApp().getModel().getEntryPoint()).getNameBeforeDot())));
            return fPromptLabel;
        }

        /**
         * Records the mode before the command window runs, because its run override reads fMode to
         * write param.CallGeneratedCodeFromTest.
         */
        private void doRun(TestOutputArea.Mode mode) {
            fMode = mode;
            getCommandWindow().run();
        }

        /**
         * No test hardware gives an empty label. Hardware other than the MATLAB host shows vendor
         * and device type, and TARGET hardware also appends the hardware template name in
         * parentheses. MATLAB host hardware shows only the device type.
         */
        private Component createHardwareLabel() {
            CoderHardware hardwareToDisplay = getApp().getModel().getHardwareModel().getTestHardware();

            if (hardwareToDisplay == null) {
                return new MJLabel();
            }

            if (hardwareToDisplay.getHardwareType() != HardwareType.MATLAB_HOST) {
                StringBuilder builder = new StringBuilder(hardwareToDisplay.getDeviceVendor() + " " + hardwareToDisplay.getDeviceType());
                if (hardwareToDisplay.getHardwareType() == HardwareType.TARGET) {
                    builder.append(" (" + hardwareToDisplay.getTarget().getHardwareTemplate().getName() + ")");
                }
                return new MJLabel(builder.toString());
            }
            return new MJLabel(hardwareToDisplay.getDeviceType());
        }

        /**
         * Builds the description from a C or C++ token, a PIL/SIL token and an artifact token.
         * SIL/PIL accepts only static libraries, shared libraries or C code, and any other
         * artifact throws IllegalStateException. A static library maps to the static token, while
         * a shared library or C code maps to the dynamic token. Builds that are not SIL/PIL use an
         * empty primary token and the MEX token. Example: SIL with a shared library in C++ gives
         * the cpp, sil and dynamic tokens.
         */
        private Component getHeadingLabel() {
            final String primaryToken, subToken;

            if (fDescriptionLabel == null) {
                fDescriptionLabel = new DescriptionLabel("", "wfa.generateCode.verify.label", new HyperlinkTextLabel.HyperlinkHandler() {
                    public void processHyperlink(String s) {
                        doLearnMore();
                    }
                });
            }

            if (Utilities.isPilSilBuild(getConfiguration())) {
                primaryToken = CoderResources.getString(Utilities.isPilBuild(getConfiguration())
                        ? "wfa.generateCode.verify.token.pil" : "wfa.generateCode.verify.token.sil");
                final Artifact artifact = getApp().getModel().getArtifact();

                if ((artifact == Artifact.STATIC_LIBRARY) || (artifact == Artifact.SHARED_LIBRARY) || (artifact == Artifact.C_CODE)) {
                    subToken = CoderResources.getString((artifact == Artifact.STATIC_LIBRARY) ?
                            "wfa.generateCode.verify.token.static" : "wfa.generateCode.verify.token.dynamic");
                } else {
                    throw new IllegalStateException("SIL/PIL is only for static and shared libraries");
                }
            } else {
                primaryToken = "";
                subToken = CoderResources.getString("wfa.generateCode.verify.token.mexFile");
            }

            final String coderToken = CoderResources.getString(Utilities.isCPlusPlus(getConfiguration())
                    ? "wfa.generateCode.verify.token.cpp" : "wfa.generateCode.verify.token.c");
            final String mainText = MessageFormat.format(CoderResources.getString("wfa.generateCode.verify.format"),
                    coderToken, primaryToken, subToken);

            fDescriptionLabel.setText(MessageFormat.format(GuiDefaults.insertLearnMoreTokens(CoderResources.getString("wfa.generateCode.verify.text.base")), mainText));
            return fDescriptionLabel.getComponent();
        }

        /**
         * Compact layout: command window in column 1, redirect checkbox in column 3 and, with XIL,
         * the terminate button in column 5. With a description, the description and the close
         * wrapper go into a NORTH row. Without one, a 3dlu gap and a seventh column are added so
         * the close wrapper ends the main row.
         */
        private void assembleAsOptionPanel(AssemblyContext env, JComponent panel) {
            final JComponent outterPanel = createClearPanel();
            final CellConstraints cons = new CellConstraints();
            String layoutDefinition = "p:grow, 2dlu, p, 2dlu, p";

            if (env.getDescription() != null) {
                JComponent contentPanel = createClearPanel();
                contentPanel.setLayout(new FormLayout("p:grow, 5px, p", "p"));
                contentPanel.add(new MJLabel(env.getDescription()), cons.xy(1, 1));
                contentPanel.add(getCloseWrapper(), cons.xy(3, 1));
                panel.add(contentPanel, BorderLayout.NORTH);
            } else {
                layoutDefinition += ", 3dlu, p";
            }
            outterPanel.setLayout(new FormLayout(layoutDefinition, "p"));
            outterPanel.add(getCommandWindow().getComponent(), cons.xy(1, 1));
            outterPanel.add(getRedirectCheckbox(), cons.xy(3, 1));
            if (env.isUsingXil()) {
                outterPanel.add(env.getTerminateXilButton(), cons.xy(5, 1));
            }
            if (env.getDescription() == null) {
                outterPanel.add(getCloseWrapper(), cons.xy(7, 1));
            }
            panel.add(outterPanel);
        }
    }

    /**
     * Creates the stop button and the widget, and registers a model cleanup that disposes the
     * widget and removes the configuration listener. It forwards builder enabled changes to the
     * strategy's build-action listeners. It keeps the redirect checkbox matched to
     * param.CallGeneratedCodeFromTest on the event dispatch thread. Whenever the harness changes
     * it refreshes the button states, treating a running harness as busy.
     */
    public CTestOptionPanel(CoderApp app, TestOutputArea output, BuildManagerAdapter builder, TestHarnessAdapter harness, IntegrationContext integrationContext, Step previousStep) {
        super(app, previousStep, output, harness, true);
        fIntegrationContext = integrationContext;
        fBuilder = builder;
        fCustomTerminateButton = new ActionButton(new MJAbstractAction(CoderResources.getString("wfa.generateCode.verify.button.terminate")) {
            public void actionPerformed(ActionEvent e) {
                if (Utilities.isPilSilBuild(getApp().getModel().getConfiguration())) {
                    terminateXil();
                } else {
                    TestBenchUtils.interruptTestBench();
                }
            }
        });
        fCustomTerminateButton.setName("wfa.generateCode.button.stop");

        // Building the widget also builds its strategy, which sets fBuildEnabledCaster before the
        // enabled callback below uses it.
        fVerificationWidget = new EmbeddedVerificationWidget(app.getModel().getConfiguration());
        app.getModel().addCleanupTask(new Runnable() {
            public void run() {
                fVerificationWidget.dispose();
                getApp().getModel().getConfiguration().removePropertyChangeListener(fConfigListener);
            }
        });

        fBuilder.setEnabledCallback(new ParameterRunnable<Boolean>() {
            public void run(Boolean enabled) {
                fBuildEnabledCaster.stateChanged(new ChangeEvent(CTestOptionPanel.this));
            }
        });
        getApp().getModel().getConfiguration().addPropertyChangeListener(fConfigListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // Only this parameter is mirrored; getRedirectCheckbox creates the
                        // checkbox first if it does not exist yet.
                        if (evt.getPropertyName().equals("param.CallGeneratedCodeFromTest")) {
                            getRedirectCheckbox().setSelected(((Boolean) evt.getNewValue()));
                        }
                    }
                });
            }
        });
        getTestHarness().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                fVerificationWidget.updateButtonStates(!getTestHarness().isRunning());
            }
        });
    }

    public VerificationWidget getVerificationWidget() {
        return fVerificationWidget;
    }

    /**
     * The stop button, for SIL/PIL builds, and xilTerminatedExternally both lead here.
     */
    public void terminateXil() {
        getVerificationWidget().terminateXil();
    }

    public void xilTerminatedExternally() {
        terminateXil();
    }

    /**
     * Called through the strategy when the terminate-XIL action appears or goes away; copies that
     * state into the stop button and the integration context.
     */
    private void doXilActionUpdated(boolean isEnabled) {
        fCustomTerminateButton.setEnabled(isEnabled);
        fIntegrationContext.onXilStateChanged(isEnabled);
    }

    private JComponent getCloseWrapper() {
        if (fCloseWrapper == null) {
            fCloseWrapper = createClearPanel();
        }
        return fCloseWrapper;
    }

    /**
     * Created lazily. Its action writes param.CallGeneratedCodeFromTest from its own selection,
     * and the configuration listener sets the selection when the parameter changes elsewhere, for
     * example in the command window's run.
     */
    private JCheckBox getRedirectCheckbox() {
        if (fRedirectCheckbox == null) {
            final Configuration config = getApp().getModel().getConfiguration();
            fRedirectCheckbox = new MJCheckBox(new MJAbstractAction(CoderResources.getString("wfa.test.redirect")) {
                public void actionPerformed(ActionEvent e) {
                    config.setParamAsBoolean("param.CallGeneratedCodeFromTest", isSelected());
                }
            });
            fRedirectCheckbox.setOpaque(false);
            fRedirectCheckbox.setSelected(config.getParamAsBoolean("param.CallGeneratedCodeFromTest"));
        }
        return fRedirectCheckbox;
    }

    private JComponent getPanel() {
        if (fContent == null) {
            fContent = createClearPanel();
        }
        return fContent;
    }

    /**
     * Each run enters through this command window. Its run stores whenDone for runCleanup, writes
     * param.CallGeneratedCodeFromTest as true unless fMode is ORIGINAL_OUTPUT (null counts as
     * generated), and starts the widget. Errors are not shown, and canRun returns true in manual
     * SIL/PIL mode regardless of the base check.
     */
    protected CustomCommandWindow createCommandWindow(CommandHistoryModel history, boolean enableProjChange) {
        CustomCommandWindow commandWindow = new CustomCommandWindow(getApp().getAdvisor(), getStep(), history, OPTION_PANEL_MODE, true) {

            @Override
            protected void run(String command, Runnable whenDone) {
                assert fPromptCleanupTask == null : "Should have gotten used and discarded after prior run";
                fPromptCleanupTask = whenDone;

                getApp().getModel().getConfiguration().setParamAsBoolean("param.CallGeneratedCodeFromTest",
                        fMode != TestOutputArea.Mode.ORIGINAL_OUTPUT);

                fVerificationWidget.execute();
            }

            /**
             * No errors are ever reported by the command window
             *
             * @param message the nominal error message
             */
            @Override
            public void showError(String message) {
            }

            @Override
            protected boolean canRun() {
                return fManualXil || super.canRun();
            }
        };
        commandWindow.setFocusOnFinish(false);
        commandWindow.setAllowMlx(true);
        return commandWindow;
    }

    /**
     * Runs go through the command window instead, so these entry points throw for any caller.
     */
    @Override
    public void setSecondaryContinuation(Runnable secondaryContinuation) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void runAction(Runnable continuation) {
        throw new UnsupportedOperationException();
    }

    /**
     * In manual SIL/PIL mode an empty command is accepted: a context is created with an empty
     * command and RUN_COMPILED instead of using the base handling.
     */
    protected void onNoTestCommandSpecified(ParameterRunnable<TestHarness.TestBenchContext> asyncReceiver) {
        if (fManualXil) {
            getTestHarness().createContext("", TestBenchRunMode.RUN_COMPILED, asyncReceiver, getOutputPane());
        } else {
            super.onNoTestCommandSpecified(asyncReceiver);
        }
    }

    /**
     * The advisor goes into the close wrapper, the content pane holds the shared panel from
     * getPanel, and the given panel holds the content pane. Clearing first lets this layout be
     * repeated without duplicate children.
     */
    protected void layoutComponent(JComponent panel, JComponent advisor) {
        getCloseWrapper().removeAll();
        getCloseWrapper().add(advisor);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().removeAll();
        getContentPane().add(getPanel());

        panel.setLayout(new BorderLayout());
        panel.add(getContentPane());
    }

    public Component getComponent() {
        return getPanel();
    }

    /**
     * For libraries the tooltip is the PIL or SIL enabled text when isUseECoder holds, and the
     * disabled ecoder text otherwise. For other artifacts it is the MEX enabled text for MEX files
     * and the disabled ecoder text for everything else.
     */
    public String getTopLevelTooltip() {
        final Configuration config = getApp().getModel().getConfiguration();
        final Artifact artifact = getApp().getModel().getArtifact();

        if ((artifact == Artifact.STATIC_LIBRARY) || (artifact == Artifact.SHARED_LIBRARY)) {
            return Utilities.isUseECoder(config)
                    ? CoderResources.getString(Utilities.isPilBuild(config)
                    ? "wfa.generateCode.verify.tooltip.enabled.pil" : "wfa.generateCode.verify.tooltip.enabled.sil")
                    : CoderResources.getString("wfa.generateCode.verify.tooltip.disabled.ecoder");
        }

        return (getApp().getModel().getArtifact() == Artifact.MEX_FILE)
                ? CoderResources.getString("wfa.generateCode.verify.tooltip.enabled.mex")
                : CoderResources.getString("wfa.generateCode.verify.tooltip.disabled.ecoder");
    }

    /**
     * Returns false whenever the active source set is the fixed-point one. For GPU, a MEX artifact
     * needs hasGpu and any other artifact needs a SIL build (PIL/SIL but not PIL). Otherwise it is
     * true for SIL/PIL static or shared libraries and for MEX files; for example, an executable
     * that is not GPU gives false.
     */
    public boolean shouldBeEnabled() {
        if (getApp().getModel().getActiveInputSourceSet().equals(getApp().getModel().getFixedPointSourceSet())) {
            return false;
        } else {
            final Artifact selected = getApp().getModel().getArtifact();
            final Configuration config = getApp().getModel().getConfiguration();

            if (getApp().getModel().getGenericArtifact() == GenericArtifact.GPU) {
                if (selected == Artifact.MEX_FILE) {
                    return Utilities.hasGpu(config);
                } else {
                    return Utilities.isPilSilBuild(config) && !Utilities.isPilBuild(config);
                }
            }

            if (Utilities.isPilSilBuild(config)) {
                if (selected == Artifact.STATIC_LIBRARY || selected == Artifact.SHARED_LIBRARY) {
                    return true;
                }
            }
            return selected == Artifact.MEX_FILE;
        }
    }

    protected TestOutputArea.Mode getMode() {
        return (fMode != null ? fMode : TestOutputArea.Mode.GENERATED_OUTPUT);
    }

    /**
     * A BorderLayout panel that is not opaque, so the parent's background shows through.
     */
    private static JComponent createClearPanel() {
        JComponent body = new MJPanel(new BorderLayout());
        body.setOpaque(false);
        return body;
    }

    /**
     * SIL/PIL builds open the PIL or SIL topic from ecoder/helptargets.map; other builds open the
     * MEX testing topic.
     */
    private void doLearnMore() {
        if (Utilities.isPilSilBuild(getApp().getModel().getConfiguration())) {
            getApp().showLearnMore("ecoder/helptargets.map", (Utilities.isPilBuild(getApp().getModel().getConfiguration()) ?
                    "learn_more_pil_ec" : "learn_more_sil_ec"));
        } else {
            getApp().showLearnMore("learn_more_test_mex");
        }
    }

    /**
     * Must be called on the event dispatch thread.
     */
    public void markLastBuild(boolean succeeded) {
        MJUtilities.assertEventDispatchThread();
        fBuildSucceeded = succeeded;
    }

    public boolean isRunningInteractiveXil() {
        return fManualXil;
    }

    /**
     * Sets manual mode before running the command window, so canRun, onNoTestCommandSpecified,
     * build and runTest all take the manual path. The MATLAB desktop command window is shown
     * afterwards, and only when a desktop exists.
     */
    private void doManualXil() {
        fManualXil = true;
        getCommandWindow().run();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (GuiUtils.hasDesktop()) {
                    MLDesktop.getInstanceNoCreate().showCommandWindow();
                }
            }
        });
    }

    /**
     * RUN_FORTYPES is rejected by the assertion. RUN_COMPILED selects the generated output log and
     * any other mode the original output log; wrapForXil wraps the result in
     * MatlabXilLogDisplayWrapper.
     */
    private LogDisplay getLogDisplay(final TestBenchRunMode mode, boolean wrapForXil) {
        assert mode != TestBenchRunMode.RUN_FORTYPES;
        LogDisplay result = mode == TestBenchRunMode.RUN_COMPILED ? getOutputArea().getGeneratedOutput() : getOutputArea().getOriginalOutput();
        if (wrapForXil) {
            result = new MatlabXilLogDisplayWrapper(getApp(), result);

        }
        return result;
    }


}
