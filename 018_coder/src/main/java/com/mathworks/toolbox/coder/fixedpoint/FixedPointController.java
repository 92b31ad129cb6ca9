/*
 * Runs the fixed-point conversion tasks and feeds their results back into the models and views.
 * The tasks are simulation over testbenches, static derivation of ranges, type validation
 * (conversion), numerics verification and proposed-type refreshes. Each task builds FevalCommand
 * calls into "emlcprivate" functions, runs them as a DeploymentProcess in an output tab, and
 * parses the returned arrays into the ConversionModel, AnalysisTable, coverage model and status
 * manager. Every task entry calls preRun first so the hook runs and the source checksums are
 * current. While the restoration helper replays a saved phase, fRestorationContext is non-null and
 * each command is faked with the stored results instead of being executed. Completion is then
 * reported through fireRestorationCallback and a continuation, and the hook facade supplies the
 * customizer and receives errors and completion events.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.jmi.Matlab;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.engine.DeploymentProcessAdapter;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.NotificationManager;
import com.mathworks.toolbox.coder.app.PopupBarManager;
import com.mathworks.toolbox.coder.app.TabbedOutputContext;
import com.mathworks.toolbox.coder.app.UnifiedTargetFactory;
import com.mathworks.toolbox.coder.mi.CodeCoverageMI;
import com.mathworks.toolbox.coder.mi.ConversionUtils;
import com.mathworks.toolbox.coder.mi.FevalCommand;
import com.mathworks.toolbox.coder.mi.FixedPointMI;
import com.mathworks.toolbox.coder.mi.InferenceMI;
import com.mathworks.toolbox.coder.mi.StructureUtils;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.InferenceModel;
import com.mathworks.toolbox.coder.model.MetadataTree;
import com.mathworks.toolbox.coder.model.SourceCodeChecksum;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.model.VariableKind;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.proj.logui.SectionedLogDisplay;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FixedPointController {
    /**
     * Each *_TASK_KEY names the output tab that a task logs into, and is also the tab whose log a
     * restoration writes back. Each matching *_ERRORS_KEY names the errors tab passed to
     * showErrors for that task.
     */
    public static final String SIMULATION_TASK_KEY = "runSimulation";
    public static final String SIMULATION_ERRORS_KEY = SIMULATION_TASK_KEY + "-errors";
    public static final String STATIC_ANALYSIS_TASK_KEY = "runStaticAnalysis";
    public static final String STATIC_ANALYSIS_ERRORS_KEY = STATIC_ANALYSIS_TASK_KEY + "-errors";
    public static final String VALIDATE_TASK_KEY = "validateTypes";
    public static final String VALIDATE_ERRORS_KEY = VALIDATE_TASK_KEY + "-errors";
    public static final String TEST_NUMERICS_TASK_KEY = "verifyNumerics";
    public static final String TEST_NUMERICS_ERRORS_KEY = TEST_NUMERICS_TASK_KEY + "-errors";

    /**
     * The project data is passed as an argument to every feval command. Its configuration builds
     * each DeploymentProcess, and only the first of its entry points is ever used, so at least one
     * entry point must exist before any task runs.
     */
    private final FixedPointDataAdapter fData;
    private final ConversionModel fModel;
    private final ConversionStatusManager fStatus;
    private final FixedPointBuildManager fBuildManager;
    private final CodeCoverageModel fCoverageModel;
    /**
     * The constructor allows this to be null. runSimulation checks it before use, while the static
     * analysis, validation and verification paths call it directly.
     */
    private final AnalysisTable fTable;
    private final PopupBarManager fPopupBar;
    private final NotificationManager fNotificationManager;
    private final String fTableTabKey;
    /**
     * Wraps doProposedTypesUpdate and is configured with 100. updateProposedTypes(false) goes
     * through request(), while updateProposedTypes(true) cancels pending requests and calls the
     * update directly.
     */
    private final RequestFilter fUpdateTypes;
    private final FixedPointRestorationHelper fRestorationHelper;
    private final FixedPointControllerHookFacade fHookFacade;
    private final boolean fUnifiedContext;

    /**
     * Not final because setOutputContext can replace the tab container after construction. Every
     * task, error display and log lookup reads the current value.
     */
    private TabbedOutputContext fOutputContext;
    /**
     * Non-null only while a saved phase is being replayed. The restoration handler creates it and
     * the handler's wrapped continuation clears it, and isRestoring() simply tests it for null.
     */
    private RestorationContext fRestorationContext;

    /**
     * Set together with fSimContextOverride by restoreCheckForIssues. Both are cleared after the
     * check-for-issues replay reports its result.
     */
    private ParameterRunnable<Boolean> fCheckIssuesCleanup;
    private SimulationContext fSimContextOverride;
    /**
     * Incremented on each proposed-types update, so a result whose captured index no longer
     * matches belongs to an older request and is not pushed into the table.
     */
    private int fProposedTypesUpdateIndex;
    /**
     * The constructor sets this to true. When it is true, every simulation command's result first
     * triggers checkIfTestbenchInvalidatesMex, and the results are handled only in that check's
     * continuation.
     */
    private boolean fAutomaticPostSimMexCheck;

    /**
     * Per-replay state: the stored task results, an optional extractor that picks one command's
     * slice of them, an optional continuation, and the log text to show once the replay finishes.
     */
    private class RestorationContext {
        private final Object fRestorationData;
        private final boolean fFullGuiResponse;
        /**
         * Maps (stored data, task index) to the data faked into one command. When it is null,
         * every index receives the whole stored object.
         */
        private Converter<Pair<Object, Integer>, Object> fCustomDataExtractor;
        private ParameterRunnable<Boolean> fContinuation;
        private String fLogToRestore;

        RestorationContext(Object restorationData, boolean fullGuiResponse) {
            fRestorationData = restorationData;
            fFullGuiResponse = fullGuiResponse;
        }

        /**
         * With the array converter and stored data {a, b, c}, getRestorationData(1) returns b.
         * Without an extractor, the stored object is returned unchanged for any index.
         */
        Object getRestorationData(int taskNum) {
            return fCustomDataExtractor != null ? fCustomDataExtractor.convert(new Pair<>(fRestorationData, taskNum)) : fRestorationData;
        }

        boolean isFullGuiResponse() {
            return fFullGuiResponse;
        }

        void setContinuation(ParameterRunnable<Boolean> continuation) {
            fContinuation = continuation;
        }

        void setCustomDataExtractor(Converter<Pair<Object, Integer>, Object> customDataExtractor) {
            fCustomDataExtractor = customDataExtractor;
        }

        void setLogToRestore(String log) {
            fLogToRestore = log;
        }

        /**
         * The continuation runs first, and then the saved log replaces whatever text the replayed
         * task wrote into that tab's log widget. If the tab has no log widget, the saved log is
         * dropped.
         */
        void onRestored(String tabName, boolean successful) {
            if (fContinuation != null) {
                fContinuation.run(successful);
            }

            if (fLogToRestore != null) {
                SectionedLogDisplay logWidget = fOutputContext.getLogWidget(tabName);
                if (logWidget != null) {
                    logWidget.setText(fLogToRestore);
                }
            }
        }
    }

    /**
     * coverageModel, table and restorationHelper may be null. Registration only happens when a
     * helper is given, and only for the five phases listed, which are the phases the handler's
     * switch accepts.
     */
    public FixedPointController(FixedPointDataAdapter data,
                                ConversionModel derivedModel,
                                ConversionStatusManager status,
                                FixedPointBuildManager buildManager,
                                @Nullable final CodeCoverageModel coverageModel,
                                @Nullable AnalysisTable table,
                                TabbedOutputContext outputContext,
                                PopupBarManager popupBar,
                                NotificationManager notificationManager,
                                String tableTabKey,
                                @Nullable FixedPointRestorationHelper restorationHelper,
                                FixedPointControllerHookFacade hookFacade) {
        fData = data;
        fModel = derivedModel;
        fStatus = status;
        fBuildManager = buildManager;
        fCoverageModel = coverageModel;
        fTable = table;
        fOutputContext = outputContext;
        fPopupBar = popupBar;
        fNotificationManager = notificationManager;
        fTableTabKey = tableTabKey;
        fRestorationHelper = restorationHelper;
        fHookFacade = hookFacade;
        fUnifiedContext = UnifiedTargetFactory.isUnifiedTarget(fData.getConfiguration(). getTarget());

        // Requests to update proposed types funnel through this filter. Synchronous updates call
        // doProposedTypesUpdate directly instead.
        fUpdateTypes = new RequestFilter(new Runnable() {
            @Override public void run() {
                doProposedTypesUpdate();
            }
        }, 100);

        setAutomaticPostSimMexCheck(true);

        // Without a helper, no phase can be restored here, no task is marked most recent, and
        // updateAndGetChecksum always returns null.
        if (fRestorationHelper != null) {
            fRestorationHelper.registerRestorationHandler(createRestorationHandler(),
                FixedPointRestorationHelper.RestorablePhase.SIMULATION,
                FixedPointRestorationHelper.RestorablePhase.DERIVED_RANGE,
                FixedPointRestorationHelper.RestorablePhase.CONVERSION,
                FixedPointRestorationHelper.RestorablePhase.VERIFICATION,
                FixedPointRestorationHelper.RestorablePhase.CHECK_FOR_ISSUES_SIM);
        }
    }

    /**
     * Restores "check for issues" on a new testbench ("synthetic test file").
     */
    public void restoreCheckForIssues(SimulationContext synTestSimContextOverride, ParameterRunnable<Boolean> cleanup) {
        // Both fields are stored before restore() because doRestoreCheckIssues reads them when the
        // handler runs. Its cleanupAndContinue then calls the cleanup and resets both fields to
        // null.
        fCheckIssuesCleanup = cleanup;
        fSimContextOverride = synTestSimContextOverride;
        fRestorationHelper.restore(FixedPointRestorationHelper.RestorablePhase.CHECK_FOR_ISSUES_SIM);
    }

    private FixedPointRestorationHelper.RestorationHandler createRestorationHandler() {
        return new FixedPointRestorationHelper.RestorationHandler() {
            @Override public void restore(final FixedPointRestorationHelper.RestorablePhase phase,
                                          @Nullable Object restorationData,
                                          String log, boolean shouldDefocus,
                                          final ParameterRunnable<Boolean> continuation) {
                // A fresh context is made for each replay. shouldDefocus is kept as the
                // full-GUI-response flag, and the saved log is written back when the task calls
                // onRestored.
                fRestorationContext = new RestorationContext(restorationData, shouldDefocus);
                fRestorationContext.setLogToRestore(log);
                
                // Clears the restoration context before notifying the hook and the caller, so any
                // task started from those callbacks runs for real rather than being faked.
                final ParameterRunnable<Boolean> wrappedContinuation = new ParameterRunnable<Boolean>() {
                    @Override public void run(Boolean successful) {
                        fRestorationContext = null;
                        fHookFacade.onPhaseStateRestored(phase);
                        continuation.run(successful);
                    }
                };

                switch (phase) {
                    // Replays the simulation against the last recorded simulation context, since
                    // no override context is passed here.
                    case SIMULATION:
                        doRestoreSimData(restorationData, null, wrappedContinuation);
                        break;

                    case DERIVED_RANGE:
                        // The stored data is not passed in because doStaticAnalysis fetches it
                        // itself through getRestorationData(0).
                        doRestoreDerivedRanges(wrappedContinuation);
                        break;

                    case CONVERSION:
                        // The replayed conversion reads its stored data inside doValidateTypes.
                        // The hook receives the actual validation result, but the caller's
                        // continuation is always given true.
                        validateTypes(true, new ParameterRunnable<Boolean>() {
                            @Override public void run(Boolean aBoolean) {
                                fHookFacade.onStandardValidateTypesCompleted(aBoolean);
                                wrappedContinuation.run(true);
                            }
                        });
                        break;

                    case VERIFICATION:
                        doRestoreTestNumerics(restorationData, wrappedContinuation);
                        break;

                    case CHECK_FOR_ISSUES_SIM:
                        doRestoreCheckIssues(restorationData, wrappedContinuation);
                        break;

                    default:
                        // Reached only for a phase that was not registered in the constructor.
                        throw new IllegalStateException(String.format("Phase '%s' is unsupported for restoration by FixedPointController", phase));
                }
            }
        };
    }

    @NotNull
    private FixedPointCustomizer getCustomizer() {
        return fHookFacade.getFixedPointCustomizer();
    }

    private boolean isRestoring() {
        return fRestorationContext != null;
    }

    /**
     * Does nothing outside a replay. The task key doubles as the tab name used to write back the
     * saved log.
     */
    private void fireRestorationCallback(String taskKey, boolean successful) {
        if (isRestoring()) {
            fRestorationContext.onRestored(taskKey, successful);
        }
    }

    /**
     * Wraps the caller's continuation so that the stored cleanup runs and the override fields are
     * reset whether the replay succeeds or fails.
     */
    private void doRestoreCheckIssues(Object restorationData, final ParameterRunnable<Boolean> continuation) {
        final ParameterRunnable<Boolean> cleanupAndContinue = new ParameterRunnable<Boolean>() {
            @Override public void run(Boolean successful) {
                fCheckIssuesCleanup.run(successful);
                fSimContextOverride = null;
                fCheckIssuesCleanup = null;
                continuation.run(successful);
            }
        };

        // With no stored results there is nothing to fake, so no simulation runs and the caller is
        // told the restore failed.
        if (restorationData == null) {
            // No testbenches were previously run for "check for issues", so restoration fails.
            cleanupAndContinue.run(false);
        } else {
            doRestoreSimData(restorationData, fSimContextOverride, cleanupAndContinue);
        }
    }

    /**
     * Falls back to the last recorded simulation context when no override is given. Replay needs
     * exactly one stored result per test file, because command i (counting from 1 after the "clear
     * mex" command) fakes element i-1. For example, 3 test files with 3 stored results fake
     * elements 0, 1 and 2, while 3 files with 2 stored results fail without running anything.
     */
    private void doRestoreSimData(Object restorationData, @Nullable SimulationContext simCtx, final ParameterRunnable<Boolean> continuation) {
        if (simCtx == null) {
            simCtx = fRestorationHelper.getLastSimulationContext();
        }

        Object[] restorationDataArray = (Object[]) restorationData;

        if (simCtx != null && simCtx.getTestFiles().size() == restorationDataArray.length) {
            // Without this extractor, each command would be faked with the whole array instead of
            // its own element.
            fRestorationContext.setCustomDataExtractor(createObjectArrayConverter());
            runSimulation(simCtx, new Runnable() {
                @Override public void run() {
                    continuation.run(true);
                }
            }, new Runnable() {
                @Override public void run() {
                    continuation.run(false);
                }
            });
        } else {
            continuation.run(false);
        }
    }

    /**
     * The continuation is parked on the context, so it fires from doStaticAnalysis through
     * fireRestorationCallback when the analysis ends. If preparation stops on missing design
     * ranges, no analysis runs and failure is reported at once.
     */
    private void doRestoreDerivedRanges(final ParameterRunnable<Boolean> continuation) {
        fRestorationContext.setContinuation(continuation);
        if (!prepareForStaticAnalysis(true)) {
            continuation.run(false);
        }
    }

    /**
     * Replays against the last verification context under the same rule of one stored result per
     * test file. Passing isRestoration as true skips the unified-UI revalidation, and the
     * continuation gets true once the verification's cleanup runs.
     */
    private void doRestoreTestNumerics(Object restorationData, final ParameterRunnable<Boolean> continuation) {
        SimulationContext lastVerificationContext = fRestorationHelper.getLastVerificationContext();
        Object[] restorationDataArray = (Object[]) restorationData;

        if (lastVerificationContext != null && lastVerificationContext.getTestFiles().size() == restorationDataArray.length) {
            fRestorationContext.setCustomDataExtractor(createObjectArrayConverter());
            testNumerics(lastVerificationContext.getTestFiles(), lastVerificationContext.isSynthetic(), new Runnable() {
                @Override public void run() {
                    continuation.run(true);
                }
            }, true);
        } else {
            continuation.run(false);
        }
    }

    /**
     * Indexes into the stored data when it is an Object[] and otherwise returns it as is. Callers
     * check the array length against the test file count first, so the index stays in range.
     */
    private static Converter<Pair<Object, Integer>, Object> createObjectArrayConverter() {
        return new Converter<Pair<Object, Integer>, Object>() {
            @Override public Object convert(Pair<Object, Integer> context) {
                return context.getFirst() instanceof Object[]
                    ? ((Object[]) context.getFirst())[context.getSecond()]
                    : context.getFirst();
            }
        };
    }

    public boolean isAutomaticPostSimMexCheck() {
        return fAutomaticPostSimMexCheck;
    }

    public void setAutomaticPostSimMexCheck(boolean automaticPostSimMexCheck) {
        fAutomaticPostSimMexCheck = automaticPostSimMexCheck;
    }

    /**
     * Set the TabbedOutputContext which contains the module's many tabs.
     *
     * @param outputContext The module's new main tabbed container.
     */
    public void setOutputContext(TabbedOutputContext outputContext) {
        // Only a non-null container is accepted, because every task and log lookup dereferences
        // it.
        if (outputContext == null) {
            throw new IllegalArgumentException("outputContext cannot be null");
        }

        fOutputContext = outputContext;
    }

    public TabbedOutputContext getOutputContext() {
        return fOutputContext;
    }

    /**
     * Called at the start of every task, so the hook's pre-run work and the user-source checksum
     * XML are refreshed before any command is built.
     */
    public void preRun() {
        fHookFacade.onPreRun();

        // Update the user source checksums before any task runs.
        updateCacheSyncChecksums();
    }

    public FixedPointDataAdapter getData() {
        return fData;
    }

    public ConversionStatusManager getStatus() {
        return fStatus;
    }

    /**
     * Run a DeploymentProcess, in a log tab of the output frame if the hook
     * facade asks for logs, otherwise without a log.
     */
    private void runTask(String taskKey, String title, DeploymentProcess process) {
        if (fHookFacade.isRunWithLogs()) {
            fOutputContext.runWithLog(taskKey, title, process);
        } else {
            fOutputContext.runWithoutLog(process);
        }
    }

    /**
     * A simulate request must carry a SimulationContext, and at least one of simulate or derive
     * must be set. Derive readiness is checked (without running analysis) before any simulation,
     * so missing design ranges stop the request before testbenches run. For simulate plus derive,
     * static analysis runs only after the simulation succeeds; a failed simulation ends the
     * request with derive never reported.
     */
    public void analyze(@NotNull final AnalysisRequest analysisRequest) {
        if (analysisRequest.isSimulate() && analysisRequest.getSimulationContext() == null) {
            throw new IllegalArgumentException("SimulationContext must be specified for simulation analysis");
        } else if (!analysisRequest.isDerive() && !analysisRequest.isSimulate()) {
            throw new IllegalArgumentException("Must either simulate or derive.");
        }

        // Shared by both derive paths: it reports the derive result and then the overall request
        // result with the same value.
        final ParameterRunnable<Boolean> deriveFinisher = new ParameterRunnable<Boolean>() {
            @Override public void run(Boolean successful) {
                analysisRequest.deriveCompleted(successful);
                analysisRequest.requestCompleted(successful);
            }
        };

        // The whole request waits until the build manager has built whatever it deems necessary.
        fBuildManager.buildIfNecessaryAndRun(new Runnable() {
            @Override public void run() {
                if (analysisRequest.isDerive()) {
                    if (!prepareForStaticAnalysis(false)) {
                        analysisRequest.requestCompleted(false);
                        return;
                    } else if (!analysisRequest.isSimulate()) {
                        doStaticAnalysis(deriveFinisher);
                        return;
                    }
                }

                if (analysisRequest.isSimulate()) {
                    runSimulation(analysisRequest.getSimulationContext(), new Runnable() {
                        @Override public void run() {
                            analysisRequest.simulationCompleted(true);
                            if (analysisRequest.isDerive()) {
                                doStaticAnalysis(deriveFinisher);
                            } else {
                                analysisRequest.requestCompleted(true);
                            }
                        }
                    }, new Runnable() {
                        @Override public void run() {
                            analysisRequest.simulationCompleted(false);
                            analysisRequest.requestCompleted(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Snapshots the configured simulation test files and wraps them in a non-synthetic context
     * that uses the controller's coverage model. The file order follows the set's iteration, and
     * no failure continuation is given.
     */
    public void runSimulation(Runnable runnable) {
        final Set<File> testFiles = fData.getSimulationTestFiles().getFiles();

        runSimulation(new SimulationContext() {
            @Override public List<File> getTestFiles() {
                return new ArrayList<>(testFiles);
            }
            @Override public boolean isSynthetic() {
                return false;
            }
            @Override public String getCodeIfSynthetic() {
                return null;
            }
            @Override protected CodeCoverageModel getCoverageModel() {
                return fCoverageModel;
            }
        }, runnable, null);
    }
    
    /**
     * Runs simulation.
     *
     * @param simContext Simulation context to run.
     * @param passContinuation Runnable to execute on success.
     * @param failContinuation Continuation to execute on failure, or <code>null</code>.
     */
    public void runSimulation(final SimulationContext simContext, final Runnable passContinuation, @Nullable final Runnable failContinuation) {
        // Builds one command array: index 0 runs "clear mex" with no outputs, followed by one
        // fpRunSimulation call per test file. For example, 2 test files give a length of 3, where
        // command 1 runs file 1 and command 2 runs file 2 with last set. The final argument i == 1
        // flags only the first testbench. passContinuation runs only after the last command's
        // results are handled.
        preRun();

        if (fTable != null) {
            fTable.hideMissingDesignRangeHint();
        }

        final List<File> testFiles = simContext.getTestFiles();
        final FevalCommand[] simulationCommands = new FevalCommand[1 + testFiles.size()];

        int i = 0;
        Iterator<File> testFileIter = testFiles.iterator();
        simulationCommands[i++] = new FevalCommand("", "clear", "mex");
        simulationCommands[0].setOutputCount(0);
		// Only the first entry point is simulated. With no entry points, next() throws
		// NoSuchElementException.
		File entryPointFile = fData.getEntryPoints().iterator().next();

        while (i < simulationCommands.length) {
            File f = testFileIter.next();
            // True only for the final testbench, for example i = 2 when the length is 3. It is
            // passed as the synchronously flag, so only the last result fires the restoration
            // callback and the pass continuation.
            final boolean last = i + 1 == simulationCommands.length;

            // For synthetic testbenches the file name is left out of the task title because the
            // file is generated.
            simulationCommands[i] = new FevalCommand(MessageFormat.format(CoderResources.getString("f2f.task.runningSimulation"),
                simContext.isSynthetic() ? "" : f.getName()),
                    "emlcprivate", "fpRunSimulation", fData, entryPointFile.getAbsolutePath(), f.getAbsolutePath(),
					simContext.isSynthetic(), false, false, updateAndGetChecksum(), simContext.isCheckForIssuesStep(), i == 1) {
                // The MEX staleness check, when enabled, must finish before results are handled,
                // because its continuation is what calls handleSimulationResults.
                @Override protected void handleResult(final Object results) {
                    if (isAutomaticPostSimMexCheck()) {
                        checkIfTestbenchInvalidatesMex(new Runnable() {
                            @Override public void run() {
                                handleSimulationResults(results, last, simContext, passContinuation, failContinuation);
                            }
                        });
                    } else {
                        handleSimulationResults(results, last, simContext, passContinuation, failContinuation);
                    }
                }

                // Cancellation and failure share one cleanup path that reports failure to
                // restoration and to the caller.
                @Override protected void handleCancellation(Object results, CommandStatus status) {
                    super.handleCancellation(results, status);
                    cleanupAfterFailure();
                }

                @Override protected void handleFailure(Object results, CommandStatus status, @Nullable MvmExecutionException e) {
                    super.handleFailure(results, status, e);
                    cleanupAfterFailure();
                }

                private void cleanupAfterFailure() {
                    // Runs on the event dispatch thread because the cleanup reads tab logs and may
                    // delete synthetic files, and the continuations may touch the UI.
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override public void run() {
                            cleanupAfterSimulation(simContext);
                            fireRestorationCallback(SIMULATION_TASK_KEY, false);
                            if (failContinuation != null) {
                                failContinuation.run();
                            }
                        }
                    });
                }
            };

            // Five outputs are expected. handleSimulationResults reads element 2 as coverage info
            // and element 4 as errors, and element 3 carries the fatal error message.
            simulationCommands[i].setOutputCount(5);
            simulationCommands[i].setFatalErrorMessageIndex(3);

            // Fake in restoration mode.
            if(isRestoring()) {
                simulationCommands[i].fake(fRestorationContext
                    .getRestorationData(i - 1));
            }
            ++i;
        }

        final DeploymentProcess process = DeploymentEngine.createProcess(fData.getConfiguration(), simulationCommands);

        // Contexts that need the MEX validated go through buildIfNecessaryAndRun, which may
        // rebuild before the simulation process runs. Otherwise the process runs directly in the
        // simulation tab.
        if (simContext.isValidateMex()) {
            fBuildManager.buildIfNecessaryAndRun(SIMULATION_TASK_KEY, CoderResources.getString("f2f.tab.simulationOutput"), process);
        } else {
            runTask(SIMULATION_TASK_KEY, CoderResources.getString("f2f.tab.simulationOutput"), process);
        }
    }

    /**
     * Records in the model whether the instrumented MEX is out of date after a testbench ran, then
     * runs the optional continuation.
     */
    public void checkIfTestbenchInvalidatesMex(@Nullable final Runnable continuation) {
        fBuildManager.checkInstrumentedMex(new ParameterRunnable<Boolean>() {
            @Override public void run(Boolean upToDate) {
                fModel.setDependencyModifyingTestBenchFlag(!upToDate);
                if (continuation != null) {
                    continuation.run();
                }
            }
        });
    }

    /**
     * Outside a replay, a simulation that handles results and is not a check-for-issues step is
     * recorded as the most recent simulation, together with its current log. Synthetic testbench
     * files are deleted after the run, except during a replay.
     */
    private void cleanupAfterSimulation(SimulationContext simContext) {
        if (fRestorationHelper != null && !this.isRestoring()) {
            if (simContext.isHandleResults() && !simContext.isCheckForIssuesStep()) {
                fRestorationHelper.markSimulationAsMostRecent(simContext, getOutputLog(SIMULATION_TASK_KEY));
            }
        }

        if (!this.isRestoring() && simContext.isSynthetic()) {
            for (File sourceFile : simContext.getTestFiles()) {
                if (sourceFile.exists()) {
                    sourceFile.delete(); // don't really care if this succeeds
                }
            }
        }
    }
    
    /**
     * Lets a caller feed externally obtained results through the same handling as the final
     * testbench, mapping the pass and fail outcomes onto one boolean continuation.
     */
    public void processSimulationResults(Object results, SimulationContext simContext, final ParameterRunnable<Boolean> continuation) {
        handleSimulationResults(results, true, simContext, new Runnable() {
            @Override public void run() {
                continuation.run(true);
            }
        }, new Runnable() {
            @Override public void run() {
                continuation.run(false);
            }
        });
    }
    
    /**
     * Runs once per testbench command. It converts errors, cleans up, shows errors and updates
     * coverage; on success it then pushes ranges and types into the model when the context handles
     * results.
     */
    private void handleSimulationResults(Object results, boolean synchronously, SimulationContext simContext,
                                         Runnable passContinuation, @Nullable Runnable failContinuation) {
        final MetadataTree<com.mathworks.toolbox.coder.model.Range> sampleRanges = new MetadataTree<>();
        final MetadataTree<com.mathworks.toolbox.coder.model.Range> derivedRanges = new MetadataTree<>();
        final MetadataTree<com.mathworks.toolbox.coder.model.MatlabType> sampleTypes = new MetadataTree<>();
        final MetadataTree<String> proposedTypes = new MetadataTree<>();
        final MetadataTree<Boolean> integerFlags = new MetadataTree<>();
        final MetadataTree<Boolean> overflows = new MetadataTree<>();
        final List<com.mathworks.toolbox.coder.model.Expression> expressions = new LinkedList<>();

        // Captured up front because a context that does not handle results skips the error display
        // and all model updates below.
        boolean updateTypes = simContext.isHandleResults();

        Object[] resultArray = (Object[]) results;
        // Element 4 of the result array holds the errors, converted against the current conversion
        // model.
        List<BuildError> errors = ConversionUtils.convertErrors(resultArray[4], getCustomizer(), fModel);

        // This runs for every testbench's results, so synthetic files are removed and the
        // most-recent record is written after each command.
        cleanupAfterSimulation(simContext);

        // Errors from a synthetic testbench refer to its generated code.
        if (simContext.isSynthetic() && !errors.isEmpty()) {
            // Errors that have a function with a file are rebuilt with the synthetic code body as
            // their first argument, keeping position, line, length, severity and message. All
            // other errors are kept unchanged.
            List<BuildError> convertedErrors = errors;
            errors = new LinkedList<>();

            for (BuildError error : convertedErrors) {
                if (error.getFunction() != null && error.getFunction().getFile() != null) {
                    String lineNumberOverrides = simContext.getCodeIfSynthetic();
                    if (lineNumberOverrides != null) {
                        error = new BuildError(lineNumberOverrides, error.getPosition(), error.getLine(), error.getLength(), error.getSeverity(), error.getMessage());
                    }
                }

                errors.add(error);
            }
        }

        // Success means the highest error severity is below ERROR. For example, warnings only give
        // a green "warnings" header and let processing continue, while any ERROR gives a red
        // "errors" header, runs the fail continuation and stops further processing.
        boolean successful = true;
        if (!errors.isEmpty()) {
            BuildErrorSeverity severity = Utilities.maxValue(errors, new Converter<BuildError, BuildErrorSeverity>() {
                public BuildErrorSeverity convert(BuildError error) {
                    return error.getSeverity();
                }
            });

            successful = severity.compareTo(BuildErrorSeverity.ERROR) < 0;

            if (simContext.isHandleResults()) {
                fOutputContext.showErrors(SIMULATION_TASK_KEY, SIMULATION_ERRORS_KEY, CoderResources.getString("f2f.errors.simulation"),
                        true, createErrorTableHeader(successful ? "f2f.simulation.warnings" : "f2f.simulation.errors", successful), errors, true);
            }

            if (!successful && failContinuation != null) {
                failContinuation.run();
            }
        }

        // The context decides whether these errors also go to the hook; by default it follows
        // isHandleResults.
        if (simContext.handleErrors(errors)) {
            fHookFacade.handleErrors(errors);
        }

        // The coverage model is updated whenever there were no errors, even if there were warnings.
        if (successful) {
            // Element 2 holds the dynamic coverage info, and its offsets are converted before the
            // refresh. The context's own coverage model wins over the controller's.
            List<CodeCoverageMI.CovInfo> dynamicCoverageInfo = StructureUtils.translate(CodeCoverageMI.CovInfo.class, resultArray[2]);
            ConversionUtils.convertOffsets(dynamicCoverageInfo);

            if (simContext.getCoverageModel() != null) {
                simContext.getCoverageModel().refresh(dynamicCoverageInfo);
            } else if (fCoverageModel != null) {
                fCoverageModel.refresh(dynamicCoverageInfo);
            }
        }

        // Failure stops here. The restoration callback fires only for the last testbench, and the
        // fail continuation has already run above when errors were present.
        if (!successful) {
            if (synchronously) {
                fireRestorationCallback(SIMULATION_TASK_KEY, false);
            }
            return;
        }

        // Contexts that do not handle results get success reported without touching ranges or
        // types.
        if (!updateTypes) {
            fireRestorationCallback(SIMULATION_TASK_KEY, true);
            passContinuation.run();
            return;
        }

        // Fills the sample, derived, type, proposed-type, integer and overflow trees from the raw
        // results, and returns fimath property transactions. The false flag marks these as
        // simulation results rather than static ones.
        Collection<ConversionFimathProperty.Transaction> setters = ConversionUtils.convertRangesAndTypes(
            results, sampleRanges, derivedRanges, sampleTypes, proposedTypes, integerFlags, overflows,
            fModel.getFimathProperties(), expressions, fModel, getCustomizer(), false);

        // All model setters run before fireQueuedPropertyChanges, so listeners are notified only
        // after the model holds the complete new simulation state.
        fModel.setDerivedRanges(derivedRanges);
        fModel.setSimulationData(sampleRanges, sampleTypes, proposedTypes, integerFlags, overflows, setters,
            fData.isHistogramLoggingEnabled());
        fModel.setExpressions(expressions);
        fModel.fireQueuedPropertyChanges();

        // Pass continuation and restoration callback fire only after the last testbench has been
        // folded into the model.
        if (synchronously) {
            fireRestorationCallback(SIMULATION_TASK_KEY, true);
            passContinuation.run();
        }
    }

    /**
     * asyncResult is called only when preparation fails; a successful analysis does not call it.
     * The return value is the holder as it stands when buildIfNecessaryAndRun returns, so it is
     * false only if preparation had already failed by then.
     */
    public boolean runStaticAnalysis(final ParameterRunnable<Boolean> asyncResult) {
        preRun();

        final Holder<Boolean> result = new Holder<>(true);
        fBuildManager.buildIfNecessaryAndRun(new Runnable() {
            @Override public void run() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override public void run() {
                        if (!prepareForStaticAnalysis(true)) {
                            result.set(false);
                            if (asyncResult != null) {
                                asyncResult.run(result.get());
                            }
                        }
                    }
                });
            }
        });

        return result.get();
    }

    /**
     * Only hides the missing design range hint; no running command is stopped here.
     */
    public void cancelStaticAnalysis() {
        fTable.hideMissingDesignRangeHint();
    }

    /**
     * Returns false only when some variables still lack design ranges and auto-definition was
     * declined. In that case the table shows them, its tab is activated and a hint appears. When
     * auto-definition is accepted, analysis is deferred into its callback and true is returned at
     * once. Otherwise analysis runs directly when doAnalysis is set.
     */
    public boolean prepareForStaticAnalysis(final boolean doAnalysis) {
        if (!fModel.getVariablesWithUnspecifiedDesignRanges(fData, true).isEmpty()) {
            if (fTable.autoDefineInputRanges(new Runnable() {
                @Override public void run() {
                    if (doAnalysis) {
                        // The popup bar stays blocked until the delayed analysis has been started.
                        final PopupBarManager.Block popupBlock = fPopupBar.block();

                        // A one-shot Swing timer delays the analysis by 800 milliseconds after the
                        // ranges are auto-defined, then starts it and releases the popup block.
                        final Timer timer = new Timer(800, new ActionListener() {
                            @Override public void actionPerformed(ActionEvent e) {
                                doStaticAnalysis(null);
                                popupBlock.dispose();
                            }
                        });

                        timer.setRepeats(false);
                        timer.start();
                    }
                }
            })) {
                return true;
            } else if (!fModel.getVariablesWithUnspecifiedDesignRanges(fData, false).isEmpty()) {
                fTable.showMissingDesignRanges();
                fOutputContext.activateTab(fTableTabKey);
                fTable.showMissingDesignRangeHint();
                return false;
            }
        }

        // This path also calls preRun before the delayed analysis, so checksums are refreshed
        // after the ranges change.
        if (!fTable.getVariablesWithOldAutoDefinedDesignRanges().isEmpty()) {
            // Previously auto-defined design ranges need to be refreshed.
            if (fTable.autoDefineInputRanges(new Runnable() {
                @Override public void run() {
                    if (doAnalysis) {
                        preRun();

                        final PopupBarManager.Block popupBlock = fPopupBar.block();

                        final Timer timer = new Timer(800, new ActionListener() {
                            @Override public void actionPerformed(ActionEvent e) {
                                doStaticAnalysis(null);
                                popupBlock.dispose();
                            }
                        });

                        timer.setRepeats(false);
                        timer.start();
                    }
                }
            })) {
                return true;
            }
        }

        if (doAnalysis) {
            doStaticAnalysis(null);
        }

        return true;
    }

    /**
     * Run static analysis. If it succeeds, focus goes to the table.
     */
    private void doStaticAnalysis(@Nullable final ParameterRunnable<Boolean> contextualCallback) {
        // Refreshes the user-source checksums right before building the command, since this method
        // can be reached without preRun through the deferred timer path.
        fTable.hideMissingDesignRangeHint();

        updateCacheSyncChecksums();

        File entryPointFile = fData.getEntryPoints().iterator().next();
        // Only the first entry point is analyzed. The project checksum argument is null during a
        // replay or when there is no restoration helper.
        final FevalCommand staticAnalysisCommand = new FevalCommand(CoderResources.getString("f2f.task.computingStaticRanges"),
            "emlcprivate", "fpComputeStaticRanges", fData, entryPointFile.getAbsolutePath(), updateAndGetChecksum()) {
            @Override protected void handleResult(Object results) {
                final MetadataTree<com.mathworks.toolbox.coder.model.Range> derivedRanges = new MetadataTree<>();
                final MetadataTree<com.mathworks.toolbox.coder.model.MatlabType> staticTypes = new MetadataTree<>();
                final MetadataTree<String> proposedTypes = new MetadataTree<>();
                final MetadataTree<Boolean> integerFlags = new MetadataTree<>();

                final List<com.mathworks.toolbox.coder.model.Expression> expressions = new LinkedList<>();

                // No sample ranges are collected, and overflows go into a throwaway tree. The true
                // flag marks these as static results.
                Collection<ConversionFimathProperty.Transaction> setters = ConversionUtils.convertRangesAndTypes(results, null, derivedRanges,
                    staticTypes, proposedTypes, integerFlags, new MetadataTree<Boolean>(), fModel.getFimathProperties(), expressions, fModel, getCustomizer(), true);

                // Cache the checksum of the design ranges used for this analysis.
                fData.setStaticAnalysisChecksum(fTable.getConversionModel().generateDesignRangeChecksum());

                // The derived ranges and types are stored through the table's conversion model,
                // not through fModel directly.
                fTable.getConversionModel().setDerivedRangesAndTypes(
                    derivedRanges, staticTypes, proposedTypes, integerFlags, setters);
                fStatus.refreshStaticAnalysisStatus();

                // Element 4 holds the static coverage info, element 2 the errors and element 3 the
                // fatal message.
                List<CodeCoverageMI.StaticAnalysisInfo> staticCoverageInfo = StructureUtils.translate(CodeCoverageMI.StaticAnalysisInfo.class, ((Object[]) results)[4]);

                fModel.setExpressions(expressions);
                fModel.fireQueuedPropertyChanges();

                if (fCoverageModel != null) {
                    fCoverageModel.setStaticAnalysisData(staticCoverageInfo);
                }
                List<BuildError> errors = ConversionUtils.convertErrors(((Object[]) results)[2], getCustomizer(), fModel);

                // Any error entry, including a warning, counts as failure here, unlike simulation,
                // which fails only at ERROR severity.
                final boolean successful = errors.isEmpty();

                // During a replay, no tab is switched and nothing is marked most recent, because
                // the replay reinstates the recorded state and log itself.
                if (!isRestoring()) {
                    if (!successful) {
                        fOutputContext.showErrors(STATIC_ANALYSIS_TASK_KEY, STATIC_ANALYSIS_ERRORS_KEY,
                            CoderResources.getString("f2f.errors.staticAnalysis"), false, null, errors, true);
                    } else {
                        fOutputContext.activateTab(fTableTabKey);
                    }
                    if (fRestorationHelper != null) {
                        fRestorationHelper.markDerivedRangeAsMostRecent(getOutputLog(STATIC_ANALYSIS_TASK_KEY));
                    }
                }

                fHookFacade.handleErrors(errors);

                fHookFacade.onDerivedRangeComplete(successful);

                // During a derived-range replay, this is where the continuation parked by
                // doRestoreDerivedRanges finally runs.
                fireRestorationCallback(STATIC_ANALYSIS_TASK_KEY, successful);

                if (contextualCallback != null) {
                    contextualCallback.run(successful);
                }
            }
        };

        staticAnalysisCommand.setOutputCount(5);
        staticAnalysisCommand.setFatalErrorMessageIndex(3);

        // A replay feeds index 0 of the stored data, which is the whole stored object unless an
        // extractor was set.
        if (isRestoring()) {
            staticAnalysisCommand.fake(fRestorationContext.getRestorationData(0));
        }

        DeploymentProcess process = DeploymentEngine.createProcess(fData.getConfiguration(), staticAnalysisCommand);
        runTask(STATIC_ANALYSIS_TASK_KEY, CoderResources.getString("f2f.tab.staticAnalysisOutput"), process);
    }

    public void validateTypes() {
        validateTypes(true, null);
    }

    /**
     * Conversion always waits for the build manager. presentAsBuild only changes the progress text
     * and the success message.
     */
    public void validateTypes(final boolean presentAsBuild, final ParameterRunnable<Boolean> continuation) {
        fBuildManager.buildIfNecessaryAndRun(new Runnable() {
            @Override public void run() {
                doValidateTypes(presentAsBuild, continuation);
            }
        });
    }
    /**
     * The convert function comes from the customizer. Its six outputs are read as: 0 errors, 1 a
     * boolean array whose first entry is the pass flag, 2 the fatal message, 3 the inference data,
     * 4 the output summary struct, and 5 post-conversion logging info.
     */
    private void doValidateTypes(final boolean presentAsBuild, final ParameterRunnable<Boolean> continuation) {
        fTable.hideMissingDesignRangeHint();
        preRun();

        File file = fData.getEntryPoints().iterator().next();
        final FevalCommand mexCommand = new FevalCommand(CoderResources.getString(getCustomizer().getViewCustomizer().keyConvertProgress(presentAsBuild)),
                "emlcprivate", getCustomizer().getConvertFunction(), fData, file.getAbsolutePath(), updateAndGetChecksum()) {
            // All result analysis happens in checkForSuccess. The UI and model updates are posted
            // to the event dispatch thread, while the logging info is processed on the thread that
            // calls checkForSuccess.
            @Override protected boolean checkForSuccess(Object results, CommandStatus commandStatus) {
                boolean success = true;
                final boolean passed = ((boolean[]) ((Object[]) results)[1])[0];
                final Object[] fullResults = (Object[]) results;

                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override public void run() {
                        final InferenceModel derivedTypes = new InferenceModel();
                        // The derived types start empty and are filled only when validation passed
                        // and element 3 is an array that translates to an inference.
                        derivedTypes.setData(null);

                        // if there's nothing here, probably a fatal error occurred
                        if (passed && fullResults[3] instanceof Object[]) {
                            final InferenceMI.Inference deser = StructureUtils.translateSingle(InferenceMI.Inference.class, fullResults[3]);
                            if (deser != null) {
                                derivedTypes.setData(deser);
                            }
                        }

                        // Errors are resolved against the freshly derived types, not fModel, so
                        // they refer to the converted code.
                        List<BuildError> errors = ConversionUtils.convertErrors(fullResults[0], getCustomizer(), derivedTypes, false);

                        // When there are errors, a green warnings header or a red failure header
                        // is shown, and the validation tab is activated only on failure. When
                        // there are none and the command was not canceled, success is announced if
                        // it passed and focus moves to the table tab.
                        if (!errors.isEmpty()) {
                            final Component errorComp = createErrorTableHeader(
                                    passed ? "f2f.validation.warnings" : "f2f.validation.failed.header",
                                    passed);
                            fOutputContext.showErrors(VALIDATE_TASK_KEY, VALIDATE_ERRORS_KEY,
                                    CoderResources.getString("f2f.errors.validation"), false, errorComp, errors, passed);
                            if (!passed) {
                                fOutputContext.activateTab(VALIDATE_TASK_KEY);
                            }
                        } else if (!wasCanceled()) {
                            if (passed) {
                                fNotificationManager.showMessage(CoderResources.getString(presentAsBuild ?
                                        "f2f.fixedPointBuild.succeeded" :
                                        "f2f.validation.succeeded"));
                            }
                            fOutputContext.activateTab(fTableTabKey);
                        }

                        fHookFacade.handleErrors(errors);

                        // Mark the conversion as most recent, whether or not it passed.
                        if (fRestorationHelper != null && !isRestoring()) {
                            fRestorationHelper.markConversionAsMostRecent(getOutputLog(VALIDATE_TASK_KEY));
                        }

                        // There's not always going to be a summary, e.g. if the conversion failed.
                        DefaultConversionResult conversionResult = null;
                        // A struct length of -1 means no summary came back, so the conversion
                        // result is set to null.
                        if (CodeGenerationUtils.getStructLength(fullResults[4]) != -1) {
                            final FixedPointMI.OutputSummary summary = StructureUtils.translateSingle(FixedPointMI.OutputSummary.class, fullResults[4]);
                            if (summary != null) {
                                conversionResult = new DefaultConversionResult(fData.getConfiguration(), summary);
                            }
                        }
                        // The numerical errors are reset because verification results from before
                        // this conversion no longer apply to the new derived model.
                        fModel.setDerivedModel(derivedTypes);
                        fModel.setConversionResult(conversionResult);
                        fModel.resetNumericalErrors();

                        // Always save the latest MEX input checksum as the last conversion checksum.
                        ConversionUtils.setLastConversionChecksum(fData.getConfiguration(), fBuildManager.generateMexInputChecksum());
                    }
                });

                ConversionUtils.processPostConversionLoggingInfo((Object[]) fullResults[5], fModel);

                return success;
            }
        };

        mexCommand.setOutputCount(6);
        mexCommand.setFatalErrorMessageIndex(2);

        if (isRestoring()) {
            mexCommand.fake(fRestorationContext.getRestorationData(0));
        }

        DeploymentProcess process = DeploymentEngine.createProcess(fData.getConfiguration(), mexCommand);

        // The result analysis is done in checkForSuccess(); the monitor only reports completion.
        process.addMonitor(new DeploymentProcessAdapter() {
            // Status and callbacks follow the process outcome, and cancellation is handled exactly
            // as a failure.
            public void finished() {
                fStatus.validationSucceeded();
                cleanup(true);
            }

            public void failed() {
                fStatus.validationFailed();
                cleanup(false);
            }

            public void canceled() {
                failed();
            }

            // Runs on the event dispatch thread: the restoration callback fires first, then the
            // hook, then the optional continuation, all with the same outcome.
            private void cleanup(final boolean successful) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override public void run() {
                        fireRestorationCallback(VALIDATE_TASK_KEY, successful);
                        fHookFacade.onStandardValidateTypesCompleted(successful);
                        if (continuation != null) {
                            continuation.run(successful);
                        }
                    }
                });
            }
        });
        runTask(VALIDATE_TASK_KEY, CoderResources.getString("f2f.tab.typeValidationOutput"), process);
    }

    /**
     * @param testFiles List of testfiles to test with
     * @param synthetic Is the testfile synthetic (just a converted input)
     * @param cleanup Callback after test numerics is done (and errors wired up)
     */
    public void testNumerics(final List<File> testFiles, final boolean synthetic, final Runnable cleanup) {
        testNumerics(testFiles, synthetic, cleanup, false);
    }

    /**
     * @param testFiles List of testfiles to test with
     * @param synthetic Is the testfile synthetic (just a converted input)
     * @param cleanup Callback after test numerics is done (and errors wired up)
     * @param isRestoration Whether or not we're just restoring existing state
     */
    public void testNumerics(final List<File> testFiles, final boolean synthetic, final Runnable cleanup, final boolean isRestoration) {
        // Verification runs only with real testbench files; the synthetic flag must be false.
        assert !synthetic; // synthetic testbenches are not supported for verification

        final Runnable simpleVerification = new Runnable() {
            @Override public void run() {
                doTestNumerics(testFiles, cleanup);
            }
        };

        // On the unified UI outside a replay, verification runs directly only when three checks
        // pass: the stored project checksum equals the current one, the last conversion checksum
        // equals the current MEX input checksum, and the stored validation checksum equals a
        // freshly generated one. For example, an edited source changes the project checksum, so
        // types are validated again before verifying.
        if (!isRestoration && CoderApp.isUsingUnifiedUIForC()) {
            final Runnable updater = new Runnable() {
                @Override public void run() {
                    // Verification starts once validation has finished, whatever the validation
                    // result was.
                    validateTypes(true, new ParameterRunnable<Boolean>() {
                        @Override public void run(Boolean aBoolean) {
                            // run verification once validation has completed
                            simpleVerification.run();
                        }
                    });
                }
            };

            Configuration configuration = fData.getConfiguration();
            if (Objects.equals(ConversionUtils.getProjectChecksum(configuration), updateAndGetChecksum())
                    && Objects.equals(ConversionUtils.getLastConversionChecksum(configuration),
                    fBuildManager.generateMexInputChecksum())) {
                final String validationChecksum = fData.getValidationChecksum();
                // The validation checksum is computed asynchronously, and the decision between
                // direct verification and revalidation is made in its callback.
                fStatus.generateValidationChecksum(new ParameterRunnable<String>() {
                    @Override public void run(String checksum) {
                        if (Objects.equals(validationChecksum, checksum)) {
                            simpleVerification.run();
                        } else {
                            updater.run();
                        }
                    }
                });
            } else {
                updater.run();
            }
        } else {
            simpleVerification.run();
        }
    }

    /**
     * Errors and numerical errors are accumulated in handleResult and then read by the process
     * monitor's cleanup. The task title uses the first test file's name, so the list must not be
     * empty.
     */
    private void doTestNumerics(final List<File> testFiles, final Runnable cleanup) {
        fTable.hideMissingDesignRangeHint();
        preRun();

        // Here's our chance to accumulate data from any task.
        final List<BuildError> errors = new LinkedList<>();
        final MetadataTree<Double> numericalErrors = new MetadataTree<>();

        final FevalCommand testNumericsCommand = new FevalCommand(
            MessageFormat.format(CoderResources.getString("f2f.task.verify"), testFiles.get(0).getName()),
            "emlcprivate", "fpVerifyNumerics", fData, fData.getEntryPoints().iterator().next().getAbsolutePath(), testFiles.toArray()) {
            @Override public void handleResult(Object results) {
                Object[] fullResults = (Object[]) results;
                errors.addAll(ConversionUtils.convertErrors(fullResults[0], getCustomizer(), fModel));
                ConversionUtils.convertNumericalErrors(fullResults[2], fModel, getCustomizer(), numericalErrors);

                // A non-empty report path is added as a REPORT artifact to a copy of the current
                // conversion result, and the copy replaces the model's result.
                if (fullResults[3] instanceof String && ((String) fullResults[3]).length() > 0) {
                    DefaultConversionResult updatedData = new DefaultConversionResult(fModel.getConversionResult());
                    updatedData.addFile(new File((String) fullResults[3]), ConversionResult.ArtifactType.REPORT);
                    fModel.setConversionResult(updatedData);
                }
            }
        };

        testNumericsCommand.setOutputCount(4);
        testNumericsCommand.setFatalErrorMessageIndex(1);

        if (isRestoring()) {
            testNumericsCommand.fake(fRestorationContext.getRestorationData(0));
        }

        DeploymentProcess process = DeploymentEngine.createProcess(fData.getConfiguration(), testNumericsCommand);

        // Every outcome ends in the same cleanup; only the success flag differs, and cancellation
        // counts as failure.
        process.addMonitor(new DeploymentProcessAdapter() {
            public void finished() {
                doCleanup(true);
            }

            public void failed() {
                doCleanup(false);
            }

            public void canceled() {
                doCleanup(false);
            }

            private void doCleanup(final boolean successful) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override public void run() {
                        // Outside a replay, the verification is recorded as most recent along with
                        // its log. During a replay, the log is read but not used.
                        if (fRestorationHelper != null && !isRestoring()) {
                            fRestorationHelper.markVerificationAsMostRecent(testFiles, false, getOutputLog(TEST_NUMERICS_TASK_KEY));
                        } else if (fRestorationHelper != null && isRestoring()) {
                            getOutputLog(TEST_NUMERICS_TASK_KEY);
                        }

                        // Numerical errors are stored even after a failure, in which case the tree
                        // may be empty.
                        fModel.setNumericalErrors(numericalErrors);

                        if (!errors.isEmpty()) {
                            fOutputContext.showErrors(TEST_NUMERICS_TASK_KEY, TEST_NUMERICS_ERRORS_KEY,
                                CoderResources.getString("f2f.errors.overflow"), true, null, errors, true);
                        }

                        fHookFacade.handleErrors(errors);

                        // During a verification replay, the restoration callback writes back the
                        // saved log, and then cleanup runs the caller's continuation.
                        fireRestorationCallback(TEST_NUMERICS_TASK_KEY, successful);
                        if (cleanup != null) {
                            cleanup.run();
                        }
                    }
                });
            }
        });
        runTask(TEST_NUMERICS_TASK_KEY, CoderResources.getString("f2f.tab.verificationOutput"), process);
    }

    /**
     * A field is plotted using the variable kind of its root variable. The feval waits until the
     * engine is ready, returns no outputs, and any exception is swallowed, so the caller gets no
     * feedback on failure.
     */
    public void plotNumericalError(Variable var) {
        VariableKind kind = fModel.getVariableKind(var);
        if (kind == VariableKind.FIELD) {
            kind = fModel.getVariableKind(var.getRoot());
        }

        final Object[] feval = new Object[]{
                "fpPlotNumericalErrorForVariable",
                fModel.getUniqueFunctionName(var.getFunction()),
                var.getName(),
                kind};

        Matlab.whenMatlabReady(new Runnable() {
            @Override public void run() {
                try {
                    Matlab.mtFeval("emlcprivate", feval, 0);
                } catch (Exception x) {
                    // plotting failures are ignored
                }
            }
        });
    }

    public RequestFilter getProposedTypesUpdater() {
        return fUpdateTypes;
    }

    /**
     * Defaults to the filtered, non-immediate update.
     */
    public void updateProposedTypes() {
        updateProposedTypes(false);
    }

    /**
     * Update proposed types after the report table types change. If synchronous is set, pending requests
     * are cancelled and an update is started immediately; otherwise an update is requested.
     *
     * @param synchronous Whether or not the update should occur immediately
     */
    public void updateProposedTypes(boolean synchronous) {
        if (synchronous) {
            fUpdateTypes.cancelPendingRequests();
            doProposedTypesUpdate();
        } else {
            fUpdateTypes.request();
        }
    }

    /**
     * Each update claims the next index. A result is pushed into the table only if no later update
     * has started; for example, if updates 1 and 2 are both running, update 1's result arrives
     * with the field at 2 and is dropped. Nothing is computed until the model already has proposed
     * types.
     */
    private void doProposedTypesUpdate() {
        final int updateIndex = ++fProposedTypesUpdateIndex;
        if (fModel.hasComputedProposedTypes()) {
            final FevalCommand updateCommand = new FevalCommand(CoderResources.getString("f2f.status.updatingTypes"),
                "emlcprivate", getCustomizer().getProposeTypesFunction(), fData) {
                @Override protected void handleResult(Object results) {
                    processProposedTypesData(results, fProposedTypesUpdateIndex == updateIndex);
                }
            };
            // The two outputs are converted by processProposedTypesData; the update runs without a
            // log tab.
            updateCommand.setOutputCount(2);

            final DeploymentProcess updateProcess = DeploymentEngine.createProcess(fData.getConfiguration(), updateCommand);
            fOutputContext.runWithoutLog(updateProcess);
        }
    }

    /**
     * The proposed types and their metadata are always converted, but they reach the table only
     * when updateTable is true.
     */
    public void processProposedTypesData(Object results, boolean updateTable) {
        final MetadataTree<String> proposedTypes = new MetadataTree<>();
        final MetadataTree<Boolean> proposedMetadata = new MetadataTree<>();

        ConversionUtils.convertTypes(results, proposedTypes, proposedMetadata, fModel, getCustomizer());

        if (updateTable) {
            fTable.setProposedTypes(proposedTypes, proposedMetadata);
        }
    }

    /**
     * Nothing is recorded when the hook returns null, which is the default; otherwise the checksum
     * XML of the returned files is stored in the project data.
     */
    private void updateCacheSyncChecksums() {
        Collection<File> userFiles = fHookFacade.getUserFilesForChecksum();

        if (userFiles != null) {
            fData.setUserSourceChecksumXml(SourceCodeChecksum
                .fromFiles(fData.getConfiguration(), userFiles)
                .toXml());
        }
    }

    /**
     * Returns null when the tab has no log widget.
     */
    @Nullable
    private String getOutputLog(String tabName) {
        SectionedLogDisplay tabLog = fOutputContext.getLogWidget(tabName);
        return tabLog != null ? tabLog.getText() : null;
    }

    /**
     * Null during a replay or without a restoration helper. Otherwise the stored project checksum
     * is updated and returned so it can be passed to the task command.
     */
    @Nullable private String updateAndGetChecksum() {
        return fRestorationHelper != null && !isRestoring() ? ConversionUtils.updateAndGetProjectChecksum(fData.getConfiguration()) : null;
    }

    /**
     * Builds the banner placed above an error table: a green tint for warnings-only results, and a
     * red background with white text for failures, both with a light gray border.
     */
    private static Component createErrorTableHeader(String messageKey, boolean successful) {
        final JComponent header = new MJPanel(new FlowLayout(FlowLayout.LEFT));

        final MJLabel label = new MJLabel();
        header.add(label);

        if (successful) {
            header.setBackground(new Color(230, 255, 230));
        } else {
            header.setBackground(new Color(230, 85, 85));
            label.setForeground(Color.WHITE);
        }

        label.setText(CoderResources.getString(messageKey));
        header.setBorder(new LineBorder(new Color(225, 225, 225)));

        return header;
    }

    /**
     * Subclasses must implement onPreRun and getFixedPointCustomizer. Every other hook has a
     * default: no-op callbacks, no user files tracked, and tasks run with log tabs.
     */
    public static abstract class FixedPointControllerHookFacade {
        /**
         * Request to do hook work before any task works begin -- validation, simulation, etc.
         */
        protected abstract void onPreRun();

        /**
         * Handle errors from any task of the fixed-point tool.
         */
        protected void handleErrors(Collection<BuildError> errors) {
            /* No-op */
        }

        /**
         * Handle after the derived range job finished and errors handled.
         */
        protected void onDerivedRangeComplete(boolean successful) {
            /* No-op */
        }

        /**
         * Handle after validate types finishes (either restored or not)
         *
         * @param successful Wheter or not it was successful.
         */
        protected void onStandardValidateTypesCompleted(Boolean successful) {
            /* No-op */
        }

        /**
         * Requests notice that a phase has been fully restored.
         *
         * @param phase Phase which has been restored.
         */
        protected void onPhaseStateRestored(FixedPointRestorationHelper.RestorablePhase phase) {
            /* No-op */
        }

        /**
         * Request retreival of user files to compute the checksum of.
         *
         * @return List of user files whose checksums are to be tracked, or {@code null} to track none.
         */
        @Nullable protected Collection<File> getUserFilesForChecksum() {
            // Returning null leaves the stored user-source checksum XML unchanged.
            return null;
        }

        /**
         * Whether or not tasks should be shown as new log tabs.
         *
         * @return <code>true</code> if tasks should be run with new logs, <code>false</code> if they should be run without.
         */
        protected boolean isRunWithLogs() {
            // When true, runTask opens a log tab through runWithLog; when false, runWithoutLog
            // runs the process with no log.
            return true;
        }

        /**
         * Obtains the fixed-point customizer for this conversion.
         *
         * @return Fixed-point customizer to use.
         */
        @NotNull protected abstract FixedPointCustomizer getFixedPointCustomizer();
    }

    /**
     * An analysis request is an "abstract" description of the actions desired.
     */
    public interface AnalysisRequest {
        /**
         * analyze requires at least one of isSimulate or isDerive. It calls simulationCompleted
         * and deriveCompleted for the steps that ran, followed by exactly one requestCompleted.
         */
        boolean isSimulate();
        boolean isDerive();
        @Nullable SimulationContext getSimulationContext();

        void simulationCompleted(boolean successful);
        void deriveCompleted(boolean successful);
        void requestCompleted(boolean successful);
    }

    /**
     * A Simulation Context is an abstract description of what to do with simulation results.
     */
    public static abstract class SimulationContext {
        /**
         * Return testbenches to run on.
         *
         * @return Testbench list.
         */
        @NotNull public abstract List<File> getTestFiles();

        /**
         * Return whether or not test files should be deleted.
         *
         * @return true if test files are synthetic.
         */
        public abstract boolean isSynthetic();

        /**
         * Return the code body of the synthesized testbench.
         *
         * @return The code body of the synthesized testbench, or <code>null</code> if not synthetic.
         */
        @Nullable public abstract String getCodeIfSynthetic();

        /**
         * Return whether or not this simulation should update the model with results.
         *
         * @return <code>true</code> if synch tables etc, <code>false</code> otherwise.
         */
        protected boolean isHandleResults() {
            // When false, results skip the error display, the type and range updates and the
            // most-recent record; the pass continuation still runs.
            return true;
        }

        /**
         * Whether or not the MEX needs to be checked again after the simulation.
         *
         * @return <code>true</code> to check the MEX, <code>false</code> otherwise.
         */
        protected boolean isValidateMex() {
            // When true, the simulation runs through the build manager's buildIfNecessaryAndRun
            // instead of running directly.
            return true;
        }

        /**
         * Returns whether or not results of this simulation come from a "Check for Issues"
         * run.  Defaults to <code>false</code>.
         *
         * @return true if check for issues only, else false.
         */
        protected boolean isCheckForIssuesStep() {
            // Passed to fpRunSimulation. A check-for-issues run is never recorded as the most
            // recent simulation.
            return false;
        }

        /**
         * The coverage model to update with those results, or <code>null</code> to use
         * the controller's coverage model.
         *
         * @return The target coverage model for this simulation step.
         */
        protected CodeCoverageModel getCoverageModel() {
            // Null makes result handling fall back to the controller's coverage model, if it has
            // one.
            return null;
        }

        /**
         * Asks if simulation-finding errors should be separately added to the main error manager,
         * defaults to true if <code>handleResults</code> is true.
         *
         * @param errors Simulation warnings/errors.
         *
         * @return True if they should be added, else false.
         */
        protected boolean handleErrors(@Nullable List<BuildError> errors) {
            // Ties hook error reporting to isHandleResults unless overridden.
            return isHandleResults();
        }
    }
}
