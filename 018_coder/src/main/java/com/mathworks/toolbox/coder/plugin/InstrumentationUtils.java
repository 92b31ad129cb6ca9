/*
 * Reads the fixed-point type-proposal and report settings of a project Configuration and turns
 * them into flag lists for MATLAB calls. It also starts asynchronous MATLAB calls that query,
 * clear or show instrumentation results. Queries go through runMatlabFunctionWithoutError, which
 * submits an feval with output discarded and gives its result, or null on an execution error, to a
 * receiver. Void calls go through runVoidMatlabFunction, which delegates to CodeGenerationUtils
 * with showError as the error handler. showError posts a wrapping message dialog over the desktop
 * main frame. showReport combines the mex output file, caller arguments and settings flags, and
 * shows a busy indicator until its continuation runs.
 */
package com.mathworks.toolbox.coder.plugin;

import com.jidesoft.swing.MultilineLabel;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.mvm.exec.MvmSwingWorker;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

public final class InstrumentationUtils {

    private static final String PROPOSE_FIXED_POINT_DATA_TYPES_KEY = "param.ProposeFixedPointDataTypes";
    public static final String FIXED_POINT_TYPE_PROPOSAL_MODE_KEY = "param.FixedPointTypeProposalMode";
    private static final String DEFAULT_PROPOSED_FIXED_POINT_TYPE_KEY = "param.DefaultProposedFixedPointType";
    private static final String MIN_MAX_SAFETY_MARGIN_KEY = "param.MinMaxSafetyMargin";
    private static final String OPTIMIZE_WHOLE_NUMBERS_KEY = "param.OptimizeWholeNumbers";
    /**
     * Value of the proposal-mode param that selects word-length proposal; convertSettingsToFlags
     * tests the mode against this same string.
     */
    public static final String WORD_LENGTH_OPTION_KEY = "option.FixedPointTypeProposalMode.ProposeWordLengths";
    public static final String FRACTION_LENGTH_OPTION_KEY = "option.FixedPointTypeProposalMode.ProposeFractionLengths";

    private InstrumentationUtils() {
        // Utility only.
    }

//////////////////////////////////////////////////////////////////////////////////////////////
// Parameters.

    //
    // Accessors for the fixed-point proposal params of the target

    public static Param getProposeFixedPointDataTypesParam(final Configuration configuration) {
        // These accessors return the target's Param definitions, not the values currently set in
        // the configuration.
        return configuration.getTarget().getParam(PROPOSE_FIXED_POINT_DATA_TYPES_KEY);
    }

    public static Param getFixedPointTypeProposalModeParam(final Configuration configuration) {
        return configuration.getTarget().getParam(FIXED_POINT_TYPE_PROPOSAL_MODE_KEY);
    }

    public static Param getDefaultProposedFixedPointTypeParam(final Configuration configuration) {
        return configuration.getTarget().getParam(DEFAULT_PROPOSED_FIXED_POINT_TYPE_KEY);
    }

    public static Param getMinMaxSafetyMarginParam(final Configuration configuration) {
        return configuration.getTarget().getParam(MIN_MAX_SAFETY_MARGIN_KEY);
    }

    public static Param getOptimizeWholeNumbersParam(final Configuration configuration) {
        return configuration.getTarget().getParam(OPTIMIZE_WHOLE_NUMBERS_KEY);
    }


    //
    // Method for converting MATLAB param settings to switches

