package com.mathworks.toolbox.coder.plugin;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ReadableFileSet;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.DynamicFileReference;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.coder.wfa.core.DescriptionLabel;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestFilter;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link VerificationWidget} builds/runs test files and can be supplied all views that involve
 * testing.
 */
public class VerificationWidget {

    private final Configuration fConfiguration;
    private final VerificationWidgetStrategy fStrategy;

    // External components:
    private final PropertyChangeListener fConfigurationListener;
    private final PropertyChangeListener fCurrentFolderChangeListener;
    private final ChangeListener fBuildActionListener;
    private final MJPanel fComponent;
    private final MJPanel fButtonPanel;

    private final Component fMergeInstrumentationResultsCheckBox;
    private final Component fRedirectToGeneratedCodeCheckBox;
    private final MJLabel fWarningLabel;
    private final MJButton fRunButton;
    private final MJButton fClearInstrumentationResultsButton;
    private final MJButton fTerminateXILExecutionButton;

    // Other utilities:
    private final ParamWidgetBinder fBinder;
    private final BusyAffordance fLoadingAffordance;
    private final BusyAffordance fBusyAffordance;
    private final RequestFilter fClearTermUpdater;
    private final RequestFilter fRebuildFilter;

    // Testing and cancellation (if applicable):
    private BuildContextImpl fBuildContext;
    private VerificationWidgetStrategy.TestingContext fTestingContext;
    private String fHeaderText;
    private boolean fReloadedDefaultFile;
    private boolean fCanceled;
    private boolean fOriginalGenCodeOnlyValue;

    // Internal state variables:
    private boolean fUsingSil;
    private boolean fRunButtonRunMode;

    // Log:
    private static PrintWriter sLogWriter = null;

