/*
 * Builds the last step of the coder workflow: a success header with an icon, an optional
 * learn-more link, and a summary of the project and the last build's outputs. SummaryView listens
 * to the app model. A "last-build-type" change rebuilds the view now if it is active, or marks a
 * rebuild as pending. A build-state change only refreshes the cached fixed-point flag. Each
 * rebuild replaces the content pane, and a new ProjectSummaryView first sorts the model's output
 * files, then feeds rows to a SummaryViewBuilder. A package header button is added once a toolbar
 * builder is known; dispose removes both listeners.
 */
package com.mathworks.toolbox.coder.wfa.summary;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.FontSize;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.Artifact;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.FeatureSwitches;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.app.NotificationManager;
import com.mathworks.toolbox.coder.app.SourceSet;
import com.mathworks.toolbox.coder.app.UnifiedTargetFactory;
import com.mathworks.toolbox.coder.fixedpoint.NumericConversionMode;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.nwfa.ToolbarComponent;
import com.mathworks.toolbox.coder.nwfa.layout.AnimationPanel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.wfa.AbstractCoderStepView;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import com.mathworks.toolbox.coder.wfa.core.DescriptionLabel;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.verification.PolyspacePanelController;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the view's shared state: the cached fixed-point flag, the pending-rebuild flag and the
 * lazily created package button are read and written across activation, listener callbacks and
 * rebuild.
 */
public final class SummaryView extends AbstractCoderStepView {

    /**
     * Field initializers run after super(app, stepModel, step) returns, so getApp() is already
     * usable when the action is built here.
     */
    private final PackageAction fPackageAction = createPackageAction();
    /**
     * Both listeners are kept in fields so dispose can remove the same instances from the model.
     */
    private final PropertyChangeListener fModelListener;
    private final ChangeListener fBuildStateListener;
    /**
     * Created in the constructor, but it only gets a component to draw on at the end of each
     * rebuild.
     */
    private final NotificationManager fNotificationManager;
    /**
     * Set when a build-type change arrives while the view is inactive; the next activation reads
     * it to force a rebuild, then clears it.
     */
    private boolean fRebuildNeeded;
    /**
     * Null until the first doActivate, so the package button cannot be created before the view has
     * been activated once.
     */
    private ToolbarBuilder fToolbarBuilder;
    private ToolbarComponent fPackageButton;
    /**
     * Cached by updateBuiltWithFixedPoint; rebuild uses it to pick the help topic suffix and to
     * hide the learn-more label, and ProjectSummaryView reads it for the conversion-mode row, the
     * fixed-point output row and the tuning report.
     */
    private boolean fLastBuildUsedFixedPoint;

    public SummaryView(final CoderApp app,
                       final StepModel stepModel,
                       final Step step) {

        super(app, stepModel, step);

        // Computed before any listener is registered, so the flag is already valid if a rebuild
        // happens before the first build-state event.
        updateBuiltWithFixedPoint();

        // Listen for builds and rebuild ourselves when activated.
        getApp().getModel().addPropertyChangeListener(fModelListener =
            new PropertyChangeListener() {
                public void propertyChange(final PropertyChangeEvent e) {
                    // Only this property triggers work, and the rebuild is forced so an outdated
                    // build still gets redrawn rather than skipped.
                    if (e.getPropertyName().equals("last-build-type")) {
                        rebuildWhenActive(true);
                    }
                }
            }
        );

        // Update the 'built with fixed-point' state when the build state changes.
        getApp().getModel().addBuildStateListener(fBuildStateListener = new ChangeListener() {
            public void stateChanged(@NotNull final ChangeEvent e) {
                // Only refreshes the flag and does not redraw; the next rebuild reads the new
                // value, and rebuild also refreshes it itself.
                updateBuiltWithFixedPoint();
            }
        });

        fNotificationManager = new NotificationManager(app.getGlassPaneManager());
    }

    /**
     * Gets the type of the last build this session.  If null, falls back to
     * the current artifact output type specified by the user.
     */
    @NotNull
    private Artifact getLastBuildType() {
        final Artifact lastBuild = getApp().getModel().getLastBuildType();
        return lastBuild != null ? lastBuild : getApp().getModel().getArtifact();
    }

