package com.mathworks.toolbox.coder.app;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.toolbox.coder.plugin.TestBenchConfig;
import com.mathworks.toolbox.coder.plugin.TestBenchResult;
import com.mathworks.toolbox.coder.plugin.TestBenchRunMode;
import com.mathworks.toolbox.coder.plugin.TestBenchUtils;
import com.mathworks.cfbutils.FileUtils;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * {@link AutoDefiner} finds types to fill definition panel from extracting from
 * test bench.
 * <p/>
 * Invariants:
 * <ul>
 * <li>Cannot be fetching and have a non-{@code null} result or error.
 * <li>At most one of result or error will be non-{@code null}.
 * </ul>
 */
public class AutoDefiner
{
    private final CoderApp fApp;
    private final ParameterRunnable<XmlReader> fWidgetUpdater;
    private final MulticastChangeListener fChangeListeners;
    
    private boolean fRunning;
    private boolean fCanceled;
    private boolean fCancelPending;
    private boolean fSuccessful;
    private String fError;

    /**
     * CTor.
     *
     * @param app       App being defined.
     * @param finalizer Routine will be passed types extracted from test bench.
     */
    public AutoDefiner(CoderApp app, ParameterRunnable<XmlReader> finalizer)
    {
        fApp = app;
        fWidgetUpdater = finalizer;
        fChangeListeners = new MulticastChangeListener();
    }

    /**
     * Add a {@link ChangeListener} to this {@link AutoDefiner}.
     *
     * @param listener {@link ChangeListener} to add.
     */
    public void addChangeListener(ChangeListener listener)
    {
        fChangeListeners.addChangeListener(listener);
    }

    /**
     * Removes a {@link ChangeListener} from this {@link AutoDefiner}.
     *
     * @param listener {@link ChangeListener} to remove.
     */
    public void removeChangeListener(ChangeListener listener)
    {
        fChangeListeners.removeChangeListener(listener);
    }

    /**
     * Determine if {@link AutoDefiner} is in process of fetching types
     * from currently configured test bench.
     *
     * @return {@code true} if same.
     */
    public boolean isRunning()
    {
        return fRunning;
    }

    /**
     * Return error details from last attempt to fetch types, if any.
     *
     * @return Error message.  {@code null} implies no error.
     */
    public String getError()
    {
        return fError;
    }

    /**
     * Determine if {@link AutoDefiner} successfully auto defined entry point.
     *
     * @return {@code true} if successful.
     */
    public boolean isSuccessful()
    {
        return fSuccessful;
    }

    /**
     * Run stored test bench to determine types.
     *
     * @param text Text of statement to use in text bench if user-defined
     *             test bench not specified.  If called, implied to be
     *             non-{@code null}.
     */
    public void run(String text) 
    {
        // Listeners see the running state before the test bench is located or started.
        notifyRunning();
        createContext(text, new ParameterRunnable<TestBenchContext>()
        {
            @Override
            public void run(final TestBenchContext context)
            {
                TestBenchUtils.runTestBench(context.getConfig(), new ParameterRunnable<TestBenchResult>()
                {
                    @Override
                    public void run(TestBenchResult result)
                    {
                        processResult(result);
                        context.dispose();
                    }
                });
            }
        });
    }

    /**
     * Attempt to cancel an in-progress extraction.  Best effort.  Attempts
     * to halt test bench execution.
     */
    public void cancel()
    {
        // Only a flag is set here; the state changes when processResult sees the result and
        // reports cancellation.
        fCancelPending = true;
        TestBenchUtils.interruptTestBench();
    }