    public static List<String> convertSettingsToFlags(final Configuration configuration) {
        // Flag order: proposal mode, optional default type pair, safety margin pair, optional
        // whole-number flag, then report flags. Example: proposal on, word-length mode, default
        // "Remain floating-point", margin 10, whole numbers off, browser on gives [-proposeWL,
        // -percentSafetyMargin, 10, -browser].
        final List<String> result = new LinkedList<String>();
        if (configuration.getParamAsBoolean("param.ProposeFixedPointDataTypes")) {
            final String mode = configuration.getParamAsString("param.FixedPointTypeProposalMode");
            // Any mode other than the word-length option, including the fraction-length option,
            // yields -proposeFL.
            final boolean proposeWordLengths = mode.equals("option.FixedPointTypeProposalMode.ProposeWordLengths");
            if (proposeWordLengths) {
                result.add("-proposeWL");
            } else {
                result.add("-proposeFL");
            }
            final String defaultProposedTypeStr = configuration.getParamAsString("param.DefaultProposedFixedPointType");
            // Only the exact text "Remain floating-point" suppresses the -defaultDT pair; any
            // other value is passed through unchanged as the next argument.
            if (!defaultProposedTypeStr.equals("Remain floating-point")){
                result.add("-defaultDT");
                result.add(defaultProposedTypeStr);
            }
            result.add("-percentSafetyMargin");
            // The margin is read as an int and passed as its decimal string, for example 10
            // becomes "10".
            result.add(Integer.toString(configuration.getParamAsInt("param.MinMaxSafetyMargin")));

            final boolean optimizeWholeNumbers = configuration.getParamAsBoolean("param.OptimizeWholeNumbers");
            if (optimizeWholeNumbers) {
                result.add("-optimizeWholeNumbers");
            }
        }

        // The report flags are added whether or not type proposal is enabled.
        final boolean openInBrowser = configuration.getParamAsBoolean("param.OpenInstrumentationReportInBrowser");
        if (openInBrowser) {
            result.add("-browser");
        }
        final boolean createPrintable = configuration.getParamAsBoolean("param.CreatePrintableInstrumentationReport");
        if (createPrintable) {
            result.add("-printable");
        }

        return result;
    }

    public static void terminateVerification(final String mexFile,
                                             final @Nullable ParameterRunnable<String> continuation) {
        // Errors from this call are shown to the user; a null continuation is passed on to
        // CodeGenerationUtils as is.
        runVoidMatlabFunction("coder.internal.terminateVerification",
                              true, // show errors for this call.
                              continuation,
                              mexFile);
    }

    public static void clearResults(final Configuration configuration,
                                    final @Nullable Runnable continuation) {
        // Errors are not shown for this call; the wrapper ignores the response string and guards
        // against a null continuation.
        runVoidMatlabFunction("clearInstrumentationResults", false, new ParameterRunnable<String>() {
            @Override public void run(String response) {
                if (continuation != null) {
                    continuation.run();
                }
            } },
                              configuration.getParamAsString("param.mex.outputfile"));
    }

//////////////////////////////////////////////////////////////////////////////////////////////
// MATLAB state queries.

    public static void isSilPilWrapperLoaded(final String pilSilWrapper,
                                             final ParameterRunnable<Boolean> receiver) {
        // inmem is called with nargout 2 and -completenames. Its second output is expected to be a
        // String[] of loaded mex paths. A null result from a failed call, fewer than two outputs,
        // or any other type all report false.
        runMatlabFunctionWithoutError("inmem", new ParameterRunnable<Object[]>() {

            public void run(Object[] results) {
                if (results == null || results.length < 2 || !(results[1] instanceof String[])) {
                    receiver.run(false);
                } else {
                    final String[] mexNames = (String[])results[1];
                    // Matches on file paths, so the wrapper must be given as a full path to match
                    // the complete names.
                    final boolean instrumented = isMexListed(pilSilWrapper, mexNames);
                    receiver.run(instrumented);
                }
            } },
                                      2,
                                      "-completenames");
    }

    public static void hasInstrumentationResults(final Configuration configuration,
                                                 final ParameterRunnable<Boolean> receiver) {
        // The receiver gets true for any non-null result; a failed call also yields null and so
        // reports false.
        runMatlabFunctionWithoutError("fixed.internal.InstrumentationManager.getResults",
                                      new ParameterRunnable<Object>() {

                                          public void run(Object results) {
                                              receiver.run(results != null);
                                          } },
                                      1,
                                      configuration.getParamAsString("param.mex.outputfile"));
    }