    /**
     * Re-check whether our build was built with fixed-point.
     */
    private void updateBuiltWithFixedPoint() {
        // True when the workflow itself is FIXED_POINT, or when a fixed-point source set exists
        // and the active input source set equals it. For example, a C workflow whose active input
        // is the converted fixed-point source gives true.
        fLastBuildUsedFixedPoint =
            (getApp().getModel().getGenericArtifact() == GenericArtifact.FIXED_POINT) ||
            ((getApp().getModel().getFixedPointSourceSet() != null) && getApp().getModel().getActiveInputSourceSet().equals(getApp().getModel().getFixedPointSourceSet()));
    }

    @Override
    protected String getHelpKey() {
        return "help_button_finish";
    }

    /**
     * The null check on fPackageButton means the header button is added at most once across
     * rebuilds, and only after a toolbar builder exists. It is hidden when the last build type is
     * MEX_FILE and shown for any other type, such as STATIC_LIBRARY.
     */
    private void updatePackageButtonAvailability() {
        if (fPackageButton == null && fToolbarBuilder != null) {
            fPackageButton = fToolbarBuilder.addHeaderButton(true, fPackageAction);
        }

        if (fPackageButton != null) {
            fPackageButton.setVisible(getLastBuildType() != Artifact.MEX_FILE);
        }
    }

    /**
     * Default handler that either shows an error dialog with the given error
     * message or displays a success notification using the provided message key.
     */
    private ParameterRunnable<String> createDefaultErrorHandler(final String successMessageKey,
                                                                final String errorMessageKey) {
        return new ParameterRunnable<String>() {
            public void run(final String errorMessage) {
                // Re-enables the package action first, whatever the outcome, undoing the
                // setBusy(true) in doPackage.
                setBusy(false);
                // A null argument means success and shows a transient notification; any non-null
                // text is the failure detail shown in an error dialog.
                if (errorMessage != null) {
                    Widgets.showErrorTextAreaDialog(getContentPane(), CoderResources.getString(errorMessageKey), errorMessage);
                } else {
                    fNotificationManager.showMessage(CoderResources.getString(successMessageKey));
                }
            }
        };
    }

    /**
     * The third argument to packageArtifacts is true only when the configuration's preferred
     * package type equals UnifiedTargetFactory.ZIP_HIERARHICAL.
     */
    private PackageAction createPackageAction() {
        return new PackageAction(getApp()) {
            protected void doPackage(final File packageFile) {
                // Disables the package action so a second package cannot start before the callback
                // from createDefaultErrorHandler re-enables it.
                setBusy(true);
                CodeGenerationUtils.packageArtifacts(getApp().getModel().getConfiguration(),
                                                     packageFile,
                                                     getApp().getModel().getConfiguration().getPreferredPackageType().equals(UnifiedTargetFactory.ZIP_HIERARHICAL),
                                                     createDefaultErrorHandler("wfa.summary.packageSuccess", "wfa.package.failure"));
            }
        };
    }

    /**
     * The toolbar builder must be stored before rebuilding, because
     * updatePackageButtonAvailability needs it to add the header button; the initial flag is not
     * used here.
     */
    public void doActivate(final ToolbarBuilder toolbarBuilder, final boolean initial) {
        fToolbarBuilder = toolbarBuilder;

        // Ensure we automatically render our summary when first activated.
        rebuildWhenActive(false);
    }

    /**
     * Force is applied only when the view is active; otherwise the request is remembered. Example:
     * a build-type event while inactive sets fRebuildNeeded, then doActivate calls this with
     * false, giving rebuild(true), and the flag is cleared.
     */
    private void rebuildWhenActive(final boolean force) {
        if (isActive()) {
            rebuild(force || fRebuildNeeded);
            fRebuildNeeded = false;
        } else {
            fRebuildNeeded = true;
        }
    }

