/*
 * Runs the check-for-issues step: it builds the entry points as MEX, optionally runs a test
 * snippet against the build, and stores the outcome as a status string in the project
 * configuration. Each build-and-test cycle goes from doBuildAndTest to a MexBuilder subclass
 * chosen by whether fixed-point conversion is on, then through the inference, build and test
 * phases, and ends in taskCompleted. taskCompleted updates the view and the stored status, and
 * calls test() after a successful build. While the builder works, configuration flags are changed
 * temporarily and restored afterwards. Listeners on the app model, the entry-point files and the
 * fixed-point facet reset or refresh the step when its inputs change.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.fileutils.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.logui.LogDisplay;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Profile;
import com.mathworks.project.impl.model.ProfileManager;
import com.mathworks.toolbox.coder.app.Artifact;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.CoderAppModel;
import com.mathworks.toolbox.coder.app.CoderBuildType;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.app.TabbedOutputContext;
import com.mathworks.toolbox.coder.app.TestHarness;
import com.mathworks.toolbox.coder.app.TestHarnessAdapter;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointBuildManager;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapterFactory;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointRestorationHelper;
import com.mathworks.toolbox.coder.mi.CodeCoverageMI;
import com.mathworks.toolbox.coder.mi.StructureUtils;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.InferenceModel;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.nide.impl.CoderNideAppModel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.TestBenchResult;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.util.InternalUtilities;
import com.mathworks.toolbox.coder.wfa.CoderStepModel;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModelAdapter;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointAppFacet;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointAppFacetImpl;
import com.mathworks.util.ParameterRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model for the verify compatibility (check for issues) workflow step.
 */
public final class VerifyCompatibilityModel {

    /**
     * Configuration key that persists the last verification outcome as one of the STATUS_ option
     * strings below, so a reopened project can show whether this step passed.
     */
    public static final String VERIFICATION_STATUS_KEY = "param.VerificationStatus";
    public static final String ENABLE_CODE_COVERAGE_KEY = "param.EnableCRICodeCoverage";

    /**
     * Stored values for VERIFICATION_STATUS_KEY: inactive after inputs change, one failure value
     * for each phase, and passed once the test phase succeeds.
     */
    private static final String STATUS_INACTIVE = "option.VerificationStatus.Inactive";
    private static final String STATUS_FAILED_INFERENCE = "option.VerificationStatus.FailedInference";
    private static final String STATUS_FAILED_BUILD = "option.VerificationStatus.FailedBuild";
    private static final String STATUS_FAILED_TEST = "option.VerificationStatus.FailedTest";
    private static final String STATUS_PASSED = "option.VerificationStatus.Passed";

    /**
     * Holds the snippet from the last successful build; activate reads it back to replay that run
     * as a restoration.
     */
    private static final String PARAM_LAST_TEST_SNIPPET = "var.lastCfiTestSnippet";
    /**
     * Boolean configuration variable for running the step on the GPU; it only has an effect when
     * the generic artifact is GPU and a GPU is present.
     */
    static final String GPU_MODE_PARAM = "var.checkIssuesGpu";

    private final CoderApp fApp;

    /**
     * The UI the model drives; phase progress, test execution and output contexts all go through
     * this binding.
     */
    final VerifyCompatibilityViewBinding fView;
    /**
     * Coverage data for the test run; it is handed to the NIDE model after each test and reset to
     * null before each build.
     */
    final CodeCoverageModel fCoverageModel;
    private final CoderNideAppModel fNideAppModel;
    /**
     * Null when no fixed-point facet is installed, so every use of it is null-checked or sits in
     * the fixed-point builder.
     */
    final FixedPointAppFacet fFixedPointFacet;
    private final ProfileSyncPropertyChangeListener fProfileSyncListener;

    /**
     * The active builder; initBuildManager keeps its type in line with isUsingFixedPoint, and it
     * is null until the first activation or after a fixed-point toggle before the view exists.
     */
    private MexBuilder fMexBuilder;
    /**
     * Context of the current or last run; the builders read its snippet and restoration flag
     * during async callbacks, so it must be set before a build starts.
     */
    BuildAndTestContext fContext;
    /**
     * Set by notifyOfInferenceSuccess during a build; taskCompleted uses it to tell a build
     * failure from an inference failure.
     */
    private boolean fInferenceSuccess;
    private boolean fViewInitialized;
    /**
     * True from the start of a build until taskCompleted runs; notifyOfInferenceSuccess is ignored
     * while this is false.
     */
    private boolean fBuilding;
    /**
     * Set by dispose so that late completion callbacks do not touch the view.
     */
    private boolean fDisposed;