    private static boolean isMexListed(String mexFile, String[] mexList) {
        // File.equals compares the path strings, case-sensitively on Unix and not on Windows, with
        // no resolution of relative parts, so differently spelled paths to the same file do not
        // match.
        File file = new File(mexFile);
        for (String mex : mexList) {
            if (file.equals(new File(mex))) {
                return true;
            }
        }
        return false;
    }

    private static <T> void runMatlabFunctionWithoutError(String function,
                                                          final ParameterRunnable<T> receiver,
                                                          int nargout,
                                                          Object ... args) {
        // Both output writers are NULL_WRITER, so MATLAB's command-window output and error text
        // are dropped. The result is handed to the receiver as T without any check.
        new MvmSwingWorker<T>(MvmContext.get().getExecutor().submit(new MatlabFevalRequest(function, nargout, MatlabRequest.NULL_WRITER, MatlabRequest.NULL_WRITER, args))) {
            protected void done() {
                T result = null;
                try {
                    // An ExecutionException becomes a null result, so callers must read null as
                    // either no answer or failure.
                    result = get();
                } catch (ExecutionException e) {
                    // Don't show error if we can't determine.
                    // Just return null instead.
                    result = null;
                }
                // The receiver runs exactly once per call when the worker finishes, with the value
                // or null.
                receiver.run(result);
            }
        }.runWhenReady();
    }

    public static void runVoidMatlabFunction(final String function,
                                             final boolean showErrors,
                                             final @Nullable ParameterRunnable<String> continuation,
                                             final Object ... args) {
        // Every error from this path is routed to showError; the showErrors flag is passed through
        // for CodeGenerationUtils to apply.
        CodeGenerationUtils.runVoidMatlabFunction(function,
                                                  showErrors,
                                                  continuation,
                                                  new ParameterRunnable<ExecutionException>() {
                                                      public void run(ExecutionException error) {
                                                          showError(error);
                                                      } },
                                                  args);
    }
//////////////////////////////////////////////////////////////////////////////////////////////
// Report display utilities.

    public static boolean isInstrumentedMex(final Configuration configuration) {
        // True only when the artifact param equals the instrumented-mex option exactly.
        final String artifactValue = configuration.getParamAsString("param.artifact");
        final boolean result = artifactValue.equals("option.target.artifact.mex.instrumented");
        return result;
    }

    public static void showReport(final Configuration configuration,
                                  final BusyAffordance busyAffordance,
                                  final String ... additionalArgs) {
        final List<String> args = new LinkedList<String>();
        // The busy indicator is started and made visible before the call is queued; only the
        // continuation stops and hides it.
        busyAffordance.start();
        busyAffordance.getComponent().setVisible(true);

        // Pass the mex file, the additional arguments and the settings flags.
        args.add(configuration.getParamAsString("param.mex.outputfile"));
        args.addAll(Arrays.asList(additionalArgs));
        args.addAll(InstrumentationUtils.convertSettingsToFlags(configuration));
        runVoidMatlabFunction("showInstrumentationResults",
                              true,
                              new ParameterRunnable<String>() {
                                  @Override
                                  public void run(String ignore) {
                                      busyAffordance.stop();
                                      busyAffordance.getComponent().setVisible(false);
                                  } },
                              args.toArray(new String[args.size()]));
    }

    private static void showError(final ExecutionException error) {
        // Posted with invokeLater so showError can be called from any thread; the dialog is
        // parented to the desktop main frame.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MJOptionPane.showMessageDialog(MLDesktop.getInstance().getMainFrame(),
                                               new WrappingMessage(error.getLocalizedMessage()),
                                               CoderResources.getString("instrumentation.report.error.title"),
                                               MJOptionPane.ERROR_MESSAGE);
            } });
    }

    /**
     * Panel around a MultilineLabel, used as the message of the error dialog.
     */
    private static class WrappingMessage extends MJPanel {
        WrappingMessage(String message) {
            setLayout(new BorderLayout());
            add(new MultilineLabel(message));
        }

        @Override
        public Dimension getPreferredSize() {
            // A fixed preferred size of 375 by 100 makes long messages wrap inside the label
            // instead of widening the dialog.
            return new Dimension(375, 100);
        }
    }
}