    private void rebuild(final boolean forced) {
        // Don't show the "last build outdated" message if... 
        //      1) this is a fixed-point build, as it is done during an analysis and not during build
        //      2) this is the first activation, which has up-to-date model
        final GenericArtifact genericArtifact = getApp().getModel().getGenericArtifact();
        // When the build is outdated, a non-fixed-point view that is not on its initial activation
        // shows an info notification. An unforced rebuild then returns early and keeps the
        // previous content, for example on re-activation after the project changed with no new
        // build.
        if (!genericArtifact.equals(GenericArtifact.FIXED_POINT) && !isInitialActivation() && getApp().getModel().isBuildOutdated()) {
            showClosableNotification(CoderResources.getString("wfa.msg.status.outdated"), BuildErrorSeverity.INFO, false, null);
            if (!forced) {
                return;
            }
        }
        // Re-read here because the model may have changed since the last build-state event.
        updateBuiltWithFixedPoint();

        updatePackageButtonAvailability();

        final Icon successIcon = GuiUtils.scaleForDPI(CoderResources.getIcon("success_large.png"));
        final MJLabel successIconLabel = new MJLabel(successIcon);

        // Compute message based on workflow/output:
        final String summaryHeaderKey = "wfa.summary.successHeader";

        String successHeaderText;
        String learnMoreTextKeySuffix = "wfa.summary.learnMoreDesc.";
        String helpTopicKey = "";
        // For C and GPU, the header names the last build type, and that type picks the learn-more
        // text key and help topic. Any build type not listed leaves the key as the bare prefix and
        // the topic empty. FIXED_POINT gets no learn-more values, but its label is hidden anyway
        // because the flag was just set to true.
        switch (genericArtifact) {
            case C:
            case GPU:
                final Artifact lastBuildType = getLastBuildType();
                successHeaderText = MessageFormat.format(CoderResources.getString(summaryHeaderKey), lastBuildType.getLabel());

                switch (lastBuildType) {
                    case MEX_FILE:
                        learnMoreTextKeySuffix += "mex";
                        helpTopicKey = "learn_more_finish_mex";
                        break;
                    case EXECUTABLE:
                    case SHARED_LIBRARY:
                    case STATIC_LIBRARY:
                        learnMoreTextKeySuffix += "grt";
                        helpTopicKey = "learn_more_finish_c";
                        break;
                    case C_CODE:
                        learnMoreTextKeySuffix += "genCodeOnly";
                        helpTopicKey = "learn_more_finish_c";
                        break;
                }
                break;
            case FIXED_POINT:
                // Fills the same header template with the fixed-point label instead of an artifact
                // label.
                successHeaderText = MessageFormat.format(CoderResources.getString(summaryHeaderKey), CoderResources.getString(summaryHeaderKey + ".fixedPoint"));
                break;
            default:
                successHeaderText = "";
                break;
        }

        final MJLabel successHeader = new MJLabel(successHeaderText);
        // Bold at a 24-point size, converted by FontSize into the Java font size.
        successHeader.setFont(successHeader.getFont().deriveFont(Font.BOLD, FontSize.createFromPointSize(24).getJavaSize()));
        successHeader.setName("wfa.summary.header.label");

        // Copied into a final local so the hyperlink handler can capture it. Example: a MEX build
        // from fixed-point input gives "learn_more_finish_mex_fp".
        final String helpTopicKeyFinal = helpTopicKey + (fLastBuildUsedFixedPoint ? "_fp" : "");

        // Columns are a growing margin, the icon, a gap, a 400dlu content column and a growing
        // margin. Rows are a margin, the header, the learn-more line, a gap, the summary capped at
        // 360dlu, and a margin.
        final FormLayout layout = new FormLayout("20dlu:grow(0.4), d, 20dlu, left:400dlu, 20dlu:grow(0.5)",
                                           "10dlu:grow(0.5), d, p, 10dlu:grow(0.1), top:min(d;360dlu):grow, 10dlu:grow(0.3)");
        final AnimationPanel contentArea = new AnimationPanel(layout, getApp().getAnimator());

        final CellConstraints cc = new CellConstraints();

        // Clearing the pane first makes each rebuild replace the old content instead of stacking
        // new panels under it.
        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());

