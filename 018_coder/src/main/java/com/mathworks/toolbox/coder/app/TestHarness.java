package com.mathworks.toolbox.coder.app;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.logui.LogDisplay;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.TestBenchConfig;
import com.mathworks.toolbox.coder.plugin.TestBenchResult;
import com.mathworks.toolbox.coder.plugin.TestBenchRunMode;
import com.mathworks.toolbox.coder.plugin.TestBenchUtils;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.util.Holder;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Harness to manage test benches and keep producers of typical input information
 * informed of pending and successful test bench runs.
 * 
 */
public class TestHarness {
    /** Regular expression string for synthetic error message */
    private static final String BASE_SYNTHETIC_ERROR_PATTERN = "(.*)"
        + "(<a href=.+opentoline.+{0}.+"
        + ">.+<\\/a>)(.*)";

    /** Parent app model */
    private final CoderAppModel fModel;

    /** Toolstrip adapter that owns the test harness. */
    private final TestHarnessAdapter fAdapter;

    /** The change listeners to notify when harness state changes */
    private final MulticastChangeListener fChangeListeners;

    /** Whether the test was canceled */
    private boolean fCanceled;

    /** Whether the test cancel action is pending */
    private boolean fCancelPending;

    /** Whether the test was successful */
    private boolean fSuccessful;

    /** Whether the test should be "faked" with cached information instead of running the test bench */
    private boolean fFake;

    /**
     * Whether the test should create a synthetic test file if the user's code is a simple function
     * call.
     */
    private boolean fCreateSyntheticTestFiles;

    /** Whether the test bench is currently running */
    private boolean fRunning;

    /** Build type that this test harness operates on */
    private final CoderBuildType fBuildType;

    /** Whether to test for coverage when completed */
    private final boolean fCheckEntryPointsHit;

    /**
     * Creates a new test harness.
     *
     * @param model Parent app model
     * @param adapter Adapter to type management and toolstrip presentation
     */
    public TestHarness(CoderAppModel model, TestHarnessAdapter adapter) {
        // Defaults to the primary build type.
        this(model, adapter, CoderBuildType.PRIMARY);
    }

    /**
     * Creates a new test harness for some build type.
     *
     * @param model Parent app model
     * @param adapter Adapter to type management and toolstrip presentation
     * @param buildType Build type that this test harness operates on
     */
    public TestHarness(CoderAppModel model, TestHarnessAdapter adapter, CoderBuildType buildType) {
        // By default, unhit entry points are treated as an error.
        this(model, adapter, buildType, true);
    }

    /**
     * Creates a new test harness for some build type, and with a flag for whether to consider unhit
     * entry points after running to be as an error condition.
     * 
     * @param model Parent app model
     * @param adapter Adapter to type management and toolstrip presentation
     * @param buildType Build type that this test harness operates on
     * @param checkEntryPointsHit whether to consider unhit entry points after running to be as an
     *            error condition
     */
    public TestHarness(CoderAppModel model, TestHarnessAdapter adapter, CoderBuildType buildType,
        boolean checkEntryPointsHit) {
        fModel = model;
        fAdapter = adapter;
        fBuildType = buildType;
        fCheckEntryPointsHit = checkEntryPointsHit;
        fChangeListeners = new MulticastChangeListener();
    }

    /**
     * Adds a {@code ChangeListener} to this harness.
     *
     * @param listener Listener to add
     */
    public void addChangeListener(final ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }

    /**
     * Removes a {@code ChangeListener} from this harness.
     *
     * @param listener Listener to remove
     */
    public void removeChangeListener(final ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }

    /**
     * Returns whether the test was successful.
     *
     * @return {@code true} if the test was successful, else {@code false}
     */
    public boolean isSuccessful() {
        return fSuccessful;
    }