    /**
     * Wires listeners so the step resets or refreshes when fixed-point mode, entry-point files,
     * artifact, GPU mode or the selected step change; no builder is created here, activate does
     * that.
     */
    VerifyCompatibilityModel(final CoderApp app, final VerifyCompatibilityViewBinding view) {
        fApp = app;
        fView = view;
        // The coverage model reports itself enabled in every case, so a coverage display never
        // hides on that flag.
        fCoverageModel = new CodeCoverageModel(FixedPointDataAdapterFactory.create(fApp.getModel().getConfiguration())) {
            @Override
            public boolean isEnabled() {
                return true;
            }
        };
        fNideAppModel = new CoderNideAppModel(fApp.getModel(), null, fApp.getModel().getInferenceModel());
        fFixedPointFacet = app.getModel().getInstalledFacet(FixedPointAppFacet.class);
        if (fFixedPointFacet != null) {
            fFixedPointFacet.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent event) {
                    // Toggling fixed-point conversion changes which builder is needed; before the
                    // view is initialized the builder is dropped so activate creates the right
                    // one.
                    if (event.getPropertyName().equals("fixed-point-enabled")) {
                        if (fViewInitialized) {
                            initBuildManager();
                        } else {
                            fMexBuilder = null;
                        }
                        // Coverage from the previous builder's run no longer applies, so it is
                        // cleared along with the builder switch.
                        resetCodeCoverage();
                        fApp.getAdvisor().getModel().refreshCompletion(CoderStepModel.VERIFY_COMPATIBILITY_STEP);
                    }
                }
            });
        }
        fView.setNideAppModel(fNideAppModel);
        fApp.getModel().getEntryPointFileSet().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                // Any change to the entry-point files makes the stored result stale, so the status
                // goes back to inactive and the view is reset to the not-passed state.
                if (event.getPropertyName().equals("files")) {
                    setSerializedStatus(STATUS_INACTIVE);
                    fView.init(false);
                }
            }
        });
        fApp.getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                // These properties change whether the GPU test phase can run and whether the step
                // counts as complete, so both are recomputed.
                if (event.getPropertyName().equals("generic-artifact") ||
                        event.getPropertyName().equals("fixed-point-step-enabled") ||
                        event.getPropertyName().equals(GPU_MODE_PARAM)) {
                    fApp.getAdvisor().getModel().refreshCompletion(CoderStepModel.VERIFY_COMPATIBILITY_STEP);
                    updatePhases();
                }
            }
        });
        fApp.getAdvisor().getModel().addStepModelListener(new StepModelAdapter() {
            @Override
            public void stepSelected(final Step step, final boolean wasDeselected) {
                // Leaving this step turns off forced MEX builds; activate turns them back on when
                // the step is shown again.
                if (step != CoderStepModel.VERIFY_COMPATIBILITY_STEP) {
                    fApp.getModel().setForceMexBuild(false);
                }
            }
        });
        // Built eagerly so it captures the "profile.mex" profile once; it is only attached to the
        // configuration by setMexProfileSynchronization.
        fProfileSyncListener = new ProfileSyncPropertyChangeListener();
    }

    /**
     * Activates the step; optionally re-runs the last test snippet as a restoration.
     */
    void activate(final boolean restoreLastTest) {
        // Forces MEX builds while the step is active; cleanup and leaving the step reset this to
        // false.
        fApp.getModel().setForceMexBuild(true);
        if (fMexBuilder == null) {
            initBuildManager();
        }
        // The view is initialized once, from the stored status, so a project that passed earlier
        // shows as passed without rebuilding.
        if (!fViewInitialized) {
            fView.init(isSerializedPass());
            fViewInitialized = true;
        }
        // A restoration replays the last successful snippet; nothing is replayed when none was
        // stored or it is empty.
        if (restoreLastTest) {
            final String lastTestSnippet = fApp.getModel().getConfiguration().getParamAsString(PARAM_LAST_TEST_SNIPPET);
            if (lastTestSnippet != null && !lastTestSnippet.isEmpty()) {
                doBuildAndTest(new BuildAndTestContext() {
                    @NotNull
                    @Override
                    public String getTestSnippet() {
                        return lastTestSnippet;
                    }

                    @Override
                    public boolean isRestoration() {
                        return true;
                    }
                });
            }
        }
        // Recomputed on every activation because GPU availability or the GPU mode flag may have
        // changed while the step was hidden.
        updatePhases();
    }

    boolean isCoderMode() {
        return !isUsingFixedPoint();
    }

    void deactivate() {
        // Deactivation and dispose share cleanup; only dispose sets the flag that blocks later
        // callbacks.
        cleanup();
    }

    void dispose() {
        cleanup();
        fDisposed = true;
    }

    UnifiedModel getUnifiedModel() {
        return fNideAppModel.getCurrentModel();
    }

    private void cleanup() {
        // Undoes what activate and executeAsMex changed: forced MEX builds, and the GPU,
        // conversion and coverage flags saved by the builder.
        fApp.getModel().setForceMexBuild(false);
        if (fMexBuilder != null) {
            fMexBuilder.restoreState();
        }
    }

    /**
     * True when a fixed-point facet exists but has not been built yet; the fixed-point build
     * manager uses this to force its first build.
     */
    private boolean isForceBuild() {
        return fFixedPointFacet != null && !fFixedPointFacet.isInitiallyBuilt();
    }

    boolean isUsingFixedPoint() {
        return fFixedPointFacet != null && fFixedPointFacet.isConversionEnabled();
    }

    public void setCodeCoverageEnabled(final boolean enabled) {
        fApp.getModel().getConfiguration().setParamAsBoolean(ENABLE_CODE_COVERAGE_KEY, enabled);
    }

    public boolean isCodeCoverageEnabled() {
        return fApp.getModel().getConfiguration().getParamAsBoolean(ENABLE_CODE_COVERAGE_KEY);
    }

    /**
     * Setting the NIDE coverage model to null hides the old coverage; test() sets it again after
     * the next run.
     */
    private void resetCodeCoverage() {
        fNideAppModel.setCoverageModel(null);
    }

    /**
     * Compares the stored status with the passed value; an inactive or failed status both give
     * false.
     */
    private boolean isSerializedPass() {
        return getSerializedStatus().equals(STATUS_PASSED);
    }

    private String getSerializedStatus() {
        return fApp.getModel().getConfiguration().getParamAsString(VERIFICATION_STATUS_KEY);
    }

    private void setSerializedStatus(final String status) {
        fApp.getModel().getConfiguration().setParamAsString(VERIFICATION_STATUS_KEY, status);
        // Each status change also refreshes the advisor's completion state for this step, which is
        // why status writes go through this method.
        fApp.getAdvisor().getModel().refreshCompletion(CoderStepModel.VERIFY_COMPATIBILITY_STEP);
    }

    void buildAndTest(final String testSnippet) {
        doBuildAndTest(new BuildAndTestContext() {
            @NotNull
            @Override
            public String getTestSnippet() {
                return testSnippet;
            }

            @Override
            public boolean isRestoration() {
                return false;
            }
        });
    }

    private void doBuildAndTest(final BuildAndTestContext context) {
        // A restoration only runs if the builder can restore; a normal run always goes ahead.
        if (!context.isRestoration() || fMexBuilder.isRestorable()) {
            fContext = context;
            // With GPU coder selected, GPU mode on and no GPU present, the MEX is only built and
            // no test runs.
            if (isGpuCoder()
                    && !Utilities.hasGpu(fApp.getModel().getConfiguration())
                    && fApp.getModel().getConfiguration().getParamAsBoolean(GPU_MODE_PARAM)) {
                fMexBuilder.build();
            } else {
                fMexBuilder.buildAndTest();
            }
        }
    }

    private void initBuildManager() {
        // With no view there is nothing to report progress to, so no builder is kept.
        if (fView == null) {
            fMexBuilder = null;
            return;
        }
        // The existing builder is kept when its type already matches the fixed-point mode, so
        // repeated calls do not throw away build state.
        if (fMexBuilder != null && ((isUsingFixedPoint() && fMexBuilder instanceof FixedPointMexBuilder) ||
                (!isUsingFixedPoint() && fMexBuilder instanceof NormalMexBuilder))) {
            return;
        }
        // Replacing a builder invalidates its result: the status returns to inactive, the view is
        // reset and the old builder releases its callbacks.
        if (fMexBuilder != null) {
            setSerializedStatus(STATUS_INACTIVE);
            fView.init(false);
            fMexBuilder.dispose();
        }
        if (isUsingFixedPoint()) {
            fMexBuilder = new FixedPointMexBuilder();
        } else {
            fMexBuilder = new NormalMexBuilder();
        }
        // The NIDE view shows the new builder's model: an InferenceModel for normal builds, the
        // ConversionModel for fixed point.
        fNideAppModel.setCurrentUnifiedModel(fMexBuilder.getUnifiedModel());
    }