    private void reset(final boolean notify)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                fRunning = false;
                fCanceled = false;
                fCancelPending = false;
                fError = null;
                fSuccessful = false;
                // Callers that set a new flag afterwards pass false and fire their own event, so
                // listeners get one event per transition.
                if (notify) {
                    fChangeListeners.stateChanged(new ChangeEvent(this));
                }
            }
        });
    }

    private void notifyRunning()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Clears the success, error and cancel state before raising the running flag, so
                // the class invariants hold while fetching.
                reset(false);
                fRunning = true;
                fChangeListeners.stateChanged(new ChangeEvent(this));
            }
        });
    }

    private void notifyCanceled()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                fRunning = false;
                fCancelPending = false;
                fCanceled = true;
                fChangeListeners.stateChanged(new ChangeEvent(this));
            }
        });
    }

    private void notifySuccessful()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Clears any earlier error so that at most one of result or error is set.
                reset(false);
                fSuccessful = true;
                fChangeListeners.stateChanged(new ChangeEvent(this));
            }
        });
    }

    private void notifyError(final String error)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                reset(false);
                fError = error;
                fChangeListeners.stateChanged(new ChangeEvent(this));
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////
    // Text bench context.
    ////////////////////////////////////////////////////////////////////////////

    private class TestBenchContext
    {
        private final TestBenchConfig fConfig;

        TestBenchContext(File file,
                         boolean isSynthetic)
        {
            fConfig = new TestBenchConfig(TestBenchRunMode.RUN_FORTYPES);
            fConfig.setTestBenchFile(file);
            fConfig.setSynthetic(isSynthetic);

            Set<File> entryPoints = new HashSet<>();
            // Only the model's entry point is configured for the run. applyResult still walks
            // every entry point file and skips any without types.
            entryPoints.add(fApp.getModel().getEntryPoint());
            fConfig.setEntryPointFiles(entryPoints);
        }

        TestBenchConfig getConfig()
        {
            return fConfig;
        }

        /**
         * Only a synthetic test bench file is deleted; a user's resolved file is left alone.
         */
        void dispose()
        {
            // Remove synthetic test bench.
            if (fConfig.isSynthetic() && fConfig.getTestBenchFile() != null) {
                fConfig.getTestBenchFile().delete();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Context creation.
    ////////////////////////////////////////////////////////////////////////////

    private void createContext(final String text, final ParameterRunnable<TestBenchContext> continuation)
    {
        final Runnable continueWithSynthetic = new Runnable()
        {
            @Override
            public void run()
            {
                // Create configuration encapsulating single entry-point call
                // synthetic test bench.
                try {
                    // The synthetic test bench is given the next free "tb" name with a ".m"
                    // extension, in the entry point's own directory.
                    File testBench = FileUtils.getNextNamedFile(fApp.getModel().getEntryPoint().getParentFile(),
                                                                "tb", ".m");
                    PrintWriter writer = new PrintWriter(new FileWriter(testBench));
                    // The statement text is written verbatim as the whole test bench body.
                    writer.print(text);
                    writer.close();
                    continuation.run(new TestBenchContext(testBench, true));
                } catch (IOException e) {
                    notifyError(e.toString());
                }
            }
        };

        if (isPlainInvocation(text)) {
            // Figure out if statement was expression or invocation of some
            // function on the path.
            new Matlab().feval("which", new Object[]{text}, 1, new CompletionObserver() {
                @Override
                public void completed(int id, Object result) {
                    // A zero status and a non-empty path mean the text named a file. That file
                    // becomes the test bench, is marked non-synthetic, and is therefore never
                    // deleted by dispose.
                    if (Matlab.getExecutionStatus(id) == 0 &&
                        result instanceof String && !((String)result).isEmpty()) {
                        // Was an invocation of an actual file.
                        continuation.run(new TestBenchContext(new File((String)result), false));
                    } else {
                        continueWithSynthetic.run();
                    }
                }
            });
        } else {
            continueWithSynthetic.run();
        }
    }

    /**
     * Whitespace anywhere is skipped, and empty or all-whitespace text returns true. The
     * start-character check applies only when index 0 is not whitespace.
     */
    private static boolean isPlainInvocation(String text)
    {
        boolean inParentheses = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (Character.isWhitespace(ch)) {
                continue;
            } else if (i == 0 && !Character.isJavaIdentifierStart(ch) ||
                       i > 0 && !Character.isJavaIdentifierPart(ch)) {
                return false;
            } else if (inParentheses && (ch != ')' && ch != ';')) {
                return false;
            } else if (ch == '(') {
                inParentheses = true;
            }
        }
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Result processing.
    ////////////////////////////////////////////////////////////////////////////

    private void processResult(final TestBenchResult result)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Running is cleared right away, before the notify routines run, so isRunning is
                // false for listeners reacting to the outcome.
                fRunning = false;
                // A cancel requested while the test bench ran discards the result, even if the run
                // completed and found types.
                if (fCancelPending) {
                    // User requested cancel.  Clear state.
                    notifyCanceled();
                } else if (result.getMessage().isEmpty()) {
                    if (foundAnyTypes(result)) {
                        applyResult(result);
                        notifySuccessful();
                    } else {
                        reset(true);
                    }
                } else {
                    notifyError(result.getMessage());
                }
            }
        });
    }

    private boolean foundAnyTypes(TestBenchResult result)
    {
        for (String types : result.getEntryPointTypes().values()) {
            // An entry point counts as typed only if its XML contains a closing Input element. If
            // none has one, processResult resets with a notification, so the outcome is neither
            // success nor error.
            if (types.contains("</Input>")) {
                return true;
            }
        }
        return false;
    }

    private void applyResult(final TestBenchResult result)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, String> entryPointTypes = result.getEntryPointTypes();
                for (File entryPoint : fApp.getModel().getEntryPointFiles()) {
                    String name = entryPoint.getName();
                    // Drops the last two characters to form the lookup key, so "foo.m" is looked
                    // up as "foo"; the key is assumed to be the file name without its ".m" suffix.
                    String types = entryPointTypes.get(name.substring(0, name.length() - 2));
                    if (types != null) {
                        // The types XML is stored in the model before it is parsed. A parse
                        // failure therefore leaves the stored XML in place and surfaces as an
                        // unchecked exception.
                        fApp.getModel().setInputTypesXml(entryPoint, types);
                        try {
                            fWidgetUpdater.run(XmlApi.getInstance().read(types));
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        });
    }
}
