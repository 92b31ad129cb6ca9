package com.mathworks.toolbox.coder.plugin;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.logui.LogDisplay;
import com.mathworks.project.impl.logui.LogMessage;
import com.mathworks.project.impl.logui.LogMessageType;
import com.mathworks.toolbox.coder.proj.logui.SectionedLogDisplay;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Component;
import java.io.IOException;
import java.io.Writer;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility functions used to parse/run test benches for codegen
 * when user initiates code generation or verification.
 */
public final class TestBenchUtils {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private TestBenchUtils() { }

    /**
     * Runs without a log display, so output goes through the console-only path of the main
     * overload.
     */
    public static void runTestBench(final @NotNull TestBenchConfig config,
                                    final @NotNull ParameterRunnable<TestBenchResult> callback) {
        runTestBench(config, null, callback);
    }

    /**
     * Runs {@code config} in MATLAB.
     * <p>
     * Output/error messages (if any) will be sent back to {@code output}, which should be
     * scrollable to ensure the user can view log entries if they grow longer than what can
     * be displayed in a single viewable screen of text.  However, if {@code output} is
     * {@code null} then the function executes without displaying output to the user.
     * <p>
     * While {@code output} can be {@code null}, {@code callback} is <U>never</U> permitted
     * to be {@code null}; clients must always be notified of the result of the operation.
     *
     * @param config             configuration for test bench run mode.
     * @param output             the {@code LogDisplay} for test bench output/error messages, or {@code null}.
     * @param callback           post-test-bench-run callback.
     */
    public static void runTestBench(final @NotNull TestBenchConfig   config,
                                    final @Nullable LogDisplay       output,
                                    final @NotNull ParameterRunnable<TestBenchResult> callback) {

        // Every mode except RUN_FORTYPES counts as synthetic here; that picks the console-echoing
        // feval variant when there is no log.
        final boolean isSynthetic = config.getRunMode() != TestBenchRunMode.RUN_FORTYPES;
        // RUN_FORTYPES only infers types from the bench; all other modes execute it.
        final String matlabFunctionToRun = config.getRunMode() == TestBenchRunMode.RUN_FORTYPES
                                                           ? "coder.internal.inferTestBench"
                                                           : "coder.internal.runTestBench";
        // The whole config goes to MATLAB as the single input argument.
        final Object[] params = new Object[] { config };

        // Completion observer for tests that are fired off without GUI feedback (i.e. output == null)
        final CompletionObserver oToConsole = new CompletionObserver() {
            @Override
            public void completed(final int iCode, final Object oResult) {
                // The result code is not inspected; oResult is cast straight to TestBenchResult
                // and the callback runs on the EDT.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        // Extract result and notify callback
                        callback.run((TestBenchResult)oResult);
                    }
                });
            }
        };

        // Handle the case without a log separately
        if (output == null) {
            // Synthetic runs echo their output to the MATLAB console; type inference runs are
            // silent.
            if (isSynthetic) {
                new Matlab().fevalConsoleOutput(matlabFunctionToRun, params, 1, oToConsole);
            } else {
                new Matlab().feval(matlabFunctionToRun, params, 1, oToConsole);
            }
            // Return so the log-display path below does not also submit the same run.
            return;
        }

        // Create custom streams that push data to the log display
        final SectionedLogDisplay textArea = output instanceof SectionedLogDisplay ?
            (SectionedLogDisplay)output : null;
        // Only a SectionedLogDisplay gets a titled section; a plain LogDisplay just receives the
        // messages.
        if (textArea != null) {
            final String title = generateSectionTitle(config);
            textArea.beginSection(title, GuiDefaults.CODER_TASK_COLOR);
        }
        // Each write to these writers becomes one log entry: OUTPUT for stdout, ERROR for stderr.
        final Writer outputStream = createOutputWriter(output);
        final Writer errorStream = createErrorWriter(output);

        // One return value is requested, matching the single TestBenchResult that is cast below.
        MatlabFevalRequest taskRequest = new MatlabFevalRequest(matlabFunctionToRun,
            1, outputStream, errorStream, params);

        // Kick off the test bench execution; when finished, extract the result and inform the caller.
        final FutureResult result = MvmContext.get().getExecutor().submit(taskRequest);
        // Unlike the no-log path, the callback here is not wrapped in runOnEventDispatchThread; it
        // runs wherever runWhenDone invokes this Runnable.
        result.runWhenDone(new Runnable() {
            public void run() {
                TestBenchResult testBenchResult = null;
                try {
                    // If get() throws, the callback receives null and the section is still closed.
                    testBenchResult = (TestBenchResult)result.get();
                } catch (MvmExecutionException | InterruptedException e) {
                    // No result is available; the caller is notified with null below.
                }
                callback.run(testBenchResult);
                if ( textArea != null ) {
                    // end section whether or not the run succeeded
                    MJUtilities.runOnEventDispatchThread(new Runnable()  {
                        public void run() {
                            // The section is closed on the EDT because the display is a Swing
                            // component.
                            textArea.endSection();
                        }
                    });
                }
            }
        });
    }

    @NotNull
    private static String generateSectionTitle( final TestBenchConfig config ) {
        // Precondition: non-synthetic configs must name a test bench file, since its name builds
        // the title.
        assert ( config.isSynthetic() || config.getTestBenchFile() != null );

        // The section title for a currently running test-bench
        final String result;
        // Synthetic code is shortened for the title: a 60-character snippet becomes its first 51
        // characters plus "...", while 50 characters or fewer are kept whole.
        if ( config.isSynthetic() ) {
            final String content =
                config.getSyntheticCode().length() > 50 ?
                config.getSyntheticCode().substring( 0, 51 ) + "..." :
                config.getSyntheticCode();
            // The resource string is used as a format pattern with the snippet as its only
            // argument.
            result = String.format( CoderResources.getString( "wfa.test.log.nofile" ), content);
        } else {
            result = String.format( CoderResources.getString( "wfa.test.log.fileformat" ),
                                    config.getTestBenchFile().getName() );
        }

        // Return the decorated title string.
        return GuiDefaults.appendTimestampToLogHeading( result );
    }

    /**
     * Shows the result message in an error dialog, rendered as HTML: newlines become <br />, each
     * tab becomes four &nbsp; and every space becomes &nbsp;.
     */
    public static void showTestBenchError(final Component  parent,
                                          final String     title,
                                          final TestBenchResult result) {
        // The (HTML parsable) alert message
        final String htmlMessage = "<html>" +
                                   result.getMessage().replaceAll("\n", "<br />").replaceAll("\t","&nbsp;&nbsp;&nbsp;&nbsp;").replaceAll(" ","&nbsp;") +
                                   "</html>";
        // Space escaping also hits "matlab: " link targets; dropping the &nbsp; there keeps them
        // as plain "matlab:" commands.
        final String cleanedHTML = htmlMessage.replace("matlab:&nbsp;", "matlab:");

        // The HTML rendering component (with MATLAB HTML link support)
        final HyperlinkTextLabel message = new HyperlinkTextLabel(cleanedHTML, new HyperlinkTextLabel.HyperlinkHandler() {
            @Override
            public void processHyperlink(String s) {
                // Only matlab: links are acted on; any other link is ignored.
                if ( s.startsWith("matlab:") ) {
                    final String command = s.substring("matlab:".length());
                    // Everything after the prefix is evaluated in MATLAB with console output.
                    new Matlab().evalConsoleOutput(command);
                }
            }
        }, false, "link.badTestBench.innerComponent", result.getMessage());

        // Show the dialog on the EDT
        SwingUtilities.invokeLater(new Runnable() {
            // The dialog is queued on the EDT, but the label above is built on the calling thread.
            public void run() {
                MJOptionPane.showMessageDialog(parent, message.getComponent(), title, MJOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * Interrupts whatever MATLAB is currently running, not only a test bench started here.
     */
    public static void interruptTestBench() {
        new Matlab().interrupt();
    }

    /**
     * Each write call, whatever its length, becomes its own OUTPUT log message; nothing is
     * buffered.
     */
    public static Writer createOutputWriter( final LogDisplay log) {
        return new Writer() {
            @Override
            public void write(char[] cbuf, int off, int len) throws IOException {
                log.write( new LogMessage(String.copyValueOf(cbuf, off, len), LogMessageType.OUTPUT) );
            }

            // Nothing is buffered, so there is nothing to flush.
            @Override
            public void flush() throws IOException {
                // NOP
            }

            // Closing leaves the log display untouched; it is not owned by this writer.
            @Override
            public void close() throws IOException {
                // NOP
            }
        };
    }

    /**
     * Same as createOutputWriter, but messages are tagged ERROR.
     */
    private static Writer createErrorWriter( final LogDisplay log) {
        return new Writer() {
            @Override
            public void write(char[] cbuf, int off, int len) throws IOException {
                log.write( new LogMessage(String.copyValueOf(cbuf, off, len), LogMessageType.ERROR) );
            }

            @Override
            public void flush() throws IOException {
                // NOP
            }

            @Override
            public void close() throws IOException {
                // NOP
            }
        };
    }
}
