/*
 * Runs a test command typed into a command window through a TestHarness, writing results to the
 * original-code log, the generated-code log, or both, as chosen by the subclass's getMode. When
 * the window runs a command, it calls back into runAction(Runnable). That method re-reads and
 * trims the window text, records it in the model's test snippet history, and starts one or two
 * harness runs that share a single continuation. The open flag is set by activate and cleared by
 * close, and the window's error display depends on it. A cleanup task registered on the model
 * disposes the window on the event dispatch thread.
 */
package com.mathworks.toolbox.coder.wfa.verification;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.logui.LogMessage;
import com.mathworks.project.impl.logui.LogMessageType;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.CoderAppModel;
import com.mathworks.toolbox.coder.app.DefaultTestHarnessAdapter;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.PopupBarContent;
import com.mathworks.toolbox.coder.app.TestHarness;
import com.mathworks.toolbox.coder.app.TestHarnessAdapter;
import com.mathworks.toolbox.coder.plugin.TestBenchRunMode;
import com.mathworks.toolbox.coder.wfa.core.CommandHistoryModel;
import com.mathworks.toolbox.coder.wfa.core.CustomCommandWindow;
import com.mathworks.toolbox.coder.wfa.core.PopupBarOptionPanel;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.util.ParameterRunnable;

import org.jetbrains.annotations.Nullable;

/**
 * Option panel that runs a test command against the original and/or generated code.
 */
public abstract class TestOptionPanel extends PopupBarOptionPanel implements PopupBarContent
{
    private final CoderApp fApp;
    private final Step fStep;
    private final CustomCommandWindow fCommandWindow;
    private final TestOutputArea fOutputArea;

    private TestHarness fTestHarness;
    /**
     * Optional extra callback, read each time a window-triggered run finishes and run after that
     * run's own continuation.
     */
    private Runnable fSecondaryContinuation;
    private boolean fOpen;

    public TestOptionPanel(CoderApp app,
                           Step step,
                           TestOutputArea outputArea,
                           @Nullable TestHarnessAdapter adapter,
                           boolean builderButton)
    {
        fApp = app;
        fStep = step;
        fOutputArea = outputArea;

        // Called after fApp and fStep are assigned, because the default createCommandWindow reads
        // both through getApp() and fStep.
        fCommandWindow = createCommandWindow(app.getModel().getTestSnippets(), builderButton);
        app.getModel().addCleanupTask(new Runnable() {
            @Override
            public void run()
            {
                MJUtilities.assertEventDispatchThread();
                fCommandWindow.dispose();
            }
        });

        // With no adapter given, the harness talks back to this panel's own command window through
        // a DefaultTestHarnessAdapter.
        fTestHarness = createTestHarness(app.getModel(), (adapter != null) ? adapter : new DefaultTestHarnessAdapter(fCommandWindow));
    }

    protected CustomCommandWindow createCommandWindow(CommandHistoryModel commandHistoryModel,
                                                      boolean builderButton)
    {
        return new CustomCommandWindow(getApp().getAdvisor(), fStep, commandHistoryModel, true, builderButton) {
            // The command argument is not used; runAction reads the text from the window again, so
            // history and echo reflect the current window contents.
            protected void run(String command,
                               final Runnable continuation)
            {
                TestOptionPanel.this.runAction(new Runnable() {
                    public void run()
                    {
                        if (continuation != null) {
                            continuation.run();
                        }

                        // The field is read when the wrapper runs, not when run was called, so a
                        // continuation set during a test run still fires at its end.
                        if (fSecondaryContinuation != null) {
                            fSecondaryContinuation.run();
                        }
                    }
                });
            }

            @Override
            public void showError(String msg)
            {
                // Don't show errors after panel is closed
                if (TestOptionPanel.this.isOpen()) {
                    super.showError(msg);
                }
            }
        };
    }

    protected TestHarness createTestHarness(CoderAppModel model, TestHarnessAdapter adapter)
    {
        // Builds the harness from fApp's model, which the constructor has already assigned.
        return new TestHarness(fApp.getModel(), adapter);
    }

    public TestHarness getTestHarness()
    {
        return fTestHarness;
    }

    public final TestOutputArea getOutputArea()
    {
        return fOutputArea;
    }

    /**
     * Null is rejected so later harness calls in runAction never dereference a missing harness.
     */
    public void setTestHarness(TestHarness testHarness)
    {
        if (testHarness == null) {
            throw new IllegalArgumentException("testHarness cannot be null");
        }

        fTestHarness = testHarness;
    }

    public void setSecondaryContinuation(Runnable secondaryContinuation)
    {
        fSecondaryContinuation = secondaryContinuation;
    }

