/*
 * Builds the instrumented MEX by running the MATLAB function fpBuildFloatingPointCode from
 * emlcprivate as a FevalCommand inside a DeploymentProcess whose log goes to the OutputPane with a
 * retry action. forceBuild always builds, doInitialBuildIfNecessary and buildIfNecessaryAndRun
 * first ask checkInstrumentedMex whether the current MEX can be reused, and they differ in what
 * runs afterwards. After every build, checkForBuildSuccess moves the returned call tree,
 * variables, errors, MEX path and a fresh input checksum into the ConversionModel and data adapter
 * on the event dispatch thread, then loads variable kinds per file. The two-argument constructor
 * leaves the output pane and conversion model null and uses no-op callbacks; of the public
 * methods, only getEntryPoint and checkInstrumentedMex touch neither field.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.engine.DeploymentProcessAdapter;
import com.mathworks.project.impl.logui.BufferedLogSource;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Logic for building the instrumented MEX file from MATLAB code.
 */
public final class BuildManager {
    /**
     * Supplies the build configuration and stores the instrumented MEX file and the input checksum
     * that decide whether a rebuild is needed.
     */
    private final FixedPointDataAdapter fData;
    private final File fEntryPoint;
    private final OutputPane fOutputPane;
    private final ConversionModel fConversionModel;
    /**
     * Run on the event dispatch thread each time a build result has been absorbed into the model.
     */
    private final Runnable fNotifyOnBuild;
    /**
     * Run when doInitialBuildIfNecessary finds the MEX current, or when its build hands over a
     * result.
     */
    private final Runnable fEnterReadyState;

    /**
     * Key of the build log task in the output pane; BUILD_ERRORS_KEY names the error view that
     * checkForBuildSuccess opens under it.
     */
    public static final String BUILD_TASK_KEY = "build";
    public static final String BUILD_ERRORS_KEY = "build-errors";

    public BuildManager(final FixedPointDataAdapter data, final File entryPoint) {
        this(data, entryPoint, null, null, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public BuildManager(final FixedPointDataAdapter data,
                        final File entryPoint,
                        final OutputPane outputPane,
                        final ConversionModel conversionModel,
                        final Runnable notifyOnBuild,
                        final Runnable enterReadyState) {
        fData = data;
        fEntryPoint = entryPoint;
        fOutputPane = outputPane;
        fConversionModel = conversionModel;
        fNotifyOnBuild = notifyOnBuild;
        fEnterReadyState = enterReadyState;
    }

    public File getEntryPoint() {
        return fEntryPoint;
    }

    /**
     * Forcibly (re-)builds instrumented MEX files.
     */
    public void forceBuild() {
        // No up-to-date check here; the data adapter and the entry point's absolute path are
        // passed as arguments to the MATLAB call.
        final FevalCommand command = new FevalCommand(
                CoderResources.getString("f2f.status.building"),
                "emlcprivate",
                "fpBuildFloatingPointCode",
                fData,
                fEntryPoint.getAbsolutePath()) {
            @Override
            protected boolean checkForSuccess(final Object data,
                                              final CommandStatus status) {
                return checkForBuildSuccess(data, this, status);
            }
        };

        // The call returns six outputs: checkForBuildSuccess reads 0 variables, 1 MEX path, 2
        // errors, 3 success flag and 4 call tree, while index 5 is declared as the fatal error
        // message.
        command.setOutputCount(6);
        command.setFatalErrorMessageIndex(5);

        final DeploymentProcess process = DeploymentEngine.createProcess(fData.getConfiguration(),
                new Command[]{command});

        // The retry action calls forceBuild again, and SuccessChecker judges the log text.
        fOutputPane.runWithLog(BUILD_TASK_KEY,
                CoderResources.getString("f2f.tab.buildOutput"),
                process,
                new Runnable() {
                    @Override
                    public void run() {
                        forceBuild();
                    }
                },
                CoderResources.getString("f2f.action.retryBuild"),
                new SuccessChecker());
    }

    /**
     * Builds the instrumented MEX unless it is already up to date.
     */
    public void doInitialBuildIfNecessary() {
        final ParameterRunnable<Boolean> handleIsMexUpToDate = new ParameterRunnable<Boolean>() {
            @Override
            public void run(final Boolean isMexUpToDate) {
                if (isMexUpToDate) {
                    // Nothing needs building, so the UI goes straight to the ready state.
                    MJUtilities.runOnEventDispatchThread(fEnterReadyState);
                } else {
                    final FevalCommand buildCommand = new FevalCommand(
                            CoderResources.getString("f2f.status.building"),
                            "emlcprivate",
                            "fpBuildFloatingPointCode",
                            fData,
                            fEntryPoint.getAbsolutePath()) {
                        @Override
                        protected boolean checkForSuccess(final Object data,
                                                          final CommandStatus status) {
                            return checkForBuildSuccess(data, this, status);
                        }

                        @Override
                        protected void handleResult(final Object data) {
                            // Once the build command hands over its result, the ready state is
                            // entered on the event dispatch thread.
                            MJUtilities.runOnEventDispatchThread(fEnterReadyState);
                        }
                    };

                    buildCommand.setOutputCount(6);
                    buildCommand.setFatalErrorMessageIndex(5);

                    final DeploymentProcess buildProcess =
                            DeploymentEngine.createProcess(fData.getConfiguration(),
                                    new Command[]{buildCommand});

                    fOutputPane.runWithLog(BUILD_TASK_KEY,
                            CoderResources.getString("f2f.tab.buildOutput"),
                            buildProcess,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Retry restarts from the up-to-date check rather than forcing
                                    // a build.
                                    doInitialBuildIfNecessary();
                                }
                            },
                            CoderResources.getString("f2f.action.retryBuild"),
                            new SuccessChecker()
                    );
                }
            }
        };

        // With neither simulation nor derived ranges in the model, the check is skipped and a
        // build always runs.
        if (!fConversionModel.hasSimulationRanges() && !fConversionModel.hasDerivedRanges()) {
            handleIsMexUpToDate.run(false);
        } else {
            checkInstrumentedMex(handleIsMexUpToDate);
        }
    }