    /**
     * Returns whether the test should create a synthetic test file if the user's code is a simple
     * function call.
     * 
     * @return {@code true} if a synthetic test file should be created, else {@code false} in favor
     *         of evaluating the code directly
     */
    public boolean isCreateSyntheticTestFiles() {
        return fCreateSyntheticTestFiles;
    }

    /**
     * Sets whether the test should create a synthetic test file if the user's code is a simple
     * function call.
     * 
     * @param createSynthetic whether the test should create a test file
     * @return this {@code TestHarness}
     */
    public TestHarness setCreateSyntheticTestFiles(boolean createSynthetic) {
        fCreateSyntheticTestFiles = createSynthetic;
        return this;
    }

    /**
     * Specifies that the next test should be faked rather than actually running the test bench.
     */
    public void fakeNextRun() {
        // Consumed by the next context that is created. In the synthetic-file path it also skips
        // writing the file.
        fFake = true;
    }

    /**
     * Runs the test harness for the given purpose with the provided text (typically test code).
     * No log or continuation callback is provided; by default, typed information is applied
     * directly to the toolstrip UI via {@link TestHarnessAdapter#updateTypesWidget(Map)}.
     *
     * @param text Test code
     * @param mode Purpose of the test bench run
     */
    public void run(String text, TestBenchRunMode mode) {
        run(text, null, mode, null);
    }

    /**
     * Runs the test harness for the given purpose with the provided text (typically test code).
     * Streams output (if any) to the provided log, and calls the provided supplementary
     * continuation function.
     *
     * @param text Test code
     * @param log (optional) log to store output
     * @param mode Purpose of the test bench run
     * @param continuation (optional) supplementary result handling
     */
    public void run(final String text, 
                    final @Nullable LogDisplay log, 
                    final TestBenchRunMode mode, 
                    final @Nullable Runnable continuation) {
        // Make the harness "busy"
        fRunning = true;
        notifyRunning();

        // Listeners were already notified at line 216, so doRun is told not to notify again.
        createContext(text, mode, new ParameterRunnable<TestBenchContext>() {
            @Override
            public void run(final TestBenchContext context) {
                // A null context means creation failed. The caller's continuation still runs so it
                // is not left waiting.
                if (context == null) {
                    // Couldn't create test context
                    fRunning = false;
                    reset(true);
                    if (continuation != null) {
                        continuation.run();
                    }
                    return;
                }

                // Continue on to test bench execution
                doRun(context, log, new ParameterRunnable<TestBenchResult>() {
                    @Override
                    public void run(final TestBenchResult result) {
                        if (continuation != null) {
                            continuation.run();
                        }
                    }
                }, false);
            }
        });
    }

    /**
     * Runs the test harness using the given test bench context. Stores all test-bench output within
     * an optional log, and calls {@code continuation} in the event that the result is obtained.
     * 
     * @param context context for the test bench
     * @param log optional log in which to store test bench console output
     * @param continuation handler for test bench result
     */
    public void run(final TestBenchContext context, final @Nullable LogDisplay log,
        final @Nullable ParameterRunnable<TestBenchResult> continuation) {
        fRunning = true;
        // This context was built outside run(String, ...), so listeners have not been notified yet
        // and doRun must do it.
        doRun(context, log, continuation, true);
    }

    /**
     * Runs the test harness using the given test bench context. Stores all test-bench output within
     * an optional log, and calls {@code continuation} in the event that the result is obtained.
     * 
     * @param context context for the test bench
     * @param log optional log in which to store test bench console output
     * @param continuation handler for test bench result
     * @param notifyNow whether to notify listeners that the harness is running
     */
    private void doRun(final TestBenchContext context, final @Nullable LogDisplay log,
        @Nullable final ParameterRunnable<TestBenchResult> continuation, boolean notifyNow) {
        if (notifyNow) {
            // Make the harness "busy"
            notifyRunning();
        }
        executeTestBench(context, log, continuation);
    }