        // Add header components.
        contentArea.add(successIconLabel, cc.xy(2, 2));
        // The header spans columns 4 and 5 so long text can run into the right margin.
        contentArea.add(successHeader, cc.xywh(4, 2, 2, 1));
        
        // don't show summary for Fixed-Point Workflow
        if (!fLastBuildUsedFixedPoint) {
            // The link handler opens the help topic computed above, with the "_fp" suffix when the
            // build used fixed-point.
            final DescriptionLabel learnMoreLabel = new DescriptionLabel(GuiDefaults.insertLearnMoreTokens(CoderResources.getString(learnMoreTextKeySuffix)),
                                                                           "wfa.learnMore.link",
                                                                           new HyperlinkTextLabel.HyperlinkHandler() {
                                                                               public void processHyperlink(final String s) {
                                                                                   getApp().showLearnMore(helpTopicKeyFinal);
                                                                               }
                                                                           });
            contentArea.add(learnMoreLabel.getComponent(), cc.xywh(4, 3, 2, 1));
        }

        // A new summary is built on every rebuild, so its file catalog reflects the model's
        // current output files.
        final ProjectSummaryView projectSummaryView = new ProjectSummaryView(new SimpleVerticalSummaryViewBuilder());
        contentArea.add(projectSummaryView.getComponent(), cc.xy(4, 5));

        getContentPane().add(contentArea, BorderLayout.CENTER);
        
        // Revalidate and repaint are needed because children were swapped on a container that may
        // already be showing.
        getContentPane().revalidate();
        getContentPane().repaint();