    public void buildIfNecessaryAndRun(final Runnable continuation) {
        checkInstrumentedMex(new ParameterRunnable<Boolean>() {
            @Override
            public void run(final Boolean isMexUpToDate) {
                // checkInstrumentedMex can call back on the caller's thread or later via
                // invokeLater, so this hop ensures the build or the continuation always starts on
                // the event dispatch thread.
                SwingUtilities.invokeLater(new Runnable() { // Continue on the event dispatch thread
                    public void run() {
                        if (!isMexUpToDate) {
                            final FevalCommand buildCommand = new FevalCommand(
                                    CoderResources.getString("f2f.status.buildingUpdate"),
                                    "emlcprivate",
                                    "fpBuildFloatingPointCode",
                                    fData,
                                    fEntryPoint.getAbsolutePath()) {
                                @Override
                                protected boolean checkForSuccess(final Object data,
                                                                  final CommandStatus status) {
                                    return checkForBuildSuccess(data, this, status);
                                }

                                @Override
                                protected void handleResult(final Object data) {
                                    // Records the checksum of the current inputs, so the next
                                    // checkInstrumentedMex treats the MEX as current until those
                                    // inputs change.
                                    fData.setMexInputChecksum(fData.generateMexInputChecksum());
                                }
                            };

                            buildCommand.setOutputCount(6);
                            buildCommand.setFatalErrorMessageIndex(5);

                            final DeploymentProcess buildProcess =
                                    DeploymentEngine.createProcess(fData.getConfiguration(),
                                            new Command[]{buildCommand});

                            // The continuation is tied to the process's finished event rather than
                            // to handleResult, and is posted to the event dispatch thread.
                            buildProcess.addMonitor(new DeploymentProcessAdapter() {
                                public void finished() {
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            continuation.run();
                                        }
                                    });
                                }
                            });

                            fOutputPane.runWithLog(BUILD_TASK_KEY,
                                    CoderResources.getString("f2f.tab.buildOutput"),
                                    buildProcess,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Retry reruns the whole check with the same
                                            // continuation.
                                            buildIfNecessaryAndRun(continuation);
                                        }
                                    },
                                    CoderResources.getString("f2f.action.retryBuild"),
                                    new SuccessChecker());
                        } else {
                            // The MEX is current, so the continuation runs at once without any
                            // build.
                            continuation.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Wraps the given process as the continuation, so after any needed rebuild it runs in its own
     * log task under taskKey.
     */
    public void buildIfNecessaryAndRun(final String taskKey, final String outputLabel,
                                       final DeploymentProcess simProcess) {
        buildIfNecessaryAndRun(new Runnable() {
            @Override
            public void run() {
                fOutputPane.runWithLog(taskKey,
                        outputLabel,
                        simProcess);
            }
        });
    }

    /**
     * The receiver gets false without calling MATLAB when there is no MEX file, no stored
     * checksum, or the stored checksum differs from a freshly generated one, and in those cases it
     * runs on the caller's thread. Only when the checksums match does MATLAB's isMexFileUpToDate
     * decide, and that answer arrives on the event dispatch thread.
     */
    public void checkInstrumentedMex(final ParameterRunnable<Boolean> receiver) {
        final File instrumentedMex = fData.getInstrumentedMexFile();

        if (instrumentedMex != null && instrumentedMex.exists()) {
            final String oldInputChecksum = fData.getMexInputChecksum();

            if (oldInputChecksum == null ||
                    !oldInputChecksum.equals(fData.generateMexInputChecksum())) {
                receiver.run(false);
            } else {
                new Matlab().feval("emlcprivate",
                        new Object[]{
                                "isMexFileUpToDate",
                                instrumentedMex.getAbsolutePath()
                        },
                        1,
                        new CompletionObserver() {
                            @Override
                            public void completed(final int i, final Object data) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        // The MATLAB result is a boolean array, and its first
                                        // element is the answer.
                                        receiver.run(((boolean[]) data)[0]);
                                    }
                                });
                            }
                        }
                );
            }
        } else {
            receiver.run(false);
        }
    }

    /**
     * Expects data to be the six-element output array. Model updates are posted to the event
     * dispatch thread, while the return value is decided here from the same success flag in output
     * 3, so both paths agree on success.
     */
    private boolean checkForBuildSuccess(final Object data,
                                         final Command command,
                                         final CommandStatus status) {
        final Object[] returns = (Object[]) data;
        final Object variables = returns[0];

        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                fConversionModel.setCallTree(ConversionUtils.convertCallTree(returns[4]));
                fConversionModel.setVariableNames(ConversionUtils.convertPlainVariableList(variables),
                        ConversionUtils.convertMatlabTypes(variables));

                // A false flag opens the error view with the errors converted from output 2.
                if (!((boolean[]) returns[3])[0]) {
                    final List<BuildError> errors =
                            ConversionUtils.convertErrors(((Object[]) data)[2]);

                    fOutputPane.showErrors(BUILD_TASK_KEY,
                            BUILD_ERRORS_KEY,
                            CoderResources.getString("f2f.errors.build"),
                            true,
                            null,
                            errors);
                }

                // Stores the MEX path from output 1 together with a checksum of the current
                // inputs, which checkInstrumentedMex later compares.
                final File instrumentedMex = new File((String) ((Object[]) data)[1]);

                fData.setInstrumentedMexFile(instrumentedMex);
                fData.setMexInputChecksum(fData.generateMexInputChecksum());

                // Listeners are notified first; the table tab becomes visible only after the
                // variable kinds have been set in the model.
                fNotifyOnBuild.run();
                loadAllVariableKinds(new Runnable() {
                    @Override
                    public void run() {
                        fOutputPane.setTabVisible("table", true);
                    }
                });
            }
        });

        // On failure, the command status is marked failed with a CommandExecutionException before
        // returning false.
        if (!((boolean[]) returns[3])[0]) {
            status.failed(new CommandExecutionException(command));
            return false;
        }

        return true;
    }

    /**
     * The function map is read on the calling thread, then once MATLAB is ready,
     * fpGetVariableKinds is called once per file through the blocking mtFeval. Each result is
     * converted for every function of that file into one shared tree, which is handed to the model
     * on the event dispatch thread before post runs. Any exception is logged and rethrown as
     * IllegalStateException, which ends the loop, so setVariableKinds and post are not run.
     */
    private void loadAllVariableKinds(final Runnable post) {
        final Map<File, List<Function>> functions = fConversionModel.getFunctionsByFile();
        final MetadataTree<String> variableKinds = new MetadataTree<>();

        Matlab.whenMatlabReady(new Runnable() {
            @Override
            public void run() {
                for (final Map.Entry<File, List<Function>> functionFilePair : functions.entrySet()) {
                    final Object[] args = {
                            "fpGetVariableKinds",
                            functionFilePair.getKey().getAbsolutePath()
                    };
                    final int outputCount = 1;

                    try {
                        final Object result = Matlab.mtFeval("emlcprivate", args, outputCount);
                        FevalCommand.logReturn("emlcprivate", outputCount, args, result);
                        for (final Function function : functionFilePair.getValue()) {
                            ConversionUtils.convertVariableKinds(function, result, variableKinds);
                        }
                    } catch (Exception e) {
                        FevalCommand.logError("emlcprivate", outputCount, args, e);
                        throw new IllegalStateException(e);
                    }
                }

                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        fConversionModel.setVariableKinds(variableKinds);
                        if (post != null) {
                            post.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Accepts a build log only if its plain text lacks the exact, case-sensitive substring
     * Warning, so a log containing the word in lowercase still passes.
     */
    private static class SuccessChecker implements Predicate<BufferedLogSource> {
        @Override
        public boolean accept(final BufferedLogSource task) {
            return !task.getPlainText().contains("Warning");
        }
    }
}