    public VerificationWidget(@NotNull final WritableConfiguration configuration,
            @NotNull VerificationWidgetStrategy strategy) {
        fStrategy = strategy;

        fConfiguration = (Configuration)configuration;

        fComponent = new MJPanel();
        fComponent.setOpaque(false);
        fBinder = new ParamWidgetBinder(fConfiguration.getProject(), true);

        // Create a utility that does lazy update of the "clear" buttons.
        fClearTermUpdater = new RequestFilter(new Runnable() {
            public void run() {
                updateClearButton();
            }
        }, 100);

        // Create a utility that helps filter multiple overlapping rebuild requests:
        fRebuildFilter = new RequestFilter(new Runnable() {
            public void run() {
                rebuild();
            }
        }, 200);

        // Update the config parameter whenever the test-bench choice is changed:
        fStrategy.getTestSelector().addChangeListener(new ChangeListener() {
            public void stateChanged(@NotNull final ChangeEvent event) {
                final File testFile = fStrategy.getTestSelector().getTestBenchFile();
                // Selection changes are persisted only after the stored default has been restored
                // (fReloadedDefaultFile is set after setSelectedFile below). Events fired during
                // construction therefore never overwrite param.DefaultTestFile. A null selection
                // never clears the stored default either.
                if (fReloadedDefaultFile && (testFile != null)) {
                    fConfiguration.setParamAsFile("param.DefaultTestFile", testFile);
                }
            }
        });

        // Create and configure some helpful widgets:
        final ReadableFileSet testFileSet = Utilities.getTestFileSet(fConfiguration);

        fMergeInstrumentationResultsCheckBox =
                fBinder.createAndRegister(fConfiguration.getTarget().getParam(
                        "param.MergeInstrumentationResults"));
        fRedirectToGeneratedCodeCheckBox =
                fBinder.createAndRegister(fConfiguration.getTarget().getParam("param.CallGeneratedCodeFromTest"));

        fWarningLabel = new MJLabel(CoderResources.getString("verification.redirection.warning"));
        fWarningLabel.setIcon(DialogIcon.ERROR.getIcon());

        fRunButton = new MJButton();
        fRunButton.setName("testfile.button.runOrStop");
        configureRunButton();

        fClearInstrumentationResultsButton = new MJButton(
                CoderResources.getString("verification.clear.instrumentation"));
        fClearInstrumentationResultsButton.setName("testfile.button.clear.instrumentation");

        fTerminateXILExecutionButton = new MJButton(
                CoderResources.getString("verification.terminate.pil.sil"));
        fTerminateXILExecutionButton.setName("testfile.button.terminate.pil.sil");

        updateClearButton(); // make GUI consistent with fConfiguration

        fClearInstrumentationResultsButton.addActionListener(new ActionListener() {
            public void actionPerformed(@NotNull final ActionEvent event) {
                runClearInstrumentationResults();
            }
        });

        fTerminateXILExecutionButton.addActionListener(new ActionListener() {
            public void actionPerformed(@NotNull final ActionEvent event) {
                terminateXil();
            }
        });

        fLoadingAffordance = GuiDefaults.getBusyAffordance();
        fBusyAffordance = GuiDefaults.getBusyAffordance();

        // Column 1 grows and pushes the busy affordance (column 2) and the run button (column 4)
        // to the right, with a 3dlu gap in column 3.
        fButtonPanel = new MJPanel(new FormLayout("0dlu:grow, fill:d, 3dlu, fill:d", "fill:d"));
        fButtonPanel.setOpaque(false);

        final CellConstraints cc = new CellConstraints();
        // The busy affordance stays hidden until a test starts; runningStopped hides it again.
        fBusyAffordance.getComponent().setVisible(false);
        fButtonPanel.add(fBusyAffordance.getComponent(), cc.xy(2, 1));
        fButtonPanel.add(fRunButton, cc.xy(4, 1));

        fConfigurationListener = createConfigurationListener();
        configuration.addPropertyChangeListener(fConfigurationListener);

        // Evaluate whether to display the warning:
        updateWarning();

        // Force some deferred updates:
        configureRunButton();

        fRunButton.addActionListener(new ActionListener() {
            public void actionPerformed(@NotNull final ActionEvent event) {
                execute();
            }
        });

        // React to changes of the strategy's build action
        fBuildActionListener = new ChangeListener() {

            public void stateChanged(@NotNull final ChangeEvent event) {
                // While a test runs, the execution path owns the button state, so build-action
                // changes are ignored.
                if (!isRunning()) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            configureRunButton();
                        }
                    });
                }
            }
        };

        // The working folder can depend on the MATLAB current folder, so a folder change
        // recomputes both the warning and the run button.
        fCurrentFolderChangeListener = new PropertyChangeListener() {
            public void propertyChange(@NotNull final PropertyChangeEvent event) {
                configureRunButton();
                updateWarning();
            }
        };

        MatlabPathModel.getInstance().addPropertyChangeListener(fCurrentFolderChangeListener);

        // Ensure that the button is in the correct state:
        configureRunButton();

        // Set default selected file based on properties:
        final File defaultFile = fConfiguration.getParamAsFile("param.DefaultTestFile");
        // A stored default is applied only if it is still part of the test file set, so a stale
        // path is ignored silently.
        if ((defaultFile != null) && (testFileSet.getFiles().contains(defaultFile))) {
            fStrategy.getTestSelector().setSelectedFile(defaultFile);
        }

        // Update the run button whenever the test selection changes
        fStrategy.getTestSelector().addChangeListener(new ChangeListener() {
            public void stateChanged(@NotNull final ChangeEvent event) {
                configureRunButton();
            }
        });

        // This must stay after the default-file restore above; setting it earlier would let the
        // programmatic selection write back into the configuration.
        fReloadedDefaultFile = true;

        // Build the widget and register listeners with strategy.
        fStrategy.init(this);
        // The strategy is initialised before its build-action listener is attached, and the first
        // rebuild happens only after both.
        fStrategy.addBuildActionListener(fBuildActionListener);

        // Initialize the GUI:
        rebuild();
    }

    public static void enableLogging(@NotNull final File logFile) throws IOException {
        disableLogging();
        // FileWriter without append truncates an existing log file. Any previous writer is closed
        // first.
        sLogWriter = new PrintWriter(new FileWriter(logFile));
    }

    public static void disableLogging() throws IOException {
        if (sLogWriter != null) {
            sLogWriter.close();
        }
        sLogWriter = null;
    }

    private PropertyChangeListener createConfigurationListener() {
        return new PropertyChangeListener() {
            public void propertyChange(@NotNull final PropertyChangeEvent event) {

                switch (event.getPropertyName()) {
                    case "pending-defaults":
                        // If we get initial defaults, rebuild the interface:
                        rebuild(false);
                        break;
                    case "param.FixedPointMode":
                        rebuild(false);
                        break;
                    case "files":
                        updateWarning();
                        configureRunButton();
                        break;
                    case "param.grt.GenCodeOnly":
                    // This case deliberately falls into param.UseECoderFeatures, so a change here
                    // rebuilds, requests a clear-button update, and rebuilds again.
                    case "param.artifact": // falls through to param.UseECoderFeatures
                        rebuild(false);
                    case "param.UseECoderFeatures":
                        requestClearButtonUpdate();
                        rebuild(false);
                        break;
                    case "param.WorkingFolder": // falls through
                    case "param.SpecifiedWorkingFolder":
                        configureRunButton();
                        updateWarning();
                        break;
                    case "param.BuiltInstrumentedMex": // falls through
                    case "param.RanInstrumentedMex": // falls through
                    case "param.RanPilSilVerification":
                        requestClearButtonUpdate();
                        break;
                    case "param.CallGeneratedCodeFromTest":
                        configureRunButton();
                        updateWarning();
                        break;
                    case "param.MergeInstrumentationResults":
                        requestClearButtonUpdate();
                        break;
                    case "param.SameHardware":
                    // This falls into the Target case, so SameHardware and Production changes also
                    // rebuild. The two update requests in a row are coalesced by the
                    // RequestFilter.
                    case "param.HardwareVendor.Production":
                        requestClearButtonUpdate(); // Check termination button is displayed
                        // correctly
                        // Intentional fall-through
                    case "param.HardwareVendor.Target":
                        rebuild(false);
                        requestClearButtonUpdate(); // Check termination button is displayed
                        // correctly
                        break;
                    case "build-time":
                        // The annotation checksum is recomputed (force = true) whenever the build
                        // time changes, so isAnnotationChecksumOutdated in checkUpToDate compares
                        // against the state of the latest build.
                        generateAnnotationChecksum(true);
                        break;
                    default:
                        break;
                }
                // This runs for every event in addition to the switch, so PIL build-status params
                // refresh the clear/terminate buttons whatever their case above.
                if (Utilities.isPilBuildStatusParam(event.getPropertyName())) {
                    requestClearButtonUpdate();
                }
            }
        };
    }

    /**
     * Generates the annotation checksum of the configuration.
     * 
     * @return The checksum.
     */
    private String generateAnnotationChecksum(final boolean force) {
        return Utilities.generateAnnotationChecksum(fConfiguration, force);
    }

    /**
     * Checks if the annotation checksum is up to date.
     * 
     * @return <code>true</code> if the annotation checksum is out of date, <code>false</code>
     *         otherwise.
     */
    private boolean isAnnotationChecksumOutdated() {
        return Utilities.isAnnotationChecksumOutdated(fConfiguration);
    }

    /**
     * Runs updateClearButton() on the event dispatcher thread. Repeated calls to this method will
     * be filtered out so that updateClearButton() is only called periodically.
     */
    private void requestClearButtonUpdate() {
        fClearTermUpdater.request();
    }

    /**
     * Configures the visibility and enablement of the clear and termination buttons.
     */
    private void updateClearButton() {
        // Update visibility:
        final boolean useClearButton =
                fConfiguration.getParamAsString("param.artifact").equals(
                        "option.target.artifact.mex.instrumented");
        final boolean hasBeenInstrumented =
                fConfiguration.getParamAsBoolean("param.RanInstrumentedMex");
        final boolean buildIsPilSilConfigured = Utilities.isPilSilBuild(fConfiguration);
        final boolean hasRanPilSil = fConfiguration.getParamAsBoolean("param.RanPilSilVerification");
        final boolean showTermButton = buildIsPilSilConfigured && hasRanPilSil;
        final boolean showClearButton = useClearButton && hasBeenInstrumented;

        // Visibility is applied on the event dispatch thread; the flags above are computed on the
        // calling thread.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fClearInstrumentationResultsButton.setVisible(showClearButton);
                fTerminateXILExecutionButton.setVisible(showTermButton);
            }
        });

        // Update the enablement of the termination button:
        if (showTermButton) {
            // If not running a build and if the sil/pil host wrapper is loaded then enable
            // the termination button:
            final String xilWrapperMexPath = determineLibraryWrapperMexFile().getAbsolutePath();
            InstrumentationUtils.isSilPilWrapperLoaded(xilWrapperMexPath,
                    new ParameterRunnable<Boolean>() {
                        public void run(@NotNull final Boolean isLoaded) {
                            // The terminate button is enabled only when the wrapper is loaded and
                            // no test is running, and the strategy is told the same value.
                            final boolean canRun = isLoaded && !isRunning();
                            fTerminateXILExecutionButton.setEnabled(canRun);
                            fStrategy.onTerminateXilActionUpdated(canRun);
                        }
                    });
        } else {
            // Without a terminate button, the strategy is always told the terminate action is
            // unavailable.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    fStrategy.onTerminateXilActionUpdated(false);
                }
            });
        }

        // Update the enablement of the clear button:
        if (showClearButton) {
            InstrumentationUtils.hasInstrumentationResults(fConfiguration, new ParameterRunnable<Boolean>() {
                public void run(@NotNull final Boolean hasResults) {
                    fClearInstrumentationResultsButton.setEnabled(hasResults && !isRunning());
                }
            });
        }
    }

    /**
     * Clears the results of the instrumentation build.
     */
    private void runClearInstrumentationResults() {
        InstrumentationUtils.clearResults(fConfiguration, new Runnable() {
            public void run() {
                requestClearButtonUpdate();
            }
        });
    }

    // Internal -----------------------------------

    private void rebuild(final boolean ignoreRequest) {
        // When ignoreRequest is true the rebuild is coalesced through fRebuildFilter. When false,
        // pending filtered requests are cancelled and the rebuild runs now, so a queued request
        // cannot rebuild a second time afterwards.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (ignoreRequest) {
                    fRebuildFilter.request(); // Will rebuild() *eventually*
                } else {
                    fRebuildFilter.cancelPendingRequests();
                    rebuild();
                }
            }
        });
    }

    private void rebuild() {
        // Remove the existing components:
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                fComponent.removeAll();
                // The loading affordance is stopped before reassembly because assembleComponent
                // restarts it only in its loading branch.
                fLoadingAffordance.stop();

                final String artifactType = fConfiguration.getParamAsString("param.artifact");
                final boolean isMex = artifactType.equals("option.target.artifact.mex");
                // The names are crossed: isVxt holds for the dll artifact and is passed as the
                // dynamic-library flag, while isDll holds for the lib artifact and is passed as
                // the shared-library flag.
                final boolean isVxt = artifactType.equals("option.target.artifact.dll");
                final boolean isDll = artifactType.equals("option.target.artifact.lib");
                final boolean isInstrumented = artifactType.equals("option.target.artifact.mex.instrumented");

                final boolean isECoder =
                        fConfiguration.getParamAsBoolean("param.UseECoderFeatures");

                // Determine whether fxp auto is enabled
                final String fxpMode =
                        fConfiguration.getParamAsString("param.FixedPointMode");
                final boolean isFxpAuto =
                        (fxpMode != null)
                                && (fxpMode.equals("option.FixedPointMode.Automatic"));

                // Calculate the descriptive text for the panel:
                final JCheckBox checkBox = TreeUtils.findComponent(fRedirectToGeneratedCodeCheckBox,
                        JCheckBox.class);
                if (!isDirectMexBuild()) {
                    checkBox.setText(CoderResources.getString(isDll ? "verification.redirectToLibrary"
                            : "verification.redirectToDynamicLibrary"));
                } else {
                    checkBox.setText(CoderResources.getString("verification.redirectToMex"));
                }

                // fUsingSil covers both SIL and PIL; isSil() and isPil() split it. This field is
                // updated only here, so both read the state of the last rebuild.
                fUsingSil = (isDll || isVxt) && isECoder;
                String desc = null;
                if (fUsingSil) {
                    final boolean isPil = Utilities.isPilBuild(fConfiguration);
                    final String keyPart = isDll ? "verification.redirectToLibrary"
                            : "verification.redirectToDynamicLibrary";
                    final String redirectToCodeKey =
                            keyPart
                                    + (isPil ? ".pil.desc"
                                            : (".sil.desc"));
                    checkBox.setToolTipText(CoderResources.getString(redirectToCodeKey));
                    final String termButtonKey =
                            (isPil ? "verification.terminate.pil.desc"
                                    : "verification.terminate.sil.desc");
                    fTerminateXILExecutionButton.setToolTipText(CoderResources.getString(termButtonKey));

                } else if (isMex) {
                    checkBox.setToolTipText(CoderResources.getString("verification.redirectToMex.desc"));
                } else {
                    checkBox.setToolTipText(CoderResources.getString("verification.redirectToMexInstrumented.desc"));
                }

                // Precedence: fixed-point automatic mode wins over everything else. A regular MEX
                // build leaves desc null, which createDescriptionLabel turns into an empty label.
                if (isFxpAuto) {
                    desc = "verification.unavailable.fxpauto";
                } else if (fUsingSil) {
                    desc = Utilities.isPilBuild(fConfiguration) ? "verification.pil.desc"
                            : "verification.sil.desc";
                } else if (isInstrumented) {
                    desc = "verification.instrumented.desc";
                } else if (!isMex) {
                    // An ECoder build gets the key "verification.unavailable.ecoder"; otherwise it
                    // is "verification.unavailable".
                    desc = "verification.unavailable" + (isECoder ? ".ecoder" : "");
                }

                final AssemblyContext assemblyContext = new AssemblyContext((desc != null) ? CoderResources.getString(desc)
                        : null,
                        isECoder,
                        isDll,
                        isVxt,
                        isInstrumented,
                        isMex,
                        isFxpAuto);

                assembleComponent(assemblyContext);
                configureRunButton();
                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    // Assembly -----------------------------------

    /**
     * Populates the panel, after {@link JComponent#removeAll()}} has been called.
     * 
     * @param ctx
     *            The {@link AssemblyContext} that provides access to the component being laid-out.
     */
    protected void assembleComponent(@NotNull final AssemblyContext ctx) {
        final JComponent container = ctx.getContainer();
        // GridBagLayout is the default here. The fixed-point and non-MEX branches replace it with
        // BorderLayout before adding their single label.
        container.setLayout(new GridBagLayout());

        // Add the main components
        if (ctx.isFxpAuto()) {
            container.setLayout(new BorderLayout());
            container.add(createDescriptionLabel(ctx.getDescription()));
        } else if (!ctx.isSharedLib() && !ctx.isDynamicLib() || ctx.isECoder()
                || !getConfiguration().hasPendingMatlabDefault("param.HasECoderFeatures")) {
            if (ctx.isRegularMex() || ctx.isInstrumented() || ctx.isUsingXil()) {
                // This is for MEX/instr. and PIL/SIL configurations
                final GridBagConstraints gbc = new GridBagConstraints();
                // The same gbc is reused for every add. GridBagLayout stores a copy of the
                // constraints (including the insets) on each add, so later changes affect only
                // components added afterwards.
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.insets = new Insets(6, 0, 3, 5);
                if (ctx.isInstrumented() || ctx.isUsingXil()) {
                    gbc.weightx = 1;
                    gbc.fill = GridBagConstraints.HORIZONTAL;
                    gbc.gridwidth = 2;
                    container.add(
                            createDescriptionLabel(ctx.getDescription()), gbc);

                    gbc.gridy++;
                    gbc.gridwidth = 1;
                    gbc.weightx = 0;
                    gbc.fill = GridBagConstraints.NONE;
                }
                container.add(new MJLabel(CoderResources.getString("verification.testfile.name")), gbc);
                gbc.insets.right = 2;
                gbc.gridx++;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1;
                container.add(ctx.getTestSelector(), gbc);

                gbc.insets.top = 3;
                gbc.gridy++;
                gbc.gridx = 0;
                gbc.gridwidth = 2;
                // The merge checkbox takes its own row only for instrumented builds; otherwise the
                // redirect checkbox moves up a row.
                if (ctx.isInstrumented()) {
                    // Only display this options for instrumented build because normal mex
                    // does not have it
                    container.add(ctx.getMergeResultsCheckbox(), gbc);
                    gbc.gridy++;
                }
                container.add(ctx.getRedirectCheckbox(), gbc);
                gbc.gridy++;
                container.add(ctx.getWarningLabel(), gbc);

                // Add the button panel:
                gbc.gridy++;
                gbc.weightx = 0;
                gbc.fill = GridBagConstraints.NONE;

                // Add results button if applicable:
                if (ctx.isInstrumented()) {
                    container.add(ctx.getClearResultsButton(), gbc);
                    gbc.gridy++;
                }

                if (ctx.isUsingXil()) {
                    container.add(ctx.getTerminateXilButton(), gbc);
                    gbc.gridy++;
                }

                // Add the run/stop button:
                gbc.weightx = 1;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                // The button panel always lands one row below the last added component, leaving an
                // empty row that GridBagLayout gives no height. For an instrumented build, the
                // clear button is on row 5 and the panel on row 7, in column 1.
                gbc.gridy++;
                gbc.gridwidth = 1;
                gbc.gridx = 1;
                gbc.anchor = GridBagConstraints.EAST;
                gbc.insets.right = 6;
                gbc.insets.bottom = 12;
                container.add(ctx.getButtonPanel(), gbc);
            } else {
                // Not a XIL/mex configuration
                container.setLayout(new BorderLayout());
                container.add(createDescriptionLabel(ctx.getDescription()));
            }
        } else {
            // show loading animation
            final GridBagConstraints gbc;
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.insets = new Insets(10, 10, 10, 10);
            gbc.ipadx = 10;
            gbc.ipady = 10;
            container.add(ctx.getLoadingAffordance().getComponent(), gbc);
            ctx.getLoadingAffordance().start();

        }

        // set header based on context
        if (ctx.isInstrumented()) {
            setHeaderText(CoderResources.getString("verification.header.instrumented"));
        } else if (ctx.isECoder() && (ctx.isSharedLib() || ctx.isDynamicLib())) {
            if (Utilities.isPilBuild(getConfiguration())) {
                setHeaderText(CoderResources.getString("verification.header.pil"));
            } else {
                setHeaderText(CoderResources.getString("verification.header.sil"));
            }
        } else {
            setHeaderText(CoderResources.getString("verification.header.normal"));
        }
    }

    private static Component createDescriptionLabel(@Nullable final String description) {
        return new DescriptionLabel((description != null) ? description : "").getComponent();
    }

    /**
     * Returns the {@link JComponent} that this view manages.
     * 
     * @return A non-<o>null</o> component.
     */
    public final JComponent getComponent() {
        return fComponent;
    }

    /**
     * Returns the {@link Configuration} that backs this view.
     * 
     * @return A non-<o>null</o> {@link Configuration}.
     */
    public final Configuration getConfiguration() {
        return fConfiguration;
    }

    /**
     * Cleans up resources. Note that any references to the view are not released.
     */
    public final void dispose() {
        // The listeners are removed and pending filtered requests cancelled so no rebuild or
        // button update runs against the widget after disposal.
        fConfiguration.removePropertyChangeListener(fConfigurationListener);
        fStrategy.getTestSelector().dispose();
        fClearTermUpdater.cancelPendingRequests();
        fRebuildFilter.cancelPendingRequests();
        fBinder.dispose();
        fBusyAffordance.stop();

        MatlabPathModel.getInstance().removePropertyChangeListener(fCurrentFolderChangeListener);
        fStrategy.removeBuildActionListener(fBuildActionListener);
        fStrategy.cleanup();
    }

    // GUI Configuration --------------------------

    /**
     * Configures the visibility of the warning label.
     */
    private void updateWarning() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (hasRedirectionProblem()) {
                    fWarningLabel.setVisible(true);
                } else {
                    fWarningLabel.setVisible(false);
                }
            }
        });
    }

    /**
     * Determine if any type of file or snippet has been input.
     * 
     * @return {@code true} if the user supplied any kind of input; {@code false} otherwise.
     */
    private boolean hasFile() {
        final boolean hasFile =
                (fStrategy.getTestSelector().getTestBenchFile() != null)
                        || ((fStrategy.getTestSelector().getTestSnippet() != null) && !fStrategy.getTestSelector().getTestSnippet().isEmpty());
        return hasFile;
    }

    /**
     * Calculates whether the configuration currently has a redirection problem. Specifically, this
     * looks for an instance where an entry point is specified which exists outside of the working
     * folder.
     * 
     * @return <code>true</code> if a problem exists.
     */
    private boolean hasRedirectionProblem() {
        final boolean redirect = fConfiguration.getParamAsBoolean("param.CallGeneratedCodeFromTest");
        // A problem exists only while redirection to generated code is on.
        final boolean inconsistent = redirect && hasEntryPointOutsideWorkingFolder();
        return inconsistent;
    }

    /**
     * Test if some .m file contained by the entry points is located outside of the working folder.
     */
    private boolean hasEntryPointOutsideWorkingFolder() {

        final FileSetInstance fileSet = fConfiguration.getFileSet("fileset.entrypoints");
        final File workDir = getAbsoluteWorkingFolder();
        // When the working folder cannot be resolved, or there are no entry points, no redirection
        // problem is reported.
        if (workDir == null) {
            return false;
        }
        final Set<File> files = (Set<File>) (Set) fileSet.getFiles();

        for (final File entryPointFile : files) {
            final File entryPointDir = entryPointFile.getParentFile();
            // Paths are compared with File.equals as given. An entry point counts as inside only
            // if its parent is exactly the working folder, so one in a subfolder counts as
            // outside.
            if ((entryPointDir == null) || !(entryPointDir.equals(workDir))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Configures the state and text of the run/stop button.
     */
    private void configureRunButton() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                final String tooltip = getRunButtonTooltip(isRunning());
                fRunButton.setToolTipText(((tooltip != null) ? CoderResources.getString(tooltip)
                        : null));

                // While running, the button is always enabled because it acts as the Stop button
                // that calls execute() to cancel.
                if (isRunning()) {
                    fRunButton.setEnabled(true);
                    fRunButton.setIcon(MiscellaneousIcon.CANCEL_15x15.getIcon());
                    fRunButton.setText(CoderResources.getString("verification.stop"));

                    fRunButtonRunMode = false;
                } else {

                    // Are we in the middle of executing an operation?
                    fRunButton.setEnabled(hasFile() && !hasRedirectionProblem()
                            && (ProjectGUI.getInstance().getCurrentProcess() == null));

                    fRunButton.setText(BuiltInResources.getString("button.build")); // Use existing
                                                                                    // key;
                                                                                    // done so
                                                                                    // that button's
                                                                                    // size is
                                                                                    // adjusted
                                                                                    // to text.
                    fRunButton.setIcon(CoderResources.getIcon("run.png"));

                    // After the first setPreferredSize below, getPreferredSize returns that fixed
                    // size. Later measurements therefore return it, so the width can only grow,
                    // never shrink. The stop label shown while running keeps this width too.
                    final int width = (int)fRunButton.getPreferredSize().getWidth();

                    fRunButton.setText(CoderResources.getString("verification.run"));

                    // The button takes the wider of the "build" and "run" labels, so it never ends
                    // up narrower than a build button.
                    final int finalWidth = Math.max((int)fRunButton.getPreferredSize().getWidth(), width);

                    fRunButton.setPreferredSize(new Dimension(finalWidth, (int)fRunButton.getPreferredSize().getHeight()));

                    // For SIL/PIL this replaces the enablement above: it needs a test input and at
                    // least one entry point, and ignores the redirection check and the current
                    // process.
                    if (fUsingSil) {
                        fRunButton.setEnabled(hasFile() && (getEntryPointCount() > 0));
                    }
                    fRunButtonRunMode = true;
                }

                fStrategy.onRunButtonConfigured(fRunButtonRunMode);
            }
        });
    }

    /**
     * Gets the number of entry points.
     */
    private int getEntryPointCount() {
        return fConfiguration.getFileSet("fileset.entrypoints").getCurrentCount();
    }

    /**
     * Determine the key for obtaining the description of the Run/Stop button functionality.
     */
    private String getRunButtonTooltip(final boolean runningState) {
        String description;
        if (runningState) {
            description = "verification.stop.tooltip";
        } else {
            final String artifact = fConfiguration.getParamAsString("param.artifact");
            switch (artifact) {
                case "option.target.artifact.mex":
                    description = "verification.run.tooltip.mex";
                    break;
                case "option.target.artifact.mex.instrumented":
                    description = "verification.run.tooltip.instrumentedMex";
                    break;
                case "option.target.artifact.lib": // falls through
                case "option.target.artifact.dll":
                    if (Utilities.isPilBuild(fConfiguration)) {
                        description = "verification.run.tooltip.pil";
                    } else {
                        description = "verification.run.tooltip.sil";
                    }
                    break;
                // Unknown artifacts fall back to the MEX tooltip key.
                default:
                    description = "verification.run.tooltip.mex";
                    break;
            }
        }
        return description;
    }

    /**
     * Test if the running stage is active.
     * 
     * @return <code>true</code> if the test bench is running.
     */
    private boolean isRunning() {
        return fTestingContext != null;
    }

    /**
     * Test if the currently running tests requires SIL component.
     * 
     * @return <code>true</code> if the test may have remaining Sil component.
     */
    public boolean isSil() {
        return fUsingSil && !isPil();
    }

    /**
     * Test if the currently running tests requires PIL component.
     * 
     * @return <code>true</code> if the test may have remaining Pil component.
     */
    public boolean isPil() {
        return fUsingSil && Utilities.isPilBuild(getConfiguration());
    }

    // Termination --------------------------------

    /**
     * Terminates the SIL/PIL continuing running in another process
     */
    public final void terminateXil() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // This does nothing while the terminate button is disabled, which is also the case
                // during a run.
                if (fTerminateXILExecutionButton.isEnabled()) {
                    final String xilLibraryWrapperMexPath = determineLibraryWrapperMexFile().getAbsolutePath();

                    fStrategy.terminateXil(xilLibraryWrapperMexPath, new Runnable() {
                        public void run() {
                            requestClearButtonUpdate();
                        }
                    });

                    // The flag is cleared right away without waiting for termination to finish;
                    // its change also triggers a clear-button update through the configuration
                    // listener.
                    fConfiguration.setParamAsBoolean("param.RanPilSilVerification", false);
                }
            }
        });
    }

    /**
     * Determine whether the test bench has been cancelled.
     * 
     * @return {@code true} if the test has been cancelled; {@code false} otherwise.
     */
    public final boolean isCancelled() {
        return fCanceled;
    }

    /**
     * Provides access to the busy affordance that is alive during testing.
     * 
     * @return A non-<o>null</o> busy affordance.
     */
    BusyAffordance getBusyAffordance() {
        return fBusyAffordance;
    }

    // Execute ------------------------------------

    /**
     * Cancels the test if it is running; otherwise builds if needed and starts the test. Note that
     * this method assumes that it is invoked from an AWT thread.
     */
    public void execute() {
        // fCanceled is set before cancelTest so that the result callback in startRunning sees the
        // cancellation and skips marking the run as completed.
        if (isRunning()) {
            fCanceled = true;
            fTestingContext.cancelTest();
        } else {
            buildIfRequestedAndRun();
        }
    }

    /**
     * Builds the project if it needs to be built prior to execution.
     */
    private void buildIfRequestedAndRun() {
        // The run path touches Swing and configuration state, so it must start on the event
        // dispatch thread.
        MJUtilities.assertEventDispatchThread();

        fStrategy.createTestingContext(new ParameterRunnable<VerificationWidgetStrategy.TestingContext>() {
            public void run(@NotNull final VerificationWidgetStrategy.TestingContext testingContext) {

                // The testing context may arrive on another thread; all state changes from here on
                // happen on the event dispatch thread.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // Setting fTestingContext is what makes isRunning() true; runningStopped
                        // clears it.
                        fTestingContext = testingContext;

                        final TestBenchConfig testBenchConfig = fTestingContext.getTestBenchConfig();
                        testBenchConfig.setEntryPointFiles(((ReadableFileSet)fConfiguration.getFileSet("fileset.entrypoints")).getFiles());
                        // A direct MEX build uses the configured output name. Otherwise the
                        // wrapper file name up to the dot is used, for example "w.mexw64" gives
                        // "w".
                        testBenchConfig.setMexFunctionName(isDirectMexBuild() ? fConfiguration
                                .getParamAsString("param.mex.outputfile")
                                : new FileLocation(determineLibraryWrapperMexFile())
                                        .getNameBeforeDot());
                        testBenchConfig.setWorkingFolder(getProjectWorkingFolder());

                        fCanceled = false;
                        fStrategy.setBuildActionEnabled(false);
                        fStrategy.getTestSelector().setEnabled(false);
                        fRedirectToGeneratedCodeCheckBox.setEnabled(false);
                        fRedirectToGeneratedCodeCheckBox.setName("param.CallGeneratedCodeFromTest.check");

                        fRunButton.setEnabled(false);
                        fClearInstrumentationResultsButton.setEnabled(false);
                        fTerminateXILExecutionButton.setEnabled(false);

                        fBusyAffordance.getComponent().setVisible(true);
                        fBusyAffordance.start();

                        // These params are locked for the duration of the run. runningStopped
                        // unlocks them and restores GenCodeOnly from fOriginalGenCodeOnlyValue.
                        fConfiguration.setForcedDisabled("param.mex.outputfile", true);
                        fConfiguration.setForcedDisabled("param.artifact", true);
                        fConfiguration.setForcedDisabled("param.mex.GenCodeOnly", true);
                        // The value is captured before it is forced to false so runningStopped can
                        // put it back.
                        fOriginalGenCodeOnlyValue = fConfiguration.getParamAsBoolean("param.mex.GenCodeOnly");
                        fConfiguration.setParamAsBoolean("param.mex.GenCodeOnly", false);

                        final String artifact = fConfiguration.getParamAsString("param.artifact");

                        checkUpToDate(new ParameterRunnable<Boolean>() {
                            public void run(@NotNull final Boolean paramBoolean) {
                                // At most one build context may exist at a time;
                                // BuildContextImpl.cleanup clears it when a build finishes, fails
                                // or is cancelled.
                                assert (fBuildContext == null) : "Another build is active or hasn't been cleaned up.";

                                // An out-of-date result builds first, and buildFinished then calls
                                // startRunning. An up-to-date result runs immediately, clearing
                                // old instrumentation results unless merging is enabled.
                                if (!paramBoolean) {
                                    fBuildContext = new BuildContextImpl();
                                    fStrategy.build(fBuildContext);
                                } else {
                                    // Clear existing results if necessary.
                                    if (!fConfiguration.getParamAsBoolean("param.MergeInstrumentationResults")
                                            && artifact.equals("option.target.artifact.mex.instrumented")) {
                                        runClearInstrumentationResults();
                                    }
                                    startRunning();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Gets the XIL wrapper MEX file of the configuration.
     * 
     * @return A non-<code>null</code> file.
     */
    private File determineLibraryWrapperMexFile() {
        return Utilities.getXilWrapperFile(fConfiguration);
    }

    private boolean isDirectMexBuild() {
        final String artifact = fConfiguration.getParamAsString("param.artifact");
        boolean isDirect;
        isDirect =
                artifact.equals("option.target.artifact.mex")
                        || artifact.equals("option.target.artifact.mex.instrumented");
        return isDirect;
    }

    private static File resolveMatlabPwd(@NotNull final File file) {
        final String path = file.getPath();

        final String matlabPwdPrefix = "${MATLAB_PWD}";

        if (path.contains(matlabPwdPrefix)) {
            final FileLocation pwd = MatlabPathModel.getInstance().getCurrentFolder();

            // Every occurrence of ${MATLAB_PWD} is replaced with the current MATLAB folder; for
            // example "${MATLAB_PWD}/codegen/x.lib" with current folder /work becomes
            // "/work/codegen/x.lib". Paths without the token are returned unchanged.
            return new File(path.replace(matlabPwdPrefix, pwd.toString()));
        }

        return file;
    }

    /**
     * Determines if the MEX file exists and if it is up-to-date.
     * 
     * @param continuation
     *            The code to invoke when this operation has completed.
     */
    public void checkUpToDate(@NotNull final ParameterRunnable<Boolean> continuation) {
        checkUpToDate(true, continuation);
    }

    /**
     * Determines if the MEX file exists and if it is up-to-date.
     * 
     * @param checkDeliverables
     *            Whether to verify the existence of build deliverables.
     * @param continuation
     *            The code to invoke when this operation has completed.
     */
    public void checkUpToDate(final boolean checkDeliverables, @NotNull final ParameterRunnable<Boolean> continuation) {
        // The checks run cheapest first: checksums, then library-versus-wrapper timestamps, then
        // deliverable existence, and last a MATLAB query. The first out-of-date finding reports
        // false and stops.
        boolean isOutOfDate = false;

        // Detect library being out-of-date first.
        if (Utilities.isBuildChecksumOutdated(fConfiguration)) {
            log((fConfiguration.getBuildchecksum() == null) ? "Project has no build checksum yet"
                    : "Project build checksum is outdated");
            isOutOfDate = true;
        }

        // Detect annotations being out-of-date.
        if (isAnnotationChecksumOutdated()) {
            log("Annotation checksum outdated, rebuilding.");
            isOutOfDate = true;
        }
        if (isOutOfDate) {
            continuation.run(false);
            return;
        }

        // Check wrapper mex.
        File wrapperMexFile = null;
        if (!isDirectMexBuild()) {
            wrapperMexFile = determineLibraryWrapperMexFile();
            // The first evaluated build deliverable is taken as the library. An empty deliverable
            // set makes iterator().next() throw NoSuchElementException.
            final DynamicFileReference buildDeliverable = fConfiguration.evaluateDynamicFileSubset(fConfiguration.getTarget()
                    .getBuildDeliverables())
                    .iterator().next();
            final File libraryFile = resolveMatlabPwd(buildDeliverable.getFile());

            // This fires only if both files exist. For example, a library modified at 2000 ms and
            // a wrapper at 1500 ms means a rebuild. A missing file is left to the existence loop
            // below.
            if (libraryFile.exists() && wrapperMexFile.exists()
                    && (libraryFile.lastModified() > wrapperMexFile.lastModified())) {
                log("Library " + libraryFile + " is newer than wrapper "
                        + wrapperMexFile.getAbsolutePath());
                continuation.run(false);
                return;
            }
        }

        // Check filesystem for artifacts.
        final XmlReader xslInput = fConfiguration.getProject().getXslInput();
        final Set<DynamicFileReference> deliverables = (Set<DynamicFileReference>) (Set) fConfiguration.getTarget()
                .getBuildDeliverables()
                .evaluate(fConfiguration, fConfiguration.getVariableGraph(), xslInput);

        if (checkDeliverables) {
            for (final DynamicFileReference reference : deliverables) {
                final File file = resolveMatlabPwd(reference.getFile());

                if (!file.exists()) {
                    log("Artifact does not exist: " + file.getAbsolutePath());
                    continuation.run(false);
                    return;
                } else if (wrapperMexFile == null) {
                    final FileLocation loc = new FileLocation(file);
                    if (loc.getExtension().startsWith("mex")) {
                        wrapperMexFile = file;
                    }
                }
            }

            if (wrapperMexFile == null) {
                // Reaching here with no MEX file means the target declares none among its
                // deliverables, which is treated as a configuration error rather than an
                // out-of-date build.
                throw new IllegalStateException("MEX file not declared as a build deliverable");
            } else if (!wrapperMexFile.exists()) {
                log("Artifact does not exist: " + wrapperMexFile.getAbsolutePath());
                continuation.run(false);
            } else {
                final Object[] arguments =
                        new Object[] { "isMexFileUpToDate", wrapperMexFile.getAbsolutePath() };
                final Matlab matlab = new Matlab();
                // This asks emlcprivate("isMexFileUpToDate", path) for one output; the result is
                // read as a boolean[] whose first element is the answer.
                matlab.feval("emlcprivate", arguments, 1,
                        new CompletionObserver() {
                            public void completed(final int numArgsOut,
                                    @Nullable final Object result) {

                                // We want to invoke the rest of the code outside of the context
                                // of the observer's completed() method:
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        log("isMexFileUpToDate returned "
                                                + ((boolean[])result)[0] + " for " + arguments[1]);
                                        continuation.run(((boolean[])result)[0]);
                                    }
                                });
                            }
                        });
            }
        } else {
            continuation.run(true);
        }
    }

    private static void log(@NotNull final String message) {
        if (sLogWriter != null) {
            sLogWriter.println(message);
            // Each line is flushed immediately so the log is complete even if the session ends
            // abruptly. Nothing is written unless enableLogging was called.
            sLogWriter.flush();
        }
    }

    /**
     * Starts the actual test action.
     */
    private void startRunning() {
        configureRunButton();
        fTestingContext.runTest(new ParameterRunnable<TestBenchResult>() {
            public void run(@Nullable final TestBenchResult result) {

                // The GUI and configuration are restored first on every outcome. The "ran" flags
                // are set only for a run that completed without cancellation and returned a
                // result.
                runningStopped();
                if (!(fCanceled || (result == null))) {

                    // Indicate that instrumented mex has been run.
                    if (InstrumentationUtils.isInstrumentedMex(fConfiguration)) {
                        fConfiguration.setParamAsBoolean(
                                "param.RanInstrumentedMex", true);
                    }

                    // Indicate that a PIL/SIL configuration has been run.
                    if (Utilities.isPilSilBuild(fConfiguration)) {
                        fConfiguration.setParamAsBoolean("param.RanPilSilVerification", true);
                    }
                }
            }
        });
    }

    /**
     * Restores the GUI and the configuration after testing has stopped.
     */
    private void runningStopped() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // This is cleared first so that the isRunning() checks in requestClearButtonUpdate
                // and configureRunButton see the stopped state.
                fTestingContext = null;
                fStrategy.getTestSelector().setEnabled(true);
                fRedirectToGeneratedCodeCheckBox.setEnabled(true);
                // These enable calls are provisional; the update requested next sets the real
                // enablement from the instrumentation results and wrapper state.
                fClearInstrumentationResultsButton.setEnabled(true);
                fTerminateXILExecutionButton.setEnabled(true);
                requestClearButtonUpdate();

                // Re-enabling the build action is posted as a later event rather than done inline.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fStrategy.setBuildActionEnabled(true);
                    }
                });

                configureRunButton();
                fBusyAffordance.stop();
                fBusyAffordance.getComponent().setVisible(false);

                // The saved GenCodeOnly value is written back before the params are unlocked.
                fConfiguration.setParamAsBoolean("param.mex.GenCodeOnly",
                        fOriginalGenCodeOnlyValue);
                fConfiguration.setForcedDisabled("param.artifact", false);
                fConfiguration.setForcedDisabled("param.mex.outputfile", false);
                fConfiguration.setForcedDisabled("param.mex.GenCodeOnly", false);
            }
        });
    }

    private String getProjectWorkingFolder() {
        String workingFolder = "";
        switch (fConfiguration.getParamAsString("param.WorkingFolder")) {
            case "option.WorkingFolder.Specified":
                workingFolder =
                        fConfiguration.getParamAsString("param.SpecifiedWorkingFolder");
                break;
            case "option.WorkingFolder.Project":
                workingFolder = fConfiguration.getFile().getParent();
                break;
            // Under the current-folder option this returns an empty string, and under the
            // specified option it may return null.
            default:
                // Do nothing.
        }
        return workingFolder;
    }

    private File getAbsoluteWorkingFolder() {
        File absoluteFolder = null;
        switch (fConfiguration.getParamAsString("param.WorkingFolder")) {
            case "option.WorkingFolder.Specified": {
                final String workingFolder =
                        fConfiguration.getParamAsString("param.SpecifiedWorkingFolder");
                if (workingFolder == null) {
                    return null;
                } else {
                    if (new File(workingFolder).isAbsolute()) {
                        absoluteFolder = new File(workingFolder);
                    } else {
                        final File currFolder = MatlabPathModel.getInstance().getCurrentFolder().toFile();
                        absoluteFolder = new File(currFolder, workingFolder);
                    }
                }
            }
                break;
            case "option.WorkingFolder.Project":
                absoluteFolder = new File(fConfiguration.getFile().getParent());
                break;
            // The MATLAB current folder is read at call time, so a folder change alters the
            // result; the current-folder listener recomputes the warning and button for that
            // reason.
            default: // MATLAB current folder
                absoluteFolder = MatlabPathModel.getInstance().getCurrentFolder().toFile();
                break;
        }
        return absoluteFolder;
    }

    String getHeaderText() {
        return fHeaderText;
    }

    private void setHeaderText(final String text) {
        final String oldHeaderText = fHeaderText;
        fHeaderText = text;
        // The strategy is notified only when the header text actually changes.
        if (Utilities.areValuesDifferent(fHeaderText, oldHeaderText)) {
            fStrategy.onHeadingChange(fHeaderText);
        }
    }

    /**
     * Makes visible available UI context to the strategy.
     */
    public final class AssemblyContext {
        /**
         * Flags are a snapshot taken at rebuild time, while the component getters return the live
         * shared widgets. isUsingXil reads the live fUsingSil instead of a snapshot.
         */
        private final String fDescription;
        private final boolean fECoder;
        private final boolean fSharedLib;
        private final boolean fDynamicLib;
        private final boolean fInstrumented;
        private final boolean fRegularMex;
        private final boolean fIsFxpAuto;

        private AssemblyContext(@Nullable final String description,
                final boolean isECoder,
                final boolean isSharedLib,
                final boolean isDynamicLib,
                final boolean isInstrumented,
                final boolean isRegularMex,
                final boolean isFxpAuto) {
            fDescription = description;
            fECoder = isECoder;
            fSharedLib = isSharedLib;
            fDynamicLib = isDynamicLib;
            fInstrumented = isInstrumented;
            fRegularMex = isRegularMex;
            fIsFxpAuto = isFxpAuto;
        }

        /**
         * Provides the component that a strategy adds itself to. The strategy is expected to define
         * the layout of this component, and then invoke one or more of the "get" methods on this VO
         * to retrieve the configurable objects.
         *
         * @return A non-<o>null</o> container.
         */
        public JComponent getContainer() {
            return getComponent();
        }

        /**
         * Contains the busy affordance and the run button.
         *
         * @return A non-<o>null</o> container.
         */
        public JComponent getButtonPanel() {
            return fButtonPanel;
        }

        /**
         * Gets the loading affordance.
         *
         * @return A non-<o>null</o> affordance.
         */
        public BusyAffordance getLoadingAffordance() {
            return fLoadingAffordance;
        }

        /**
         * Gets the test selector panel.
         *
         * @return A non-<o>null</o> component.
         */
        public Component getTestSelector() {
            return fStrategy.getTestSelector().getComponent();
        }

        /**
         * Gets the "Merge Instrumentation Results" checkbox.
         *
         * @return A non-<o>null</o> component.
         */
        public Component getMergeResultsCheckbox() {
            return fMergeInstrumentationResultsCheckBox;
        }

        /**
         * Gets the checkbox that redirects the test to the generated code.
         *
         * @return A non-<o>null</o> component.
         */
        public Component getRedirectCheckbox() {
            return fRedirectToGeneratedCodeCheckBox;
        }

        /**
         * Gets the button to clear instrumentation results.
         *
         * @return A non-<o>null</o> button.
         */
        public Component getClearResultsButton() {
            return fClearInstrumentationResultsButton;
        }

        /**
         * Gets the button to terminate this sil/pil.
         *
         * @return A non-<o>null</o> button.
         */
        public Component getTerminateXilButton() {
            return fTerminateXILExecutionButton;
        }

        /**
         * Gets the configuration warning label.
         *
         * @return A non-<o>null</o> component.
         */
        public Component getWarningLabel() {
            return fWarningLabel;
        }

        /**
         * Gets the component of the busy affordance that is shown while testing.
         *
         * @return A non-<o>null</o> component.
         */
        public Component getBusyAffordanceComponent() {
            return fBusyAffordance.getComponent();
        }

        /**
         * Gets the run/stop button.
         *
         * @return A non-<o>null</o> button.
         */
        public Component getRunButton() {
            return fRunButton;
        }

        /**
         * A description that is used by the current strategy.
         * 
         * @return The description, or <code>null</code> if no description exists.
         */
        @Nullable
        public String getDescription() {
            return fDescription;
        }

        /**
         * Determines whether the configuration is using E-Coder features.
         *
         * @return {@code true} if e-coder features are used; {@code false} otherwise.
         */
        public boolean isECoder() {
            return fECoder;
        }

        /**
         * Determines whether the configuration is a shared library.
         *
         * @return {@code true} for shared libraries; {@code false} otherwise.
         */
        public boolean isSharedLib() {
            return fSharedLib;
        }

        /**
         * Determines whether the configuration is dynamic library.
         *
         * @return {@code true} for dynamic libraries; {@code false} otherwise.
         */
        public boolean isDynamicLib() {
            return fDynamicLib;
        }

        /**
         * Determines whether the configuration is an instrumented MEX file.
         *
         * @return {@code true} for instrumented MEX files; {@code false} otherwise.
         */
        public boolean isInstrumented() {
            return fInstrumented;
        }

        /**
         * Determines whether the configuration is either SIL or PIL.
         *
         * @return {@code true} if either SIL or PIL; {@code false} otherwise.
         */
        public boolean isUsingXil() {
            return fUsingSil;
        }

        /**
         * Determines whether the configuration is a regular MEX file.
         *
         * @return {@code true} for regular MEX file; {@code false} otherwise.
         */
        public boolean isRegularMex() {
            return fRegularMex;
        }

        /**
         * Determines whether the configuration has fixed point automation enabled.
         *
         * @return {@code true} if fixed point automation enabled; {@code false} otherwise.
         */
        public boolean isFxpAuto() {
            return fIsFxpAuto;
        }

        /**
         * Gets whether the build only produces code.
         *
         * @return <code>true</code> if the associated build configuration is code-only.
         */
        public boolean isSourceCodeOnly() {
            // Anything that is not a regular MEX build, including instrumented MEX, is judged with
            // isXrtCodeOnly.
            boolean isSourceCodeOnly;
            if (isRegularMex()) {
                isSourceCodeOnly = Utilities.isMexCodeOnly(getConfiguration());
            } else {
                isSourceCodeOnly = Utilities.isXrtCodeOnly(getConfiguration());
            }
            return isSourceCodeOnly;
        }

        /**
         * Test if the run button in in 'run' mode, i.e. the user will need to press the button to
         * begin the operation.
         *
         * @return {@code true} if operation is pending ; {@code false} otherwise.
         */
        public boolean isRunButtonInRunMode() {
            return fRunButtonRunMode;
        }

        /**
         * Gets the XIL wrapper MEX file of the build.
         *
         * @return The file, or <code>null</code> if the configuration does not use SIL/PIL.
         */
        @Nullable
        public File getXilWrapperFile() {
            // The result is null unless the configuration uses SIL/PIL.
            return isUsingXil() ? determineLibraryWrapperMexFile() : null;
        }
    }

    /**
     * The {@link VerificationWidgetStrategy.BuildContext} of builds started by this widget.
     */
    private class BuildContextImpl implements VerificationWidgetStrategy.BuildContext {

        public boolean isDirectMexBuild() {
            return VerificationWidget.this.isDirectMexBuild();
        }

        public Project getProject() {
            return fConfiguration.getProject();
        }

        public void buildStarting() {
        }

        /**
         * The build context is cleared before running so the assertion in buildIfRequestedAndRun
         * holds for the next run.
         */
        public void buildFinished() {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    cleanup();
                    startRunning();
                    fStrategy.onRebuildFinished();
                }
            });
        }

        public void buildFailed() {
            doFail(false);

        }

        public void buildCancelled() {
            doFail(true);
        }

        /**
         * Failure and cancellation both release the build context and restore the GUI before
         * notifying the strategy.
         */
        private void doFail(final boolean cancelled) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    cleanup();
                    runningStopped();
                    if (cancelled) {
                        fStrategy.onRebuildCancel();
                    } else {
                        fStrategy.onRebuildFail();
                    }
                }

            });
        }

        private void cleanup() {
            fBuildContext = null;
        }
    }
}
