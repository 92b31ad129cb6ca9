/*
 * Runs a Coder project build as a project command by calling the MATLAB function emlcprivate with
 * a "codeProject" request, and reports the outcome through CommandStatus. execute clears the
 * built-instrumented flag, collects the arguments including parsed feature flags, sets the SIL/PIL
 * flag and starts an asynchronous feval. The completion callback moves to the event dispatch
 * thread, stores the main HTML, prints the log, and then marks the command canceled, finished or
 * failed. The wrapper passes itself to MATLAB as an argument, and cancel only sets the flag read
 * by isCancelled and by the callback.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.model.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class CodeGenWrapper implements Command
{
    private final File fProjectFile;
    private final WritableConfiguration fConfig;
    private final boolean fSilPilBuild;

    /**
     * Volatile because cancel may be called on one thread while the completion callback reads the
     * flag on the event dispatch thread.
     */
    private volatile boolean fCancelled;

    /**
     * One Matlab instance shared by every wrapper.
     */
    private static final Matlab sMatlab = new Matlab();

    /**
     * The XmlReader argument is ignored; this constructor always builds a non-SIL/PIL wrapper.
     */
    public CodeGenWrapper(File projectFile, WritableConfiguration config,
                          XmlReader discardMe) {
        this(projectFile, config, /*silPilBuild*/ false);
    }

    public CodeGenWrapper(File projectFile,
                          WritableConfiguration config, boolean silPilBuild)
    {
        fCancelled = false;
        fProjectFile = projectFile;
        fConfig = config;
        fSilPilBuild = silPilBuild;
    }

    public void execute(final CommandStatus status)
    {
        // Captured once, then both passed to MATLAB and written to param.BuiltInstrumentedMex
        // after a successful build.
        final boolean instrumented =
            fConfig.getParamAsString("param.artifact").equals("option.target.artifact.mex.instrumented");

        // Reset param.BuiltInstrumentedMex; it is set again once the build succeeds.
        fConfig.setParamAsBoolean("param.BuiltInstrumentedMex", false);
        // True when histogram logging is off.
        final boolean resetHistogram = !fConfig.getParamAsBoolean("param.LogHistogram");
        // The order is fixed: request name, absolute project path, this wrapper, instrumented
        // flag, histogram reset flag, feature-flag array.
        Object[] args = new Object[] {"codeProject",
                                      fProjectFile.getAbsolutePath(),
                                      this,
                                      instrumented,
                                      resetHistogram,
                                      getFeatureFlags()};

        Utilities.setSilPilBuildFlag((Configuration) fConfig, fSilPilBuild);
        // Requests one return value; the callback receives the feval status id and that value.
        sMatlab.fevalConsoleOutput("emlcprivate", args, 1, new CompletionObserver()
        {
            public void completed(final int ii, final Object value) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // A zero execution status means the call returned normally and the value
                        // is a CodeGenResult. Any other status, or a result that did not succeed,
                        // falls through to failed.
                        if (Matlab.getExecutionStatus(ii) == 0)
                        {
                            CodeGenResult result = ((CodeGenResult)value);
                            logBuildResults(result);
                            status.printOutputLine(result.getLog());
                            // The log is printed before the cancel check so a canceled run still
                            // shows its output. A canceled run never updates the instrumented-MEX
                            // params.
                            if (fCancelled) {
                                status.canceled();
                                return;
                            }
                            if (result.isSucceeded()) {
                                status.finished();
                                // On success, records whether an instrumented MEX was built and
                                // marks it as not yet run.
                                fConfig.setParamAsBoolean("param.BuiltInstrumentedMex", instrumented);
                                fConfig.setParamAsBoolean("param.RanInstrumentedMex", false);
                                return;
                            }
                        }
                        status.failed(new CommandExecutionException(CodeGenWrapper.this));
                    }
                });
            }
        });
    }

    /**
     * Stores the result's main HTML in the MEX or grt param, chosen by the current artifact.
     */
    private void logBuildResults(CodeGenResult result)
    {
        String mainFunctionLinkParam;
        if (TargetArtifact.isMexTarget(fConfig.getParamAsString("param.artifact"))) {
          mainFunctionLinkParam = "param.mex.mainhtml";
        } else {
          mainFunctionLinkParam = "param.grt.mainhtml";
        }

        fConfig.setParamAsString(mainFunctionLinkParam, result.getMainHtml());
    }

    /**
     * Returns the param.FeatureFlags value for MATLAB. Text wrapped in braces is forwarded as a
     * single string. Otherwise the words and quoted strings become entries, with true and false
     * turned into Booleans and number tokens dropped. For example, flagA true flagB 'on' gives
     * four entries, but flagA 1 gives only flagA, which is an odd count, so the result is empty.
     */
    private Object[] getFeatureFlags() {
        List<Object> featureFlags = new ArrayList<Object>();
        String featureFlagTextValue = fConfig.getParamAsString("param.FeatureFlags");

        if (featureFlagTextValue != null) {
            if (featureFlagTextValue.trim().startsWith("{") &&
                featureFlagTextValue.trim().endsWith("}")) {
                // the value is a cell, so just forward it
                return new Object[] {featureFlagTextValue};
            }

            StreamTokenizer st = new StreamTokenizer(new StringReader(featureFlagTextValue));
            try {
                while ((st.nextToken()) != StreamTokenizer.TT_EOF) {
                    int t = st.ttype;
                    if (t == StreamTokenizer.TT_WORD || t == '\'' || t == '"') {
                        String w = st.sval;  // either word, single quoted, or double quoted
                        if ("true".equals(w)) {
                            featureFlags.add(Boolean.TRUE);
                        } else if ("false".equals(w)) {
                            featureFlags.add(Boolean.FALSE);
                        } else {
                            featureFlags.add(w);
                        }
                    }
                }
            } catch (IOException e) {
                // if the values are corrupted, work around it
            }
        }

        // An even number of entries is required; an odd count yields an empty array instead of a
        // partial one.
        if (0 != (featureFlags.size() % 2)) {
            // there is an odd number of entries in the array,
            // work around by returning no feature flags.
            featureFlags.clear();
        }
        return featureFlags.toArray(new Object[featureFlags.size()]);
    }

    public void cancel() {
        fCancelled = true;
    }

    public boolean isCancelled() {
        return fCancelled;
    }

    /**
     * Builds the command-line echo of this build. A project name with no space uses command
     * syntax, while a name such as "my proj.prj" gives >> coder('-build', 'my proj.prj').
     */
    public String toString()
    {
        StringBuilder text = new StringBuilder();
        String projectFileName = fProjectFile.getName();
        if (projectFileName.indexOf(' ') == -1) {
            text.append(">> coder -build ");
            text.append(projectFileName);
        } else {
            text.append(">> coder('-build', '");
            text.append(projectFileName);
            text.append("')");
        }
        text.append("\n");

        return text.toString();
    }
}