//============================================================================
// Utility methods.
//============================================================================

    boolean isRestoring() {
        // True only while the current context is a restoration; taskCompleted uses this to replay
        // the stored status rather than write a new one.
        return fContext != null && fContext.isRestoration();
    }

    void notifyOfInferenceSuccess() {
        // Ignored outside a build; inside one it closes the inference phase and opens the build
        // phase in the view.
        if (fBuilding) {
            fInferenceSuccess = true;
            fView.processCompleting(StepPhase.INFERENCE, null);
            fView.processBeginning(StepPhase.BUILD);
        }
    }

    /**
     * When enabled, parameter changes are mirrored into the MEX profile unless that profile is
     * already the active one; when disabled the listener is removed.
     */
    void setMexProfileSynchronization(final boolean enabled) {
        if (enabled) {
            final Profile activeProfile = fApp.getModel().getConfiguration().getActiveProfile();
            if (!fProfileSyncListener.getMexProfile().equals(activeProfile)) {
                fApp.getModel().getConfiguration().addPropertyChangeListener(fProfileSyncListener);
            }
        } else if (!enabled) {
            fApp.getModel().getConfiguration().removePropertyChangeListener(fProfileSyncListener);
        }
    }

    @Nullable
    File getMexFile() {
        // Returns the first output file that is a MEX file whose name starts with the configured
        // output name; for example, "foo_mex" matches "foo_mex.mexa64". Returns null when none
        // matches.
        for (final File file : fNideAppModel.getOutputFiles()) {
            if (MLFileUtils.isMexFile(file.getName()) &&
                    file.getName().startsWith(fApp.getModel().getConfiguration().getParamAsString("param.mex.outputfile"))) {
                return file;
            }
        }
        return null;
    }

    private void updatePhases() {
        // Without a GPU the GPU mode flag is cleared, so a GPU project falls back to a CPU build.
        if (fApp.getModel().getGenericArtifact() == GenericArtifact.GPU && !Utilities.hasGpu(fApp.getModel().getConfiguration())) {
            fApp.getModel().getConfiguration().setParamAsBoolean(GPU_MODE_PARAM, false);
        }
        // The test phase counts as supported unless GPU coder is selected, GPU mode is on and no
        // GPU is present.
        fView.setPhaseSupported(StepPhase.TEST, !isGpuCoder() || !fApp.getModel().getConfiguration().getParamAsBoolean(GPU_MODE_PARAM) || Utilities.hasGpu(fApp.getModel().getConfiguration()));
    }

    private boolean isGpuCoder() {
        return fApp.getModel().getGenericArtifact() == GenericArtifact.GPU;
    }

