/*
 * Builds an instrumented MEX file by running a build function through a deployment process, and
 * decides first whether a rebuild is needed. checkInstrumentedMex compares a stored input checksum
 * with a fresh one and can also run a strict up-to-date check, then reports to a receiver. doBuild
 * and buildIfNecessaryAndRun then either continue at once or create a FevalCommand whose success
 * check, checkForBuildSuccess, reads the result array, reports errors and updates the checksum on
 * the event thread. Every process goes through runProcess, which logs it in the output context
 * with a retry action or runs it silently. The current process, the build callbacks and the
 * logging flag are shared across all of these paths.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.engine.DeploymentProcessAdapter;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.mi.FevalCommand;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractMexBuildManager implements BuildManager {

    private final Configuration fConfiguration;
    private final TabbedOutputContext fOutputContext;
    private final ParameterRunnable<Boolean> fNotifyOnBuild;
    private final Runnable fEnterReadyState;
    private final String fBuildFunction;
    /**
     * Number of values the build function returns, set on commands created by doBuild.
     */
    private final int fOutputCount;
    /**
     * Index into the build result array whose element is a boolean[]; its first entry is the
     * success flag.
     */
    private final int fSuccessOutputIndex;
    /**
     * Index of the result value that holds a fatal error message, passed to the command in
     * doBuild.
     */
    private final int fFatalErrorMessageOutputIndex;
    private final String fBuildingStatusMessage;
    private final String fUpdatingStatusMessage;
    /**
     * Iterated on the event dispatch thread by fireBuildCompleted; order of addition is kept.
     */
    private final Collection<ParameterRunnable<Boolean>> fBuildCallbacks;
    /**
     * May be null; when set it receives an unmodifiable list of the build errors for every build
     * that is not canceled.
     */
    private final ParameterRunnable<Collection<BuildError>> fErrorHandler;
    /**
     * Volatile because builds can be started from other threads while getCurrentProcess reads it.
     */
    private volatile DeploymentProcess fCurrentProcess;
    private volatile boolean fLogWhenRunning;

    /**
     * Constructs a new AbstractMexBuildManager.
     */
    public AbstractMexBuildManager(@NotNull Configuration configuration,
                                   @NotNull TabbedOutputContext outputContext,
                                   @NotNull String buildFunction,
                                   int outputCount,
                                   int successOutputIndex,
                                   int fatalErrorMessageOutputIndex,
                                   @NotNull String buildingStatusMessage,
                                   @NotNull String updatingStatusMessage) {
        // Delegates with no-op notify and ready-state callbacks and no error handler.
        this(configuration, outputContext, buildFunction, outputCount, successOutputIndex,
                fatalErrorMessageOutputIndex, buildingStatusMessage, updatingStatusMessage,
                new ParameterRunnable<Boolean>() {
                    @Override
                    public void run(Boolean aBoolean) {
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                    }
                }, null);
    }

    public AbstractMexBuildManager(@NotNull Configuration configuration,
                                   @NotNull TabbedOutputContext outputContext,
                                   @NotNull String buildFunction,
                                   int outputCount,
                                   int successOutputIndex,
                                   int fatalErrorMessageOutputIndex,
                                   @NotNull String buildingStatusMessage,
                                   @NotNull String updatingStatusMessage,
                                   @NotNull ParameterRunnable<Boolean> notifyOnBuild,
                                   @NotNull Runnable enterReadyState,
                                   @Nullable ParameterRunnable<Collection<BuildError>> errorHandler) {
        fConfiguration = configuration;
        fOutputContext = outputContext;
        fBuildFunction = buildFunction;
        fOutputCount = outputCount;
        fSuccessOutputIndex = successOutputIndex;
        fFatalErrorMessageOutputIndex = fatalErrorMessageOutputIndex;
        fBuildingStatusMessage = buildingStatusMessage;
        fUpdatingStatusMessage = updatingStatusMessage;
        fNotifyOnBuild = notifyOnBuild;
        fEnterReadyState = enterReadyState;
        fErrorHandler = errorHandler;

        fBuildCallbacks = new LinkedList<ParameterRunnable<Boolean>>();
        // Builds are shown in the log tab unless setLogWhenRunning(false) is called.
        fLogWhenRunning = true;
    }

    /**
     * Returns an array containing all build function arguments.
     *
     * @return the argument array
     */
    protected abstract @NotNull Object[] getBuildArguments();

    /**
     * Performs additional actions when no initial build is necessary.
     */
    protected void initialBuildUnneeded() {
        // By default, do nothing.
    }

    @Override
    public final void forceBuild() {
        // Builds unconditionally with a plain FevalCommand, so the doBuild success check, checksum
        // update and callbacks are not attached on this path.
        final FevalCommand command = new FevalCommand(fBuildingStatusMessage, fBuildFunction,
                getBuildArguments());
        final DeploymentProcess process = DeploymentEngine.createProcess(fConfiguration, new Command[]{command});
        this.fCurrentProcess = process;

        // The retry action calls forceBuild again, which creates a fresh command and process.
        runProcess("build", CoderResources.getString("f2f.tab.buildOutput"),
                process, new Runnable() {
                    @Override
                    public void run() {
                        forceBuild();
                    }
                }, CoderResources.getString("f2f.action.retryBuild"));
    }

    @Override
    public final void doInitialBuildIfNecessary() {
        // Passing nulls means the default retry is used and no one is told the result.
        doInitialBuildIfNecessary(null, null);
    }

    @Override
    public final void doInitialBuildIfNecessary(final @Nullable ParameterRunnable<Boolean> continuation,
                                                final @Nullable Runnable customRetry) {
        // force is false, so the up-to-date check runs unless shouldForceInitialBuild says
        // otherwise.
        doBuild(false, continuation, customRetry);
    }

    /**
     * Requests a mandatory build process without a continuation or custom retry action.
     */
    public void unifiedForceBuild() {
        // force is true, so checkInstrumentedMex is skipped and a build always starts.
        doBuild(true, null, null);
    }

    /**
     * Requests a build process if one is needed, running the specified {@code continuation}
     * with the build result.
     *
     * @param force whether a build process is mandatory
     * @param continuation the continuation that will be provided with the build result
     * @param customRetry the retry action to use instead of the default one
     */
    private void doBuild(final boolean force, final @Nullable ParameterRunnable<Boolean> continuation,
                         final @Nullable Runnable customRetry) {
        // Receives true when the MEX is already current; doBuild passes false directly when a
        // build is forced.
        final ParameterRunnable<Boolean> buildIfNeeded = new ParameterRunnable<Boolean>() {
            @Override
            public void run(Boolean upToDate) {
                // When current, the ready state is queued on the event thread, the continuation
                // runs on the calling thread with true, and then the subclass hook runs; no
                // process is created.
                if (upToDate) {
                    MJUtilities.runOnEventDispatchThread(fEnterReadyState);
                    if (continuation != null) {
                        continuation.run(true);
                    }
                    initialBuildUnneeded();
                } else {
                    final FevalCommand command = new FevalCommand(fBuildingStatusMessage,
                            fBuildFunction, getBuildArguments()) {
                        @Override
                        protected boolean checkForSuccess(Object result, CommandStatus status) {
                            // Delegates the decision so error reporting, checksum recording and
                            // notification all happen as part of judging success.
                            return checkForBuildSuccess(result, this, status);
                        }

                        @Override
                        protected void handleResult(Object result) {
                            // Enters the ready state and then requests updateFinished, both on the
                            // event dispatch thread.
                            MJUtilities.runOnEventDispatchThread(fEnterReadyState);
                            MJUtilities.runOnEventDispatchThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateFinished();
                                }
                            });
                        }

                        @Override
                        protected void handleCancellation(Object result, CommandStatus status) {
                            // The base handling runs first; onFailed then sends a false
                            // notification and concludes the update.
                            super.handleCancellation(result, status);
                            onFailed();
                        }

                        @Override
                        protected void handleFailure(Object result, CommandStatus status,
                                                     @Nullable MvmExecutionException exception) {
                            super.handleFailure(result, status, exception);
                            onFailed();
                        }
                    };

                    // Uses the constructor's output count and fatal-error index so the success and
                    // error indexes match the result array.
                    command.setOutputCount(fOutputCount);
                    command.setFatalErrorMessageIndex(fFatalErrorMessageOutputIndex);

                    final DeploymentProcess process = DeploymentEngine.createProcess(fConfiguration,
                            new Command[]{command});
                    // Maps the process outcome to the continuation: finished gives true, failed
                    // and canceled give false, always posted with invokeLater.
                    process.addMonitor(new DeploymentProcessAdapter() {
                        @Override
                        public void finished() {
                            runContinuation(true);
                        }

                        @Override
                        public void failed() {
                            runContinuation(false);
                        }

                        @Override
                        public void canceled() {
                            runContinuation(false);
                        }

                        private void runContinuation(final boolean success) {
                            if (continuation != null) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        continuation.run(success);
                                    }
                                });
                            }
                        }
                    });
                    // Stored before running so getCurrentProcess exposes the process while it is
                    // active.
                    fCurrentProcess = process;

                    runProcess("build", CoderResources.getString("f2f.tab.buildOutput"),
                            process, new Runnable() {
                                @Override
                                public void run() {
                                    // A custom retry replaces the default; otherwise the retry
                                    // goes through the non-forced path with the same continuation,
                                    // so it rechecks whether the MEX is current even after a
                                    // forced build.
                                    if (customRetry != null) {
                                        customRetry.run();
                                    }
                                    else {
                                        doInitialBuildIfNecessary(continuation, null);
                                    }
                                }
                            }, CoderResources.getString("f2f.action.retryBuild"));
                }
            }
        };
        // Example: unifiedForceBuild passes force=true, so buildIfNeeded.run(false) starts a
        // build; a normal initial build with no subclass forcing asks checkInstrumentedMex, which
        // may reply asynchronously.
        if (!(force || shouldForceInitialBuild())) {
            checkInstrumentedMex(buildIfNeeded);
        }
        else {
            buildIfNeeded.run(false);
        }
    }

    /**
     * Invoked when the build fails. If the build fails with a cancellation or an exception,
     * {@link #updateFinished()} should be invoked from this method to conclude the run.
     */
    protected void onFailed() {
        // Sends the false notification before concluding with updateFinished; overriding versions
        // take on the duty the method comment describes.
        fNotifyOnBuild.run(false);
        updateFinished();
    }

    @Override
    public final void buildIfNecessaryAndRun(final @NotNull Runnable continuation) {
        // Always checks first; the decision is then moved to the event dispatch thread with
        // invokeLater, whatever thread the check replied on.
        checkInstrumentedMex(new ParameterRunnable<Boolean>() {
            @Override
            public void run(final Boolean upToDate) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (!upToDate) {
                            final FevalCommand command = new FevalCommand(fUpdatingStatusMessage,
                                    fBuildFunction, getBuildArguments()) {
                                @Override
                                protected boolean checkForSuccess(final Object result,
                                                                  final CommandStatus status) {
                                    // The optional success message is printed only when the build
                                    // succeeded and the subclass supplies one.
                                    final boolean succeeded = checkForBuildSuccess(result, this, status);
                                    if (succeeded) {
                                        final String successMessage = getBuildSuccessMessage();
                                        if (successMessage != null) {
                                            status.printOutputLine(successMessage);
                                        }
                                    }
                                    return succeeded;
                                }

                                @Override
                                protected void handleResult(final Object output) {
                                    // Unlike doBuild, success here does not enter the ready state;
                                    // it only concludes the update.
                                    updateFinished();
                                }

                                @Override
                                protected void handleCancellation(final Object result,
                                                                  final CommandStatus status) {
                                    super.handleCancellation(result, status);
                                    // Callbacks get false here; on success they are fired from
                                    // checkForBuildSuccess instead.
                                    fireBuildCompleted(false);
                                    updateFinished();
                                }

                                @Override
                                protected void handleFailure(final Object result,
                                                             final CommandStatus status,
                                                             final MvmExecutionException exception) {
                                    super.handleFailure(result, status, exception);
                                    fireBuildCompleted(false);
                                    updateFinished();
                                }
                            };
                            // Fixed values are used here in place of fOutputCount and
                            // fFatalErrorMessageOutputIndex.
                            command.setOutputCount(6);
                            command.setFatalErrorMessageIndex(5);

                            final DeploymentProcess process =
                                    DeploymentEngine.createProcess(fConfiguration, new Command[]{command});
                            // Only the finished event is monitored, so the continuation runs after
                            // a successful build and not after a failure or cancellation.
                            process.addMonitor(new DeploymentProcessAdapter() {
                                @Override
                                public void finished() {
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            continuation.run();
                                        }
                                    });
                                }
                            });
                            fCurrentProcess = process;

                            runProcess("build", CoderResources.getString("f2f.tab.buildOutput"),
                                    process, new Runnable() {
                                        @Override
                                        public void run() {
                                            // Retry re-enters the whole method, including the
                                            // up-to-date check.
                                            buildIfNecessaryAndRun(continuation);
                                        }
                                    }, CoderResources.getString("f2f.action.retryBuild"));
                        } else {
                            // Already current: the continuation runs straight away on the event
                            // dispatch thread.
                            continuation.run();
                        }
                    }
                });
            }
        });
    }

    @Override
    public final void buildIfNecessaryAndRun(final @NotNull String key,
                                             final @NotNull String outputPaneTitle,
                                             final @NotNull DeploymentProcess process) {
        // Runs the given process after any needed build; this overload of runProcess attaches no
        // retry action.
        buildIfNecessaryAndRun(new Runnable() {
            @Override
            public void run() {
                runProcess(key, outputPaneTitle, process);
            }
        });
    }

    /**
     * Reports false when there is no MEX file, no stored checksum or a checksum that differs from
     * a newly generated one. When the checksums match, it reports the strict up-to-date result if
     * strict validation is on, and true otherwise. The receiver may therefore be called
     * synchronously or later.
     */
    public void checkInstrumentedMex(final @NotNull ParameterRunnable<Boolean> receiver) {
        final File mexFile = getMexFile();
        if (mexFile == null || !mexFile.exists()) {
            receiver.run(false);
        }
        else {
            final String oldChecksum = getLastMexInputChecksum();
            if (oldChecksum == null || !oldChecksum.equals(generateMexInputChecksum())) {
                receiver.run(false);
            }
            else if (isUseStrictMexValidation()) {
                CodeGenerationUtils.checkMexUpToDate(mexFile, new ParameterRunnable<Boolean>() {
                    @Override
                    public void run(Boolean upToDate) {
                        receiver.run(upToDate);
                    }
                });
            }
            else {
                receiver.run(true);
            }
        }
    }

    public @Nullable DeploymentProcess getCurrentProcess() {
        return fCurrentProcess;
    }

    /**
     * Adds a callback that will be called when a build completes.
     *
     * @param callback the callback
     */
    public final void addBuildCallback(@NotNull ParameterRunnable<Boolean> callback) {
        // The list accepts duplicates, so a callback added twice is called twice per build.
        fBuildCallbacks.add(callback);
    }

    /**
     * Removes a build callback that was previously added.
     *
     * @param callback the callback to remove
     */
    public final void removeBuildCallback(@NotNull ParameterRunnable<Boolean> callback) {
        // Removes only the first matching entry; nothing happens if the callback is absent.
        fBuildCallbacks.remove(callback);
    }

    private void fireBuildCompleted(final boolean successful) {
        // Callbacks run on the event dispatch thread over the list as it is when the runnable
        // executes.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                for (ParameterRunnable<Boolean> callback : fBuildCallbacks) {
                    callback.run(successful);
                }
            }
        });
    }

    /**
     * Checks if a build finishes successfully. If a failure occurs with an exception, this method
     * should return {@code false} to allow an error to be displayed in Java.
     *
     * @param output  the build output
     * @param command the {@link FevalCommand}
     * @param status  the {@link CommandStatus}
     * @return whether the process was successful
     */
    private boolean checkForBuildSuccess(final Object output, final FevalCommand command,
                                         final CommandStatus status) {
        // A null array from preprocessBuildData counts as failure; otherwise the success flag is
        // the first entry of the boolean[] at fSuccessOutputIndex.
        final Object[] values = preprocessBuildData((Object[])output);
        final boolean successful = values != null && ((boolean[])values[fSuccessOutputIndex])[0];

        // The UI work is only scheduled; the return value below is computed at once on the calling
        // thread without waiting for it.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // Handle build errors.
                if (values != null) {
                    // A null error list is treated as empty; on cancellation the error handler and
                    // auto-show are skipped, but the checksum and notifications below still run.
                    List<BuildError> errors = handleBuildOutput(values, command.wasCanceled());
                    if (errors == null) {
                        errors = Collections.emptyList();
                    }
                    if (!command.wasCanceled()) {
                        if (fErrorHandler != null) {
                            fErrorHandler.run(Collections.unmodifiableList(errors));
                        }
                        // Errors are opened in the output context only when there are some and the
                        // subclass allows auto-showing.
                        if (!errors.isEmpty() && isAutoShowErrors()) {
                            fOutputContext.showErrors("build", "build-errors",
                                    CoderResources.getString("f2f.errors.build"), false,
                                    null, errors, true);
                        }
                    }
                }

                // Record the input checksum so later up-to-date checks can skip the build.
                if (successful) {
                    updateMexInputChecksum();
                }

                // Notifies the build listener and then the callbacks with the same flag, including
                // when no build data was available.
                fNotifyOnBuild.run(successful);
                fireBuildCompleted(successful);
            }
        });

        if (!successful) {
            // Marks the status failed with an exception tied to this command so the failure is
            // reported through the process.
            status.failed(new CommandExecutionException(command));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Performs any additional necessary data pre-processing operations for the application.
     *
     * @param buildData an {@link Object[]} containing the build data
     * @return the new build data
     */
    protected @Nullable Object[] preprocessBuildData(final Object[] buildData) {
        // Returns the input unchanged; an override that returns null makes the build count as
        // failed and skips error handling.
        return buildData;
    }

    /**
     * Handles output from the invocation of the MEX build function. This method is always called
     * on the UI thread.
     *
     * @param output   an {@link Object[]} containing the build output
     * @param canceled whether the process was canceled
     * @return the generated {@link BuildError}s
     */
    protected @Nullable abstract List<BuildError> handleBuildOutput(Object[] output, boolean canceled);

    /**
     * Returns whether a build process is mandatory.
     *
     * @return whether a build process is mandatory
     */
    protected boolean shouldForceInitialBuild() {
        // Subclasses return true to skip the up-to-date check in doInitialBuildIfNecessary.
        return false;
    }

    /**
     * Returns whether build errors should be shown automatically.
     *
     * @return whether errors should be shown automatically
     */
    protected boolean isAutoShowErrors() {
        return true;
    }

    /**
     * Notifies an artifact update process has finished. The default implementation does
     * nothing.
     */
    protected void updateFinished() {
        // By default, do nothing.
    }

    /**
     * Returns any message to be printed to the output when a MEX build started by
     * {@link #buildIfNecessaryAndRun(Runnable)} succeeds. If the return value is
     * {@code null}, nothing is printed.
     *
     * @return the message
     */
    protected @Nullable String getBuildSuccessMessage() {
        return null;
    }

    protected boolean isUseStrictMexValidation() {
        // When true, a checksum match still needs the asynchronous MEX check before the file
        // counts as current.
        return true;
    }

    /**
     * A null result or a missing file makes checkInstrumentedMex report a rebuild.
     */
    public abstract File getMexFile();
    /**
     * Null means no successful build has been recorded, which forces a rebuild.
     */
    protected abstract String getLastMexInputChecksum();
    protected abstract String generateMexInputChecksum();
    /**
     * Called on the event dispatch thread after a successful build so the next comparison can
     * match.
     */
    protected abstract void updateMexInputChecksum();

    private void runProcess(final @NotNull String key,
                            final @NotNull String outputPaneTitle,
                            final @NotNull DeploymentProcess process,
                            final Runnable retry,
                            final String retryLabel) {
        // With logging off, the key, title, retry action and label are not used and the process
        // runs without a log tab.
        if (isLogWhenRunning()) {
            fOutputContext.runWithLog(key, outputPaneTitle, process, retry, retryLabel);
        } else {
            fOutputContext.runWithoutLog(process);
        }
    }

    private void runProcess(final @NotNull String key,
                            final @NotNull String outputPaneTitle,
                            final @NotNull DeploymentProcess process) {
        if (isLogWhenRunning()) {
            fOutputContext.runWithLog(key, outputPaneTitle, process);
        } else {
            fOutputContext.runWithoutLog(process);
        }
    }

    /**
     * Returns whether the build process will be displayed in the Log tab when the build process
     * is created.
     *
     * @return whether the build will be logged
     */
    public boolean isLogWhenRunning() {
        return fLogWhenRunning;
    }

    /**
     * Sets whether the build process will be displayed in the Log tab when the build process
     * is created.
     *
     * @param logWhenRunning whether the build will be logged
     */
    public void setLogWhenRunning(boolean logWhenRunning) {
        // Volatile so a change made on one thread is seen when the next process starts on another.
        fLogWhenRunning = logWhenRunning;
    }
}