    /**
     * Launches the test bench.
     * 
     * @param context test bench context
     * @param log log to store console output
     * @param continuation handler for test bench completion
     */
    protected void executeTestBench(final TestBenchContext context, final @Nullable LogDisplay log,
        final @Nullable ParameterRunnable<TestBenchResult> continuation) {
        // The completion callback clears fRunning before the result is processed. The continuation
        // sees the result before dispose deletes any synthetic file.
        TestBenchUtils.runTestBench(context.getConfig(),
            log,
            new ParameterRunnable<TestBenchResult>() {
                @Override
                public void run(final @Nullable TestBenchResult result) {
                    // Make the harness "not busy"
                    fRunning = false;

                    processResult(context, result);
                    if (continuation != null) {
                        continuation.run(result);
                    }

                    // Clean up any stale synthetic test bench code
                    context.dispose();
                }
            });
    }

    /**
     * Cancels the currently-running test, if any.
     */
    public void cancel() {
        // Only flags the cancel and interrupts. The pending flag makes processResult report a
        // cancel when the completion callback arrives, and notifyCanceled or reset clears it.
        fCancelPending = true;
        fRunning = false;
        TestBenchUtils.interruptTestBench();
    }

    /**
     * Resets the harness state, optionally notifying listeners.
     */
    private void reset(final boolean notifyListeners) {
        // Flags are changed on the event dispatch thread, the same thread processResult reads them
        // on.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                fCanceled = false;
                fCancelPending = false;
                fSuccessful = false;
                if (notifyListeners) {
                    fChangeListeners.stateChanged(new ChangeEvent(this));
                }
            }
        });
    }

    /**
     * Notifies the listeners that the test is running.
     */
    private void notifyRunning() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // Clears the cancel and success flags without firing, so listeners get a single
                // event for the new running state.
                reset(false);
                fChangeListeners.stateChanged(new ChangeEvent(this));
            }
        });
    }

    /**
     * Notifies the listeners that the test was canceled.
     */
    private void notifyCanceled() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                fCancelPending = false;
                fCanceled = true;
                fChangeListeners.stateChanged(new ChangeEvent(this));
            }
        });
    }

    /**
     * Notifies the change listeners that the test was successful.
     */
    private void notifySuccessful() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // Cleared first so fSuccessful is the only outcome flag set.
                reset(false);
                fSuccessful = true;
                fChangeListeners.stateChanged(new ChangeEvent(this));
            }
        });
    }

    /**
     * Notifies adapter that the harness encountered an error.
     *
     * @param context The test bench context that failed
     * @param message Error description
     */
    protected void notifyError(final TestBenchContext context, 
                               final @Nullable String message) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // The adapter receives the message before listeners see the state change.
                reset(false);
                fAdapter.testFailed(message);
                fChangeListeners.stateChanged(new ChangeEvent(this));
            }
        });
    }

    /**
     * Returns whether the test is running.
     * 
     * @return {@code true} if the test is running, otherwise {@code false}
     */
    public boolean isRunning() {
        return fRunning;
    }

    /**
     * The context to run {@link TestBenchUtils#runTestBench(TestBenchConfig, LogDisplay, ParameterRunnable)}.
     * The context is established by {@link #createContext(String, TestBenchRunMode, ParameterRunnable)}.
     */
    public static class TestBenchContext {
        private final TestBenchConfig fConfig;
        private final String fSyntheticCode;
        private final boolean fFake;

        private TestBenchContext(CoderAppModel model,
            CoderBuildType buildType,
            final @Nullable File testBenchFile,
            final @Nullable String syntheticCode,
            TestBenchRunMode runMode,
            final @Nullable OutputPane outputPane,
            String mexFunctionName,
            boolean fake) {
            fSyntheticCode = syntheticCode;
            fFake = fake;

            fConfig = new TestBenchConfig(runMode);
            fConfig.setBuildType(buildType);
            fConfig.setProjectConfiguration(model.getConfiguration());
            fConfig.setTestBenchFile(testBenchFile);
            // isSynthetic() reads fSyntheticCode, so that field must be assigned (line 413) before
            // this call.
            fConfig.setSynthetic(isSynthetic());
            fConfig.setSyntheticCode(syntheticCode);
            fConfig.setEntryPointFiles(model.getEntryPointFileSet().getFiles());
            fConfig.setUseCachedData(fFake);

            
            // The MEX name and working folder are set only for compiled runs. Other modes leave
            // them unset on the config.
            if (runMode == TestBenchRunMode.RUN_COMPILED) {
                fConfig.setMexFunctionName(mexFunctionName);
                fConfig.setWorkingFolder(model.getProjectWorkingFolder());
            }

            // A cleanup listener is attached only when there is a synthetic file to delete. The
            // listener registers itself with the pane, so the instance is not kept here.
            if (outputPane != null &&
                isSynthetic() &&
                testBenchFile != null) {
                // Clean up the synthetic test bench file if the output pane's task is canceled
                new CleanupTaskListener(outputPane, testBenchFile);
            }
        }

        public boolean isSynthetic() {
            return fSyntheticCode != null;
        }

        public TestBenchConfig getConfig() {
            return fConfig;
        }

        @Nullable
        public String getSyntheticCode() {
            return fSyntheticCode;
        }

        public void dispose() {
            // Only synthetic contexts delete their file, so a user's own test bench returned by
            // which is never removed. The delete result is not checked.
            if (isSynthetic() &&
                fConfig.getTestBenchFile() != null) {
                fConfig.getTestBenchFile().delete();
            }
        }
        
        public boolean isFake() { 
            return fFake;
        }
    }

    /**
     * Creates a {@code TestBenchContext} from the provided text and passes it to the given
     * continuation.
     *
     * @param text Source text from which to create a context
     * @param runMode purpose of the test bench
     * @param continuation continuation to receive the new context or {@code null} if the context
     *            can't be created
     */
    public void createContext(final String text,
        final TestBenchRunMode runMode,
        final ParameterRunnable<TestBenchContext> continuation) {
        createContext(text, runMode, continuation, null);
    }

    /**
     * Creates a {@code TestBenchContext} from the provided text and passes it to the given
     * continuation.
     * 
     * @param text source text from which to create a context
     * @param runMode purpose of the test bench
     * @param continuation continuation to receive the new context or {@code null} if the context
     *            can't be created
     * @param outputPane secondary listener for task errors
     */
    public void createContext(
        final String text,
        final TestBenchRunMode runMode,
        final ParameterRunnable<TestBenchContext> continuation,
        final @Nullable OutputPane outputPane) {

        if (!isCreateSyntheticTestFiles()) {
            // Check whether the text is a plain function invocation.
            if (isPlainInvocation(text)) {
                Utilities.which(text, new ParameterRunnable<File>() {
                    @Override
                    public void run(File testBenchFile) {
                        // A file found by which is run directly only if it is not itself an entry
                        // point. Otherwise the text is passed as synthetic code with no file, and
                        // dispose then has nothing to delete.
                        boolean useFile = testBenchFile != null && !fModel.getEntryPointFiles().contains(testBenchFile);
                        continuation.run(new TestBenchContext(fModel,
                                                              fBuildType,
                                                              useFile ? testBenchFile : null,
                                                              useFile ? null : text,
                                                              runMode,
                                                              outputPane,
                                                              fAdapter.getMexFunctionName(fModel),
                                                              fFake));
                        // fFake applies to one context only. It is cleared on every path that
                        // builds a context, after it has been passed in.
                        fFake = false;
                    }
                });
            } else {
                continuation.run(new TestBenchContext(fModel,
                                                      fBuildType,
                                                      null,
                                                      text,
                                                      runMode,
                                                      outputPane,
                                                      fAdapter.getMexFunctionName(fModel),
                                                      fFake));
                fFake = false;
            }
        } else {
            // Writes the text to a synthetic test bench file and continues with it.
            Runnable continueWithSynthetic = new Runnable() {
                @Override
                public void run() {
                    // MATLAB file names must start with a letter and may hold only letters, digits
                    // and underscores. A UUID can start with a digit and contains dashes, so "a"
                    // is prefixed and the dashes become underscores, giving a name like
                    // "a3f2_..._9c.m".
                    final File wrapperFile = new File(fModel.getProjectWorkingFolder(), "a"
                        + UUID.randomUUID().toString().replaceAll("-", "_") + ".m");

                    // Create the a_*.m file
                    final CountDownLatch latch = new CountDownLatch(1);
                    final Holder<Boolean> successHolder = new Holder<Boolean>(false);
                    // A faked run writes no file. The context still names wrapperFile, and
                    // deleting a missing file later has no effect.
                    if (!fFake) {
                        CoderFileSupport.createMFileFromMatlab(wrapperFile,
                            text,
                            new ParameterRunnable<Boolean>() {
                                @Override
                                public void run(final Boolean parameter) {
                                    // The holder is unboxed in the finally block, so a null here
                                    // would fail there.
                                    assert parameter != null;
                                    successHolder.set(parameter);
                                    latch.countDown();
                                }
                            });
                    } else {
                        // Not running test bench, so just fake success.
                        successHolder.set(true);
                        latch.countDown();
                    }

                    try {
                        // Wait here for the a_*.m file to be created
                        latch.await();
                    } catch (final InterruptedException e) {
                        // The finally block still runs after this return. If the interrupt came
                        // before success was recorded, the holder is still false, so the adapter
                        // is told and the continuation receives null.
                        return;
                    } finally {
                        if (successHolder.get()) {
                            continuation.run(new TestBenchContext(fModel,
                                                                  fBuildType,
                                                                  wrapperFile,
                                                                  text,
                                                                  runMode,
                                                                  outputPane,
                                                                  fAdapter.getMexFunctionName(fModel),
                                                                  fFake));
                            fFake = false;
                        } else {
                            // Creation to tmp wrapper file failed.
                            fAdapter.wrapperCreationFailed();
                            continuation.run(null);
                        }
                    }

                }
            };

            // Check whether the text is a plain function invocation.
            if (isPlainInvocation(text)) {
                Utilities.which(text, new ParameterRunnable<File>() {
                    @Override
                    public void run(File testBenchFile) {
                        if (testBenchFile == null ||
                            fModel.getEntryPointFiles().contains(testBenchFile)) {
                            // Either "which" returned null, or the user chose to invoke one of the
                            // entry points (in which case, we should obtain types from a synthetic file). Either
                            // way, create a synthetic file.
                            new Thread(continueWithSynthetic).start();
                        } else {
                            // Bypass creation of a synthetic test bench M-file in favor of running
                            // the selected m-file directly since it's on the path.
                            continuation.run(new TestBenchContext(fModel,
                                                                  fBuildType,
                                                                  testBenchFile,
                                                                  null,
                                                                  runMode,
                                                                  outputPane,
                                                                  fAdapter.getMexFunctionName(fModel),
                                                                  fFake));
                            fFake = false;
                        }
                    }
                });
            } else {
                // Create a synthetic file.
                new Thread(continueWithSynthetic).start();
            }
        }
    }

    /**
     * Returns whether the given string is simply the invocation of a simple function (possibly
     * followed by parentheses and/or terminated with a semicolon).
     * 
     * @param text text
     * @return {@code true} if {@code text} is the invocation of a simple function, otherwise
     *         {@code false}
     */
    private static boolean isPlainInvocation(final String text) {
        boolean parenFound = false;
        // Whitespace is skipped anywhere in the text, so empty or all-whitespace text counts as a
        // plain invocation.
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (!Character.isWhitespace(c)) {
                if ((i == 0 && !Character.isJavaIdentifierStart(c)) ||
                    (i > 0 && !parenFound && c != '(' && c != ';' && !Character.isJavaIdentifierPart(c)) ||
                    (parenFound && c != ')' && c != ';')) {
                    // This isn't a public function name with or without args.
                    // The caller will create a synthetic test bench file.
                    return false;
                }

                if (c == '(') {
                    parenFound = true;
                }
            }
        }
        return true;
    }

    /**
     * Processes the test result.
     *
     * @param context The test bench context
     * @param result Invocation result
     */
    private void processResult(final TestBenchContext context, final @Nullable TestBenchResult result) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // Test was canceled.
                if (fCancelPending) {
                    notifyCanceled();
                    return;
                }

                // A null result with cached data enabled produces no notification at all. fRunning
                // was already cleared by the completion callback.
                if (result != null) {
                    // Update output log if there is content
                    if (result.getOutputLog() != null && !result.getOutputLog().isEmpty()) {
                        fAdapter.setOutputLogText(result.getOutputLog());
                    }
                    final Set<String> unhitEntryPoints = result.getUnhitFunctions();

                    String errorMessage;
                    // Both null and empty messages count as no error.
                    final boolean hasErrorMessage = !Utilities.isStringNullOrEmpty(result.getMessage());
                    if (hasErrorMessage) {
                        errorMessage = cleanAdHocErrorMessage(context, result);
                    }else{
                        errorMessage = null;
                    }
                    // Missing coverage is an error only when checking is enabled and every entry
                    // point went unhit. For example, with 3 entry points, 3 unhit is an error,
                    // while 2 unhit falls through to the type check.
                    if (hasErrorMessage ||
                        (fCheckEntryPointsHit &&
                        context.getConfig().getEntryPointFiles().size() == unhitEntryPoints.size())) {
                        if (hasErrorMessage) {
                            assert errorMessage != null;
                            if (context.getConfig().getTestBenchFile() != null) {
                                FileLocation location = new FileLocation(
                                    context.getConfig().getTestBenchFile());
                                String fileName = location.getName();
                                // The prefix is the localized error prefix filled in with the test
                                // bench file name. It is checked against the raw message but cut
                                // from the cleaned one.
                                final String defaultErrorPrefix = MessageFormat.format(CoderResources.getString("wfa.test.error.prefix"), fileName);
                                if (result.getMessage().startsWith(defaultErrorPrefix)) {
                                    errorMessage = errorMessage.substring(defaultErrorPrefix.length());
                                }
                            }
                            // Collapses the indentation after each line break to one space. For
                            // example, "\n    at foo" becomes "\n at foo".
                            final String messageWithBreaks = errorMessage.replaceAll("\n +", "\n ");
                            StringBuilder messageWithBreaksAndSpaces = new StringBuilder(messageWithBreaks);
                            // Inserts a space after a colon that is directly followed by a letter.
                            // The length is read again on every pass because the buffer grows, and
                            // i++ steps over the inserted space. For example, "Error:Undefined"
                            // becomes "Error: Undefined".
                            for (int i = 0; i < messageWithBreaksAndSpaces.length() - 1; i++) {
                                if (messageWithBreaksAndSpaces.charAt(i) == ':' && Character.isLetter(messageWithBreaksAndSpaces.charAt(i+1))) {
                                    messageWithBreaksAndSpaces.insert(i+1, ' ');
                                    i++;
                                }
                            }
                            notifyError(context, messageWithBreaksAndSpaces.toString());
                        } else {
                            // No error message here means the unhit-coverage condition triggered
                            // this branch.
                            assert !unhitEntryPoints.isEmpty();
                            notifyError(context, formatUnhitFunctionError(unhitEntryPoints));
                        }
                    } else {
                        if (foundAnyTypes(result)) {
                            applyResult(result);
                            notifySuccessful();
                        } else {
                            // No types found for any entry point.
                            reset(true);
                            if (context.getConfig().getRunMode() == TestBenchRunMode.RUN_FORTYPES) {
                                  String message = !unhitEntryPoints.isEmpty() ? formatUnhitFunctionError(unhitEntryPoints) : CoderResources.getString("wfa.inputTypes.noTypesFound");
                                  fAdapter.noTypesFound(message);
                            }
                        }
                    }
                } else if (!context.getConfig().isUseCachedData()){
                    // No hint as to the error
                    notifyError(context,
                        CoderResources.getString("wfa.test.error.generic"));
                }
            }
        });
    }

    /**
     * Obtain a formatted error message to present to the user, by
     * parsing the built-in error and replacing the URL to synthetic
     * code with actual synthetic code.
     *
     * @param context Test bench context
     * @param result Invocation result
     * @return Formatted error message
     */
    @NotNull
    private static String cleanAdHocErrorMessage(TestBenchContext context,
                                                 TestBenchResult result) {
        assert result.getMessage() != null;
        String errorMessage = result.getMessage();
        // The link is rewritten only for synthetic runs whose message names the file. Any other
        // message is returned unchanged.
        if (context.isSynthetic() &&
            context.getConfig().getTestBenchFile() != null &&
            errorMessage.contains(context.getConfig().getTestBenchFile().getName())) {

            File tempFile = context.getConfig().getTestBenchFile();

            // The file name is quoted before being placed at {0}, so its dots match literally.
            // Group 1 is the text before the link, group 2 the link that mentions the synthetic
            // file, and group 3 the rest. DOTALL lets groups 1 and 3 span lines, and because group
            // 1 is greedy, the last link that matches is the one chosen.
            Pattern errorPattern = Pattern.compile(MessageFormat.format(BASE_SYNTHETIC_ERROR_PATTERN, Pattern.quote(tempFile.getName())), 
                                                                        Pattern.DOTALL);

            Matcher m = errorPattern.matcher(errorMessage);
            if (m.find()) {
                // The link is replaced by the synthetic code in double quotes, or by nothing when
                // there is none. A space is always added before the trailing text. For example,
                // 'Error in <a href="...opentoline...a1_b.m...">a1_b</a> line 2' with code foo(1)
                // becomes 'Error in "foo(1)"  line 2'.
                errorMessage = m.replaceFirst("$1" 
                                + (context.getSyntheticCode() == null ? "" : "\"" + Matcher.quoteReplacement(context.getSyntheticCode()) + "\"") 
                                + " $3");
            }
        } else {
            errorMessage = result.getMessage();
        }
        return errorMessage;
    }

    /**
     * Returns whether the given result contains a type definition for at least one parameter.
     *
     * @param result Test bench result
     * @return {@code true} if the result contains a type definition for at least one parameter,
     *   else {@code false}
     */
    private static boolean foundAnyTypes(final TestBenchResult result) {
        for (String typeXml : result.getEntryPointTypes().values()) {
            // An entry point with no inputs yields XML without an Input element, so it does not
            // count as a type found.
            if (typeXml.contains("</Input>")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the given result, converting (as necessary) a raw type value into XML and storing it
     * in the model.
     *
     * @param result Raw test bench result
     */
    private void applyResult(final TestBenchResult result) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> rawTypesMap = result.getEntryPointTypes();

                // Inform the types widget of the input types
                final Set<File> entryPoints = fModel.getEntryPointFileSet().getFiles();
                final Map<File, XmlReader> typesMap = new HashMap<File, XmlReader>();
                for (final File entryPoint : entryPoints) {
                    // Raw types are keyed by the entry point's name without extension. Entry
                    // points with no entry in that map are left out.
                    final String name = new FileLocation(entryPoint).getNameBeforeDot();
                    final String typesXml = rawTypesMap.get(name);
                    if (typesXml != null) {
                        try {
                            XmlReader reader = XmlApi.getInstance().read(typesXml);
                            typesMap.put(entryPoint, reader);
                        } catch (IOException e) {
                            // A parse failure is rethrown unchecked, which abandons the whole
                            // update, including the widget call.
                            throw new IllegalStateException(e);
                        }

                    }
                }

                // Only entry points the adapter accepts are stored in the model. The default
                // adapter returns an empty set, so by default nothing is stored.
                Set<File> inputs = fAdapter.updateTypesWidget(typesMap);

                for (final File entryPoint : entryPoints) {
                    final String name = new FileLocation(entryPoint).getNameBeforeDot();
                    final String typesXml = rawTypesMap.get(name);
                    if (inputs.contains(entryPoint)) {    
                        // Inform the model of the types
                        fModel.setInputTypesXml(entryPoint, typesXml);
                    }
                }
            }
        });
    }

    /**
     * Orders unhit functions and formats known unhit function errors.
     *
     * @param unhitFunctions Set of unhit function names.
     * @return Formatted error message
     */
    private static String formatUnhitFunctionError(final Collection<String> unhitFunctions) {
        assert !unhitFunctions.isEmpty();
        // Names are sorted so the message order is stable. For example, {foo, bar} gives "'bar',
        // 'foo'" with the multi wording, while a single name gets the single wording.
        SortedSet<String> sortedNames = new TreeSet<String>(unhitFunctions);
        StringBuilder sb = new StringBuilder();
        for (final Iterator<String> iter = sortedNames.iterator(); iter.hasNext();) {
            final String function = iter.next();
            sb.append("'");
            sb.append(function);
            sb.append("'");
            if (iter.hasNext()) {
                sb.append(", ");
            }
        }
        String functionString = sortedNames.size() > 1 ? "wfa.run.unhitEntrypoints.multi" : "wfa.run.unhitEntrypoints.single";
        functionString = CoderResources.getString(functionString);
        return MessageFormat.format(CoderResources.getString("wfa.run.unhitEntrypoints"), functionString, sb.toString());
    }

    /**
     * Stops listening to the output pane once its task finishes, and deletes the synthetic
     * test bench file when the task is canceled.
     */
    private static class CleanupTaskListener implements TaskListener {
        private final OutputPane fOutputPane;
        private final File fSyntheticFile;
        private final FileLocation fWorkingDir;

        CleanupTaskListener(final OutputPane outputPane, final @NotNull File syntheticFile) {
            fOutputPane = outputPane;
            fSyntheticFile = syntheticFile;
            // The folder is captured when the listener is created, so a cancel can return MATLAB
            // to it.
            fWorkingDir = MatlabPathModel.getInstance().getCurrentFolder();
            fOutputPane.addTaskListener(this);
        }

        @Override
        public void taskStarted(final String command) { }

        @Override
        public void taskSucceeded(final String command) {
            // Remove the task listener from the output pane
            fOutputPane.removeTaskListener(this);
        }

        @Override
        public void taskFailed(final String command) {
            // Remove the task listener from the output pane
            fOutputPane.removeTaskListener(this);
        }

        @Override
        public void taskCanceled(final String command) {
            // Remove the task listener from the output pane
            fOutputPane.removeTaskListener(this);
            try {
                // The file is deleted only on cancel. Success and failure just detach the
                // listener.
                fSyntheticFile.delete();

                // Restore the current folder to its previous state
                if (!MatlabPathModel.getInstance().getCurrentFolder().equals(fWorkingDir)) {
                    new Matlab();
                    // The cd is deferred until MATLAB is at its prompt, and runs only when the
                    // current folder has changed.
                    Matlab.whenAtPrompt(new Runnable() {
                        @Override
                        public void run() {
                            MvmContext.get().feval("cd", new Object[]{fWorkingDir.toString()});
                        }
                    });
                }
            } catch (final RuntimeException ex) {
                // Ignore. The MATLAB instance may have shut down, etc.
            }
        }
    }
}