//============================================================================
// Static utilities
//============================================================================

    public static boolean isVerifyPassable(final CoderAppModel model) {
        // The step is passable when the fixed-point step is enabled, or when the stored status is
        // not an inference or build failure; INACTIVE, PASSED and FAILED_TEST all pass.
        final String status = model.getConfiguration().getParamAsString(VERIFICATION_STATUS_KEY);
        return model.isFixedPointStepEnabled() || (!status.equals(STATUS_FAILED_BUILD) && !status.equals(STATUS_FAILED_INFERENCE));
    }

//============================================================================
// Build manager classes.
//============================================================================

    private abstract class MexBuilder {
        /**
         * Base for both builders: holds the phase state machine, saves and restores the
         * configuration flags around each MEX run, and leaves the actual build and the coverage
         * collection to subclasses.
         */
        private final TestHarness fTestHarness;

        private Artifact fArtifact;
        /**
         * A Boolean rather than a boolean so that null can mean no GPU setting is waiting to be
         * restored.
         */
        private Boolean fGpuEnabled;
        private boolean fConversionEnabled;
        private boolean fCoverageEnabled;
        private boolean fDoTest;

        MexBuilder(final TestHarness harness) {
            fTestHarness = harness;
        }

        /**
         * Saves the artifact, GPU, conversion and coverage flags so restoreState can put them back
         * after executeAsMex overrides them.
         */
        private void markCurrentState() {
            fArtifact = fApp.getModel().getArtifact();
            fGpuEnabled = Utilities.isGpuCoderEnabled(fApp.getModel().getConfiguration());
            fConversionEnabled = fFixedPointFacet != null && fFixedPointFacet.isConversionEnabled();
            fCoverageEnabled = fFixedPointFacet != null && fFixedPointFacet.getDataAdapter() != null &&
                    fFixedPointFacet.getDataAdapter().isCoverageEnabled();
        }

        /**
         * Runs on the event thread. It first restores the saved flags and clears fBuilding. Then
         * it reports the finished phase, either from this run or, for a restoration, by replaying
         * the stored status. After a successful build it moves on to test().
         */
        final void taskCompleted(final boolean successful) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    restoreState();
                    fBuilding = false;
                    // After dispose, the flags are still restored, but the view and status are
                    // left alone.
                    if (fDisposed) {
                        return;
                    }
                    if (!isRestoring()) {
                        StepPhase phase;
                        FailureCode failureCode;
                        // fDoTest is true while the build phase is still running and false once
                        // the test phase has started. For example, a failed build after inference
                        // succeeded reports BUILD with FAILED_BUILD, and a failed test reports
                        // TEST with FAILED_TEST.
                        if (fDoTest) {
                            if (fInferenceSuccess) {
                                phase = StepPhase.BUILD;
                                failureCode = successful ? null : FailureCode.FAILED_BUILD;
                            } else {
                                phase = StepPhase.INFERENCE;
                                failureCode = successful ? null : FailureCode.FAILED_INFERENCE;
                            }
                        } else {
                            phase = StepPhase.TEST;
                            failureCode = successful ? null : FailureCode.FAILED_TEST;
                        }

                        // The status is only written on failure or at the end of the test phase. A
                        // successful build followed by a test writes nothing here, and the test
                        // outcome later writes PASSED or FAILED_TEST. With build() alone, fDoTest
                        // is false, so success writes PASSED.
                        if (!successful || !fDoTest) {
                            setSerializedStatus(successful ? STATUS_PASSED : fDoTest ? fInferenceSuccess ? STATUS_FAILED_BUILD : STATUS_FAILED_INFERENCE : STATUS_FAILED_TEST);
                        }

                        fView.processCompleting(phase, failureCode);
                    } else {
                        // A failed restoration replays the stored status phase by phase. For
                        // example, a stored FAILED_BUILD status marks inference done and build
                        // failed. Any other status marks inference and build done, marks the test
                        // from the status, and resets the view.
                        if (!successful) {
                            if (STATUS_FAILED_INFERENCE.equals(getSerializedStatus())) {
                                fView.processCompleting(StepPhase.INFERENCE, FailureCode.FAILED_INFERENCE);
                            } else {
                                fView.processCompleting(StepPhase.INFERENCE, null);
                                if (STATUS_FAILED_BUILD.equals(getSerializedStatus())) {
                                    fView.processCompleting(StepPhase.BUILD, FailureCode.FAILED_BUILD);
                                } else {
                                    fView.processCompleting(StepPhase.BUILD, null);
                                    fView.processCompleting(StepPhase.TEST, STATUS_FAILED_TEST.equals(getSerializedStatus()) ? FailureCode.FAILED_TEST : null);
                                    fView.init(false);
                                }
                            }
                        } else {
                            // A successful restoration either finishes the test phase and clears
                            // the context, or closes inference and build before the test runs.
                            if (!fDoTest) {
                                fContext = null;
                                fView.processCompleting(StepPhase.TEST, null);
                            } else {
                                fView.processCompleting(StepPhase.INFERENCE, null);
                                fView.processCompleting(StepPhase.BUILD, null);
                            }
                        }
                    }

                    // The snippet is saved before test() is called, so a later activate can replay
                    // this run; test() clears fDoTest, which stops this branch from running twice.
                    if (successful && fDoTest) {
                        fApp.getModel().getConfiguration().setParamAsString(PARAM_LAST_TEST_SNIPPET, fContext.getTestSnippet());
                        test();
                    }
                }
            });
        }

        final void build() {
            buildAndTestIfDesired(false);
        }

        final void buildAndTest() {
            buildAndTestIfDesired(true);
        }

        void dispose() { }

        private void buildAndTestIfDesired(final boolean doTest) {
            // Only one build may run at a time; fBuilding is cleared only in taskCompleted.
            assert !fBuilding;

            // Resetting fInferenceSuccess here lets taskCompleted tell the phase apart for this
            // run only.
            fDoTest = doTest;
            fInferenceSuccess = false;
            fBuilding = true;
            fView.processBeginning(StepPhase.INFERENCE);

            // The flags are switched before the build, coverage is cleared, and performBuild runs
            // on the event thread with the context's restoration flag.
            executeAsMex(new Runnable() {
                @Override
                public void run() {
                    resetCodeCoverage();
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            performBuild(fContext.isRestoration());
                        }
                    });
                }
            });
        }

        final void test() {
            // Clearing fDoTest first makes taskCompleted treat the next completion as the test
            // phase.
            fDoTest = false;
            fView.processBeginning(StepPhase.TEST);
            executeAsMex(new Runnable() {
                @Override
                public void run() {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            // For a restoration the harness is told to fake the next run rather
                            // than execute the snippet again.
                            if (fContext.isRestoration()) {
                                fTestHarness.fakeNextRun();
                            }

                            // When the test finishes, taskCompleted runs, then coverage is
                            // collected and attached to the NIDE model so it can be shown.
                            fView.runTest(fTestHarness, fContext.getTestSnippet(), new ParameterRunnable<Boolean>() {
                                @Override
                                public void run(final Boolean successful) {
                                    taskCompleted(successful);
                                    refreshCoverageInfo();
                                    fNideAppModel.setCoverageModel(fCoverageModel);
                                }
                            });
                        }
                    });
                }
            });
        }

        private void executeAsMex(final Runnable command) {
            // A run still holding saved flags is restored first, so its saved values are not
            // overwritten by the temporary ones set below.
            if (fArtifact != null) {
                restoreState();
            }

            markCurrentState();
            final Configuration config = fApp.getModel().getConfiguration();
            // GPU coder is on during the run only when the artifact is GPU, a GPU is present and
            // GPU mode is set.
            Utilities.setGpuCoderEnabled(config, isGpuCoder() && Utilities.hasGpu(config) && config.getParamAsBoolean(GPU_MODE_PARAM));
            if (fFixedPointFacet != null) {
                // Fixed-point conversion is turned off for the duration of the run; restoreState
                // puts back the value saved in markCurrentState.
                fFixedPointFacet.setConversionEnabled(false);
                if (fFixedPointFacet.getDataAdapter() != null) {
                    // Coverage on the data adapter follows the EnableCRICodeCoverage parameter in
                    // the adapter's own configuration.
                    final boolean didenablecoverage = fFixedPointFacet.getDataAdapter().getConfiguration().getParamAsBoolean(ENABLE_CODE_COVERAGE_KEY);
                    fFixedPointFacet.getDataAdapter().setCoverageEnabled(didenablecoverage);
                }
            }

            command.run();
        }

        /**
         * fArtifact being non-null marks that conversion and coverage flags were saved. The GPU
         * flag is restored in the finally block even if the restore above throws, and both markers
         * are cleared so a second call does nothing.
         */
        final void restoreState() {
            try {
                if (fArtifact != null) {
                    if (fFixedPointFacet != null) {
                        fFixedPointFacet.setConversionEnabled(fConversionEnabled);
                        if (fFixedPointFacet.getDataAdapter() != null) {
                            fFixedPointFacet.getDataAdapter().setCoverageEnabled(fCoverageEnabled);
                        }
                    }
                    fArtifact = null;
                }
            } finally {
                if (fGpuEnabled != null) {
                    Utilities.setGpuCoderEnabled(fApp.getModel().getConfiguration(), fGpuEnabled);
                    fGpuEnabled = null;
                }
            }
        }

        @NotNull
        final StepPhase currentPhase() {
            // Maps the state to a phase: while a test is still pending, BUILD after inference
            // succeeded and INFERENCE before that; otherwise TEST.
            if (fDoTest) {
                return fInferenceSuccess ? StepPhase.BUILD : StepPhase.INFERENCE;
            } else {
                return StepPhase.TEST;
            }
        }

        abstract void performBuild(boolean restorative);

        abstract void refreshCoverageInfo();

        abstract UnifiedModel getUnifiedModel();

        abstract boolean isRestorable();
    }

    /**
     * Builds through CoderBuildManager with an InferenceModel, and skips the build when an
     * existing MEX is up to date. It also receives build-finish events from the manager.
     */
    private class NormalMexBuilder extends MexBuilder implements CoderBuildManager.BuildFinishListener {
        private final CoderBuildManager fBuildManager;
        private final InferenceModel fInferenceModel = new InferenceModel();

        NormalMexBuilder() {
            // The harness is created for the CHECK_FOR_ISSUES build type and sends its output
            // through the view's adapter.
            super(new TestHarness(fApp.getModel(), fView.getTestHarnessAdapter(), CoderBuildType.CHECK_FOR_ISSUES, true));
            fBuildManager = new CoderBuildManager(fApp, CoderBuildType.CHECK_FOR_ISSUES, fView.getTabbedOutputContext(),
                    fInferenceModel, new CoderBuildManager.OutputHandler() {
                @Override
                public void handleFiles(final File outputLocation, @NotNull final Set<File> inputFiles, @NotNull final Set<File> outputFiles) {
                    // An empty input set leaves the previous input files in the NIDE model; the
                    // output files are always replaced.
                    if (!inputFiles.isEmpty()) {
                        fNideAppModel.setInputFiles(inputFiles);
                    }
                    fNideAppModel.setOutputFiles(outputFiles);
                }

                @Override
                public boolean isAutoShowErrors() {
                    return true;
                }
            });
            fBuildManager.addBuildFinishListener(this);
        }

        @Override
        void performBuild(final boolean restorative) {
            final Configuration config = fApp.getModel().getConfiguration();
            final File mexFile = getMexFile();
            final Runnable nonBuilder = new Runnable() {
                @Override
                public void run() {
                    notifyOfInferenceSuccess();
                    buildFinished(CoderBuildManager.BuildType.NORMAL, true);
                }
            };
            final Runnable builder = new Runnable() {
                @Override
                public void run() {
                    try {
                        fBuildManager.startBuild(restorative ? CoderBuildManager.BuildType.RESTORATIVE : CoderBuildManager.BuildType.NORMAL);
                    } catch (final CoderBuildManagerException ex) {
                        // A manager exception is reported as a failed build, so the phase state is
                        // not left waiting.
                        buildFinished(CoderBuildManager.BuildType.NORMAL, false);
                    }
                }
            };

            if (mexFile != null && mexFile.exists() && !Utilities.isBuildChecksumOutdated(config) && !Utilities.isAnnotationChecksumOutdated(config)) {
                CodeGenerationUtils.checkMexUpToDate(mexFile, new ParameterRunnable<Boolean>() {
                    @Override
                    public void run(final Boolean upToDate) {
                        if (upToDate) {
                            nonBuilder.run();
                        } else {
                            InternalUtilities.debugLog(VerifyCompatibilityModel.this, "Rebuilding MEX: isMexFileUpToDate says MEX is outdated");
                            builder.run();
                        }
                    }
                });
            } else {
                // With sporadic logging on, the first failing condition is logged as the reason
                // for the rebuild.
                if (InternalUtilities.isLogForSporadics()) {
                    final String reason;
                    if (mexFile == null) {
                        reason = "MEX file was null";
                    } else if (!mexFile.exists()) {
                        reason = "MEX file doesn't exist";
                    } else if (Utilities.isBuildChecksumOutdated(config)) {
                        reason = "Build checksum outdated";
                    } else {
                        reason = "Annotation checksum outdated";
                    }
                    InternalUtilities.debugLog(VerifyCompatibilityModel.this, "Rebuilding MEX: %s", reason);
                }
                builder.run();
            }
            fView.resetInfoState();
        }

        @Override
        UnifiedModel getUnifiedModel() {
            return fInferenceModel;
        }

        @Override
        public void buildFinished(final CoderBuildManager.BuildType type, final boolean successful) {
            taskCompleted(successful);
        }

        @Override
        public void refreshCoverageInfo() {
            // Nothing is collected without a configured MEX output name; otherwise the MATLAB call
            // waits for the prompt.
            final String mexFileName = fApp.getModel().getConfiguration().getParamAsString("param.mex.outputfile");
            if (mexFileName != null) {
                Matlab.whenAtPrompt(new Runnable() {
                    @Override
                    public void run() {
                        Object result = null;
                        try {
                            // Calls the MATLAB function with the MEX name and asks for one output;
                            // any exception from it is turned into an IllegalStateException.
                            result = Matlab.mtFeval("coder.internal.getCoverageInfo", new Object[]{mexFileName}, 1);
                        } catch (final Exception e) {
                            throw new IllegalStateException("Error occurred during the call to " +
                                    "coder.internal.getCoverageInfo.");
                        }
                        if (result != null) {
                            // The returned MATLAB structure is translated into CovInfo entries,
                            // which replace the coverage model's contents.
                            final List<CodeCoverageMI.CovInfo> adaptedInfoList = StructureUtils.translate(CodeCoverageMI.CovInfo.class, result);
                            fCoverageModel.refresh(adaptedInfoList);
                        }
                    }
                });
            }
        }

        @Override
        boolean isRestorable() {
            return true;
        }
    }

    /**
     * Builds through FixedPointBuildManager and runs the test as a fixed-point simulation.
     * Coverage comes from that simulation, and build failures clear the facet's initially-built
     * flag.
     */
    class FixedPointMexBuilder extends MexBuilder {
        private final FixedPointBuildManager fBuildManager;
        private final ParameterRunnable<Boolean> fBuildCallback;

        FixedPointMexBuilder() {
            super(new TestHarness(fApp.getModel(), fView.getTestHarnessAdapter(), CoderBuildType.CHECK_FOR_ISSUES) {
                @Override
                protected void executeTestBench(final TestBenchContext context, @Nullable final LogDisplay display,
                                                @Nullable final ParameterRunnable<TestBenchResult> runnable) {
                    // The test bench is replaced by the facet's simulation, which uses the current
                    // snippet, the shared coverage model and the restoration flag. A failed
                    // simulation reports an error, and the callback runs after it either way.
                    fFixedPointFacet.runSimulationInCheckForIssues(context, fContext.getTestSnippet(), fView.getTabbedOutputContext(),
                            fCoverageModel, new ParameterRunnable<Boolean>() {
                                @Override
                                public void run(final Boolean success) {
                                    if (!success) {
                                        notifyError(context, null);
                                    }
                                    runnable.run(null);
                                }
                            }, fContext.isRestoration());
                }
            }.setCreateSyntheticTestFiles(true));
            // Callbacks in order: a failed forced check fails the run, a completed initial build
            // marks the facet as built, an empty step, and build errors that include real errors
            // fail the run and are shown on the current model.
            fBuildManager = new FixedPointBuildManager(getDataAdapter(), fView.getTabbedOutputContext(), getUnifiedModel(),
                    null, new ParameterRunnable<Boolean>() {
                @Override
                public void run(final Boolean forceCheckPassed) {
                    if (!forceCheckPassed) {
                        doFail();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    fFixedPointFacet.setInitiallyBuilt(true);
                }
            }, new Runnable() {
                @Override
                public void run() { }
            }, new ParameterRunnable<Collection<BuildError>>() {
                @Override
                public void run(final Collection<BuildError> errors) {
                    if (Utilities.isContainsErrors(errors)) {
                        doFail();
                    }
                    fNideAppModel.getCurrentModel().setErrors(errors);
                }
            }, fApp) {
                @Override
                public boolean shouldForceInitialBuild() {
                    return isForceBuild();
                }
            };
            // Kept in a field so dispose can remove it; any unsuccessful build result completes
            // the run as failed.
            fBuildManager.addBuildCallback(fBuildCallback = new ParameterRunnable<Boolean>() {
                @Override
                public void run(final Boolean success) {
                    if (!success) {
                        taskCompleted(false);
                    }
                }
            });
            // Starts the fixed-point initialization when the builder is created, before any build
            // is requested.
            fFixedPointFacet.forceFixedPointInitialization();
        }

        /**
         * Clearing the initially-built flag makes the next run force a full build again.
         */
        private void doFail() {
            fFixedPointFacet.setInitiallyBuilt(false);
            taskCompleted(false);
        }

        @Override
        void dispose() {
            fBuildManager.removeBuildCallback(fBuildCallback);
        }

        /**
         * Looks up the facet by its implementation class because the data adapter and conversion
         * model are read from there.
         */
        private FixedPointDataAdapter getDataAdapter() {
            return fApp.getModel().getInstalledFacet(FixedPointAppFacetImpl.class).getDataAdapter();
        }

        @Override
        void performBuild(final boolean restorative) {
            // Only a successful initial build completes the run here. Unless
            // notifyOfInferenceSuccess was called, taskCompleted reports that success against the
            // inference phase and then starts the test.
            fBuildManager.doInitialBuildIfNecessary(new ParameterRunnable<Boolean>() {
                @Override
                public void run(final Boolean success) {
                    if (success) {
                        taskCompleted(true);
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // The second callback starts a new build-and-test pass from the inference
                    // phase.
                    buildAndTest();
                }
            });
        }

        @Override
        void refreshCoverageInfo() {
            // Coverage is collected by the fixed-point simulation itself.
        }

        @Override
        ConversionModel getUnifiedModel() {
            return fApp.getModel().getInstalledFacet(FixedPointAppFacetImpl.class).getConversionModel();
        }

        @Override
        boolean isRestorable() {
            // Restoration needs a restoration helper with cached results for the check-for-issues
            // simulation phase.
            return fFixedPointFacet.getRestorationHelper() != null &&
                    fFixedPointFacet.getRestorationHelper().hasCachedResults(FixedPointRestorationHelper.RestorablePhase.CHECK_FOR_ISSUES_SIM);
        }
    }

//============================================================================
// Property change listeners.
//============================================================================

    private class ProfileSyncPropertyChangeListener implements PropertyChangeListener {
        private final Profile fMexProfile;

        ProfileSyncPropertyChangeListener() {
            // The profile is looked up once at construction and reused for every event.
            fMexProfile = fApp.getModel().getConfiguration().getTarget().getProfile("profile.mex");
        }

        Profile getMexProfile() {
            return fMexProfile;
        }

        private ProfileManager getProfileManager() {
            return fApp.getModel().getConfiguration().getProfileManager();
        }

        private Param getParam(final String propertyName) {
            return fApp.getModel().getConfiguration().getTarget().getParam(propertyName);
        }

        @Override
        public void propertyChange(final PropertyChangeEvent event) {
            // Only properties that name a target parameter the MEX profile supports are copied;
            // the event's new value is stored in that profile.
            final Param param = getParam(event.getPropertyName());
            final ProfileManager manager = getProfileManager();
            if (param != null && manager.hasProfileSupport(fMexProfile, param)) {
                manager.setProfileValue(fMexProfile, param, event.getNewValue());
            }
        }
    }

//============================================================================
// Enums and helper interfaces.
//============================================================================

    enum StepPhase {
        /**
         * Each phase holds a resource key for its failure message and one for its progress
         * message.
         */
        INFERENCE("wfa.verifyCompatibility.phase.inference.failure", "wfa.verifyCompatibility.phase.inference.progress"),
        BUILD("wfa.verifyCompatibility.phase.build.failure", "wfa.verifyCompatibility.phase.build.progress"),
        TEST("wfa.verifyCompatibility.phase.test.failure", "wfa.verifyCompatibility.phase.test.progress");

        private final String fFailureFormatKey;
        private final String fProgressKey;

        StepPhase(final String failedKey, final String progressKey) {
            fFailureFormatKey = failedKey;
            fProgressKey = progressKey;
        }

        @NotNull
        String getFailureMessage(final int count) {
            return MessageFormat.format(CoderResources.getString(fFailureFormatKey), count);
        }

        @NotNull
        String getProgressMessage() {
            return CoderResources.getString(fProgressKey);
        }
    }

    /**
     * Failure categories passed to the view with a completed phase; null in their place means the
     * phase succeeded.
     */
    enum FailureCode {
        FAILED_INFERENCE,
        FAILED_BUILD,
        FAILED_TEST,
        SILENT
    }

    /**
     * The view side of the step; the model calls these to drive the phase display and to run
     * tests.
     */
    interface VerifyCompatibilityViewBinding {
        /**
         * True shows the step as already passed; the model passes the stored status on first
         * activation and false after a reset.
         */
        void init(boolean simulationState);
        TabbedOutputContext getTabbedOutputContext();
        void setNideAppModel(NideAppModel nideAppModel);
        TestHarnessAdapter getTestHarnessAdapter();
        /**
         * Runs the snippet with the harness and reports success through the callback, which then
         * goes to taskCompleted.
         */
        void runTest(TestHarness testHarness, String snippet, ParameterRunnable<Boolean> callback);
        void processBeginning(@NotNull StepPhase step);
        /**
         * Called once for each finished phase; restoration replays may call it several times in a
         * row.
         */
        void processCompleting(@Nullable StepPhase step, @Nullable FailureCode failureCode);
        void setPhaseSupported(@NotNull StepPhase phase, boolean supported);
        void resetInfoState();
    }

    /**
     * One build-and-test request: the snippet to run and whether the run replays stored results
     * rather than being new.
     */
    interface BuildAndTestContext {
        @NotNull
        String getTestSnippet();
        boolean isRestoration();
    }
}