    protected final CoderApp getApp()
    {
        return fApp;
    }

    protected final Step getStep()
    {
        return fStep;
    }

    /**
     * Subclasses may override this method to return an OutputPane instance that is passed on
     * when creating a test bench context.
     *
     * @return the OutputPane to use for the test run, or null
     */
    protected OutputPane getOutputPane()
    {
        return null;
    }

    public final CustomCommandWindow getCommandWindow()
    {
        return fCommandWindow;
    }

    /**
     * Goes through the window's run, which lands in the anonymous override above and then in
     * runAction(Runnable).
     */
    public void runAction()
    {
        fCommandWindow.run();
    }

    /**
     * A whitespace-only command goes to onNoTestCommandSpecified instead of the harness; otherwise
     * the command is added to history before the context is created, passing this panel's output
     * pane, which is null by default.
     */
    protected final void createTestBenchContext(TestBenchRunMode runMode,
                                                ParameterRunnable<TestHarness.TestBenchContext> continuation)
    {
        String command = fCommandWindow.getText().trim();
        if (command.isEmpty()) {
            onNoTestCommandSpecified(continuation);
        } else {
            fApp.getModel().getTestSnippets().add(command);
            getTestHarness().createContext(command, runMode, continuation, getOutputPane());
        }
    }

    protected void onNoTestCommandSpecified(ParameterRunnable<TestHarness.TestBenchContext> continuation)
    {
        // By default the caller receives a null context and must handle that case.
        continuation.run(null);
    }

    /**
     * Returns the trimmed text, for example "  runTest  " becomes "runTest", or null when nothing
     * but whitespace was typed.
     */
    protected String selectCommandToRun(boolean registerInHistory)
    {
        String command = fCommandWindow.getText().trim();
        if (command.isEmpty()) {
            return null;
        }

        if (registerInHistory) {
            fApp.getModel().getTestSnippets().add(command);
        }

        return command;
    }

    /**
     * Reads the test command from the command window, and runs it using the TestHarness on the
     * output panel(s) according to the panel mode.
     */
    protected void runAction(Runnable continuation)
    {
        // An empty command stops here through runAborted, so neither the display nor any log
        // changes.
        String command = selectCommandToRun(true);
        if (command == null) {
            runAborted();
            return;
        }

        // The mode is read once so the display and both run branches agree even if getMode would
        // change mid-call.
        final TestOutputArea.Mode mode = getMode();
        fOutputArea.display(mode);

        if (mode == TestOutputArea.Mode.BOTH) {
            final Runnable outerContinuation = continuation;

            // Only continue once both runs have finished
            continuation = new Runnable()
            {
                private int count;

                @Override
                public void run()
                {
                    if (++count == 2 && outerContinuation != null) {
                        outerContinuation.run();
                    }
                }
            };
        }

        if (mode == TestOutputArea.Mode.ORIGINAL_OUTPUT || mode == TestOutputArea.Mode.BOTH) {
            // Echoes the command as a COMMAND-typed entry, prefixed with ">> ", before the
            // original-code run starts.
            fOutputArea.getOriginalOutput().write(new LogMessage(">> " + command + "\n\n", LogMessageType.COMMAND));
            fTestHarness.run(command, fOutputArea.getOriginalOutput(), TestBenchRunMode.RUN_ORIGINAL, continuation);
        }

        if (mode == TestOutputArea.Mode.GENERATED_OUTPUT || mode == TestOutputArea.Mode.BOTH) {
            fTestHarness.run(command, fOutputArea.getGeneratedOutput(), TestBenchRunMode.RUN_COMPILED, continuation);
            fOutputArea.getGeneratedOutput().write(new LogMessage(">> " + command + "\n\n", LogMessageType.COMMAND));
        }
    }

    protected void runAborted()
    {
        // sub-classes can override
    }

    @Override
    public final void activate()
    {
        // The flag is set before the window is activated, so errors raised during activation are
        // shown.
        fOpen = true;
        updateOptions();
        fCommandWindow.activate();
    }

    @Override
    public void close()
    {
        // Once the flag is cleared, errors the window reports afterwards are dropped by the
        // showError override.
        super.close();
        fOpen = false;
    }

    public boolean isOpen()
    {
        return fOpen;
    }

    @Override
    public final String getCloseButtonText()
    {
        return BuiltInResources.getString("button.close");
    }

    protected void updateOptions()
    {
        // Subclasses can override this method to display updated options
    }

    /**
     * Decides which logs runAction writes to and which layout the output area shows.
     */
    protected abstract TestOutputArea.Mode getMode();


}