        // Later notifications are drawn over the new content area, not the one just removed.
        fNotificationManager.setComponent(contentArea);
    }

    public void doDeactivate() {}

    /**
     * Busy state only toggles the package action; nothing else in the view is disabled.
     */
    private void setBusy(final boolean busy) {
        fPackageAction.setEnabled(!busy);
    }

    public void dispose() {
        // Listeners are removed before super.dispose so the model stops calling back into a
        // disposed view.
        getApp().getModel().removePropertyChangeListener(fModelListener);
        getApp().getModel().removeBuildStateListener(fBuildStateListener);
        super.dispose();
    }

    @Override
    public boolean shouldStretch() {
        return true;
    }

    /**
     * A non-static inner class, so it reads the outer view's app model and fixed-point flag
     * directly. All file sorting happens once, in the constructor.
     */
    private class ProjectSummaryView {
        private final JComponent fPanel;

        /**
         * Binaries kept for the last build type: only MEX files for a MEX build, executables only
         * for an EXECUTABLE build, and other binaries always.
         */
        private Set<File> fBinaryFiles = new HashSet<File>();
        private final Set<File> fExampleMainFiles = new HashSet<File>();
        /**
         * An executable found when the build type is not EXECUTABLE; it is shown next to the
         * example main folder instead of with the binaries.
         */
        private File fExampleMainExecutableFile = null;
        /**
         * Reports and Polyspace results are stored as FileModel entries, so each carries its own
         * display text and open action.
         */
        private final List<FileModel> fReports = new ArrayList<FileModel>();
        private final List<FileModel> fPolyspaceResults = new ArrayList<FileModel>();

        /**
         * Rows appear in the order the builder is called, and catalogOutputFiles must run first
         * because the later rows read the sets it fills.
         */
        ProjectSummaryView(final SummaryViewBuilder builder) {

            // Catalog output files for display.
            catalogOutputFiles();

            // Create the panel.
            fPanel = new MJPanel();
            // The builder gets its parent panel before any add call.
            builder.init(fPanel);

            // Build-independent info (based on project).
            builder.addTitle(CoderResources.getString("wfa.summary.projectSummary.title"));
            builder.addDivider();
            builder.addFileList(CoderResources.getString("wfa.summary.projectSummary.entryPoints"),
                                getApp().getModel().getEntryPointFiles());
                                
            final GenericArtifact genericArtifact = getApp().getModel().getGenericArtifact();
            // This overload carries extra info text and no tag.
            builder.addField(CoderResources.getString("wfa.summary.projectSummary.workflow"),
                        genericArtifact.getProductLabel(),
                        genericArtifact.getWorkflowDescription(),
                        null);

            // Show the numeric conversion setting when fixed-point conversion
            // is supported.
            if (getApp().getModel().getSupportedGenericArtifacts().contains(GenericArtifact.FIXED_POINT)) {
                final String fpMessageLabelKey = "wfa.summary.projectSummary.conversionMode";
                final NumericConversionMode conversionMode = getApp().getModel().getNumericConversionMode();
                final String fpMessageKey;

                // Reports fixed-point only when the mode is FIXED_POINT and the last build really
                // used fixed-point input. A FIXED_POINT mode with a build from the original source
                // falls through to "none".
                if (conversionMode == NumericConversionMode.FIXED_POINT && fLastBuildUsedFixedPoint) {
                    fpMessageKey = "wfa.summary.projectSummary.conversionMode.fixedPoint";
                } else if (conversionMode == NumericConversionMode.SINGLE) {
                    fpMessageKey = "wfa.summary.projectSummary.conversionMode.singles";
                } else {
                    // either no conversion or fixed-point conversion without
                    // a fixed-point build
                    fpMessageKey = "wfa.summary.projectSummary.conversionMode.none";
                }

                builder.addField(CoderResources.getString(fpMessageLabelKey),
                                 CoderResources.getString(fpMessageKey),
                                 null,
                                 "wfa.summary.fixedPointEnabled.label");
            }

            final File projectFile = getApp().getModel().getConfiguration().getFile();
            // Passing the File as well as its name lets the builder tie the row to the project
            // file itself.
            builder.addField(CoderResources.getString("wfa.summary.projectSummary.projectFile"),
                             projectFile.getName(),
                             projectFile);

            // Last (or current, if not built yet) build info.
            builder.addTitle(CoderResources.getString("wfa.summary.outputSummary.title"));
            builder.addDivider();
            // The first generated source file that is not a generated main; the row shows its
            // parent directory alongside the file.
            final File mainOutputFile = getFirstNonMainOutputFile();
            if (mainOutputFile != null) {
                final File mainOutputDir = mainOutputFile.getParentFile();
                            
                final String buildDescription;
                if (getApp().getModel().getGenericArtifact() != GenericArtifact.GPU) {
                    buildDescription = "wfa.summary.outputSummary.ccode";
                }
                else {
                    buildDescription = "wfa.summary.outputSummary.gpucode";
                }
                            
                builder.addField(CoderResources.getString(buildDescription),
                                 mainOutputDir,
                                 mainOutputFile);
            }
            if (!fBinaryFiles.isEmpty()) {
                builder.addField(CoderResources.getString("wfa.summary.outputSummary.binaries"),
                                 fBinaryFiles);
            }
            if (!fExampleMainFiles.isEmpty()) {
                // Takes one file from a HashSet, so which one is not defined when several exist;
                // only its parent folder is shown.
                final File mainFile = fExampleMainFiles.iterator().next();
 
                // The example-main row holds the main file's folder and, if one was found, the
                // executable built from it.
                final Set<File> files = new HashSet<File>();
                files.add(mainFile.getParentFile());
                if (fExampleMainExecutableFile != null) {
                    files.add(fExampleMainExecutableFile);
                }
                
                builder.addField(CoderResources.getString("wfa.summary.outputSummary.exampleMain"),
                                 files);
            }
 
            if (fLastBuildUsedFixedPoint) {
                final SourceSet fixedPointSourceSet = getApp().getModel().getFixedPointSourceSet();
                // The row points at the folder of one file from the fixed-point source set, and is
                // skipped when the set is null or empty.
                if (fixedPointSourceSet != null && !fixedPointSourceSet.getFiles().isEmpty()) {
                    final File fixedPointFile = fixedPointSourceSet.getFiles().iterator().next();
                    builder.addField(CoderResources.getString("wfa.summary.outputSummary.fixedPointMatlab"),
                        fixedPointFile.getParentFile(),
                        fixedPointFile);
                }
            }
            if (!fReports.isEmpty()) {
                builder.addField(CoderResources.getString("wfa.summary.outputSummary.reports"),
                                 fReports);
            }
            if (!fPolyspaceResults.isEmpty()) {
                // The Polyspace row label comes from the Polyspace message bundle for the default
                // locale.
                builder.addField(XMLMessageSystem.getBundle("polyspace:gui:pslink", Locale.getDefault())
                                 .getString("polyspaceKey"), fPolyspaceResults);
            }
        }

        public JComponent getComponent() {
            return fPanel;
        }

        /**
         * Each output file lands in at most one bucket, tested in order: generated main, then
         * binary, then report. If several executables are found outside an EXECUTABLE build, the
         * last one seen is kept in fExampleMainExecutableFile.
         */
        private void catalogOutputFiles() {
            // Make sure we're on the EDT.
            MJUtilities.assertEventDispatchThread();

            // Catalog the output files to help us construct our view... 
            fExampleMainFiles.clear();
            fReports.clear();
            fPolyspaceResults.clear();
            final Artifact outputType = getLastBuildType();
            
            for (final File file : getApp().getModel().getOutputFiles()) {

                if (CoderFileSupport.isGeneratedMainFile(file)) {
                    fExampleMainFiles.add(file);
                } else if (CoderFileSupport.isGeneratedBinaryFile(file)) {
                    if (outputType.equals(Artifact.MEX_FILE)) {
                        if (CoderFileSupport.isGeneratedMexFile(file)) {
                            fBinaryFiles.add(file);
                        }
                    }
                    else if (CoderFileSupport.isExecutableFile(file)) {
                        if (outputType == Artifact.EXECUTABLE) {
                            fBinaryFiles.add(file);
                        }
                        else {
                            fExampleMainExecutableFile = file;
                        }
                    }
                    else {
                        fBinaryFiles.add(file);
                    }
                } else if (CoderFileSupport.isGeneratedReportFile(file)) {
                    fReports.add(new FileModel() {
                        public File getFile() {
                            return file;
                        }

                        public String getDisplayText() {
                            return CoderResources.getString("wfa.summary.outputSummary.codegen.report");
                        }

                        public Runnable getCallback() {
                            return new Runnable() {
                                public void run() {
                                    GuiDefaults.openCodegenReport(file);
                                }
                            };
                        }
                    });
                }
            }
            // Polyspace results are looked up only when the feature switch and the integration are
            // both on, and the output-folder settings are read only when a
            // PolyspacePanelController instance exists.
            if (FeatureSwitches.isIntegratePolyspace() && Utilities.hasPolyspaceIntegration()){
                String logFolder = new String();
                boolean logFolderUnique = false;
                if (PolyspacePanelController.getInstance() != null) {
                    logFolder = getApp().getModel().getConfiguration()
                            .getParamAsString("param.psOutputFolder");
                    logFolderUnique = getApp().getModel().getConfiguration()
                            .getParamAsBoolean("param.psUniqueOutPutState");
                }
                //use logFolder
                if (logFolder != null) {
                    final String projectName = getApp().getModel().getCompiledArtifactName();
                    // Substitutes the compiled artifact name for the token; for example
                    // "out/$codegenName$" with the name "foo" becomes "out/foo".
                    logFolder = logFolder.replace("$codegenName$", projectName);
                    final String projectPath = getApp().getModel().getProjectWorkingFolder();
                    File logFile = new File(logFolder);
                    // A relative folder is resolved against the project working folder.
                    if (!logFile.isAbsolute()) {
                        logFile = new File(projectPath + File.separator + logFolder);
                    }
                    File realLogFile = logFile;
                    // For unique output folders, it walks base, base_1, base_2 and so on while
                    // each is a directory. Example: base and base_1 exist but base_2 does not,
                    // giving base_1; if base itself is not a directory, base is kept.
                    if (logFolderUnique) {
                        // Use the last existing folder of the numbered sequence.
                        int i = 0;
                        File candidate = logFile;
                        while (candidate.isDirectory()) {
                            realLogFile = candidate;
                            i++;
                            candidate = new File(logFile + "_" + i);
                        }
                    }

                    final File polyspaceProgressFile = realLogFile;
                    if (polyspaceProgressFile.exists()) {
                        // The result folder is expected to be a child of the log folder named
                        // after the compiled artifact.
                        final File polyspaceResultFile = new File(polyspaceProgressFile.getAbsolutePath() + File.separator
                                + projectName);
                        if (polyspaceResultFile.exists()) {
                            fPolyspaceResults.add(new FileModel() {
                                public File getFile() {
                                    return polyspaceResultFile;
                                }

                                public String getDisplayText() {
                                    return polyspaceResultFile.getAbsolutePath();
                                }

                                public Runnable getCallback() {
                                    return new Runnable() {
                                        public void run() {
                                            // Opens the results by calling the MATLAB function
                                            // pslinkfun with "openresults" and the results folder.
                                            PolyspacePanelController.runMatlabFunctionWithoutError("pslinkfun", null, 0, "openresults",
                                                    "-resultsfolder", polyspaceResultFile.toString());
                                        }
                                    };
                                }
                            });
                        }
                    }
                }
            }
            // The fixed-point tuning report is looked for only when the build used fixed-point and
            // a fixed-point source set exists.
            if (fLastBuildUsedFixedPoint && getApp().getModel().getFixedPointSourceSet() != null) {
                // Scan for a fixed-point tuning report.
                final Set<File> fpFiles = getApp().getModel().getFixedPointSourceSet().getFiles();
                if (!fpFiles.isEmpty()) {
                    final File anyFPFile = fpFiles.iterator().next();

                    final File fixedPointReportFile = new File(anyFPFile.getParent() + File.separator
                            + getApp().getModel().getEntryPoint().getName().replaceAll("\\.m*$", "_report.html"));
                    if (fixedPointReportFile.exists()) {
                        fReports.add(new FileModel() {
                            public File getFile() {
                                return fixedPointReportFile;
                            }

                            public String getDisplayText() {
                                return CoderResources.getString("wfa.summary.outputSummary.fixedpoint.report");
                            }

                            public Runnable getCallback() {
                                return new Runnable() {
                                    public void run() {
                                        // Calls MATLAB's web function on the report path with the
                                        // "-new" option.
                                        new Matlab().fevalNoOutput("web",
                                                                   new Object[] {fixedPointReportFile.getAbsolutePath(),
                                                                                 "-new"});
                                    }
                                };
                            }
                        });
                    }
                }
            }
        }

        /**
         * Walks the model's output files in iteration order and returns null when none qualifies,
         * so the output row is then left out.
         */
        private File getFirstNonMainOutputFile() {
            for (final File file : getApp().getModel().getOutputFiles()) {
                if (CoderFileSupport.isGeneratedSourceFile(file) &&
                    !CoderFileSupport.isGeneratedMainFile(file)) {
                    return file;
                }
            }
            return null;
        }
    }


    /**
     * Receives the summary rows in call order after init; the overloads differ in what the value
     * is: plain text with info and tag, text tied to a file, a directory with its file, a set of
     * files, or FileModel entries.
     */
    interface SummaryViewBuilder {
        void init(JComponent parent);
        
        void addTitle(String title);

        void addDivider();

        void addField(String fieldName,
                      String fieldValue,
                      String fieldInfo,
                      String fieldTag);

        void addField(String fieldName,
                      String fieldValue,
                      File file);

        void addField(String fieldName,
                      String fieldValue,
                      File file,
                      Runnable fileCallback);

        void addField(String fieldName,
                      File dirFile,
                      File actualFile);

        void addField(String name,
                      Set<File> outputs);

        void addField(String name,
                      List<FileModel> outputs);

        void addFileList(String fieldName,
                         Set<File> files);
    }

    /**
     * One clickable output entry: the file, the text to show for it, and the action to run when it
     * is chosen.
     */
    public static interface FileModel {
        File getFile();

        String getDisplayText();

        Runnable getCallback();
    }
}
