/*
 * Runs a code generation build, or restores an earlier build from its GUI report file, by calling
 * the MATLAB function "emlcprivate" asynchronously and passing its eight outputs to a
 * BuildOutputHandler. execute first validates the configuration, then builds an argument array
 * whose shape depends on whether the build is a restoration. It then registers a completion
 * observer that handles the results on the Swing event thread. A validation error, a MATLAB
 * failure and a normal completion each end in one buildFinished call; the failure paths pass
 * all-null data and false. cancel interrupts MATLAB and sets a flag that the callback reads to
 * report a cancellation instead of a failure.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.Severity;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.CoderBuildType;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.mi.ConversionUtils;
import com.mathworks.toolbox.coder.mi.InferenceMI;
import com.mathworks.toolbox.coder.mi.RestorationFailureCode;
import com.mathworks.toolbox.coder.mi.StructureUtils;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.InferenceModel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.plugin.Validator;
import com.mathworks.toolbox.coder.wfa.fixedpoint.DefaultFixedPointCustomizer;

import java.io.File;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;

/**
 * Command used to implement a build operation when running an MLHDL/EMLC compile.
 */
final class BuildCommand implements Command
{
    /**
     * One Matlab instance is shared by all commands; cancel interrupts through it.
     */
    private static final Matlab MATLAB = new Matlab();

    private final CoderApp fApp;
    private final CoderBuildType fAppBuildType;
    private final BuildOutputHandler fOutputHandler;
    private final InferenceModel fInferenceModel;
    private final Validator fValidator;

    @Nullable
    private final File fRestorationFile;  // if non-null then we are restoring, not running build

    /**
     * Volatile because cancel may run on a different thread from the completion callback that
     * reads the flag on the event thread.
     */
    private volatile boolean fCancelled = false;

    BuildCommand(final CoderApp app,
                 final CoderBuildType appBuildType,
                 final InferenceModel inferenceModel,
                 final BuildOutputHandler buildOutputHandler)
    {
        this(app, appBuildType, null, inferenceModel, buildOutputHandler);
    }

    private BuildCommand(final CoderApp app,
                         final CoderBuildType appBuildType,
                         @Nullable final File restorationFile,
                         final InferenceModel inferenceModel,
                         final BuildOutputHandler buildOutputHandler)
    {
        // This check only runs when assertions are enabled; otherwise a missing file is accepted
        // here.
        assert restorationFile == null || restorationFile.exists();

        fApp = app;
        fInferenceModel = inferenceModel;
        fAppBuildType = appBuildType;
        fOutputHandler = buildOutputHandler;

        fRestorationFile = restorationFile;
        // The validator is bound to the hardware model that exists at construction time.
        fValidator = new Validator(fApp.getModel().getHardwareModel());
    }

    /**
     * If a previous build produced an output root and its GUI report file exists, creates
     * a command that restores the state of the previous build from that report file
     * instead of running a new build.
     *
     * @param app The application
     * @param buildType The build type for the previously-executed build.
     * @param buildOutputHandler handler notified when the restoration process has finished
     * @param inferenceModel The inference model
     * @return null if no previous build output or report file was found
     */
    @Nullable
    static BuildCommand createRestorationCommand(
            final CoderApp app,
            final CoderBuildType buildType,
            final InferenceModel inferenceModel,
            final BuildOutputHandler buildOutputHandler)
    {
        // Both conditions must hold: a recorded last output root for this build type, and an
        // existing report file at the resolved location.
        if (Utilities.getLastOutputRoot(app.getModel().getConfiguration(), buildType)
            != null) {
            final File restorationFile =
                    Utilities.resolveGuiReportFile(
                            app.getModel().getConfiguration(),
                            buildType);
            if (restorationFile.exists()) {
                return new BuildCommand(
                        app,
                        buildType,
                        restorationFile,
                        inferenceModel,
                        buildOutputHandler);
            }
        }

        return null;
    }

    private Object[] constructArguments()
    {
        // A normal build passes seven elements and a restoration passes four, so the MATLAB side
        // tells the two calls apart by their shape.
        if(!isFakeRestorativeBuild()) {
            // The fixed-point data adapter is passed only when the fixed-point step is enabled and
            // not yet initially built. If the step is enabled but already built, null is passed
            // instead.
            final boolean applyFixedPointConversions =
                    fApp.getModel().isFixedPointStepEnabled()
                            && !fApp.getModel().getFixedPointAppFacet().isInitiallyBuilt();

            return new Object[] {
                    "codeUnifiedProject",
                    fApp.getModel().getGenericArtifact() == GenericArtifact.HDL,
                    fApp.getModel().getConfiguration(),
                    this,
                    getFeatureFlags(),
                    applyFixedPointConversions
                            ? fApp.getModel().getFixedPointAppFacet().getDataAdapter()
                            : null,
                    fAppBuildType
            };
        } else {
            return new Object[] {
                    "codeUnifiedProject",
                    fApp.getModel().getConfiguration(),
                    fRestorationFile,
                    fAppBuildType
            };
        }
    }

    public void execute(final CommandStatus commandStatus)
    {
        // Only ERROR-severity messages are printed and stop the build; messages of any other
        // severity are dropped without output.
        final List<ValidationMessage> messages =
                fValidator.validate(fApp.getModel().getConfiguration());
        if(!messages.isEmpty())
        {
            boolean isError = false;
            for(final ValidationMessage message : messages)
            {
                if(message.getSeverity() == Severity.ERROR)
                {
                    commandStatus.printErrorLine(message.getText() + System.lineSeparator());
                    isError = true;
                }
            }
            if(isError)
            {
                commandStatus.failed(new CommandExecutionException(this));
                // The handler is still notified, with all-null data and false, so it can leave its
                // building state.
                fOutputHandler.buildFinished(null, null, null, null, null, false);
                return;
            }
        }

        final Configuration cfg = fApp.getModel().getConfiguration();
        if (!isFakeRestorativeBuild()) {
            // The prebuild checksum is updated only for real builds; a restoration leaves it as it
            // was.
            Utilities.updatePrebuildChecksum(cfg, fAppBuildType);
        }

        // The call is asynchronous, so execute returns before the build ends. The output numbers
        // in the comment below are 1-based, while the out array indices used later are 0-based
        // (for example, error output is out[4]).
        MATLAB.feval(
            "emlcprivate",
            constructArguments(),
            8, // 1 -> success flag
               // 2 -> BuildResult
               // 3 -> list of files on the path
               // 4 -> errors to convert, or null
               // 5 -> error output
               // 6 -> standard output
               // 7 -> inference structure
               // 8 -> null or potential differences; for a restorative
               //      build a RestorationFailureCode on failure
            new CompletionObserver() {
                @Override
                public void completed(final int executionStatus, final Object o) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            // A restoration counts as failed when its eighth output is a
                            // RestorationFailureCode, even if MATLAB finished normally. The cast
                            // of o runs only when the execution status is zero, because of
                            // short-circuit evaluation.
                            if(Matlab.getExecutionStatus(executionStatus) != 0 ||
                                    (isFakeRestorativeBuild() && ((Object[]) o)[7] instanceof RestorationFailureCode)) {
                                // The cancel flag separates a user interruption, reported as
                                // cancelled, from a real failure.
                                if(fCancelled) {
                                    commandStatus.printErrorLine(CoderResources.getString("wfa.fixedpoint.cancel.generic"));
                                    commandStatus.canceled();
                                }
                                else {
                                    commandStatus.failed(new CommandExecutionException(BuildCommand.this));
                                }

                                fOutputHandler.buildFinished(null, null, null, null, null, false);
                                return;
                            }

                            final Object[] out = (Object[]) o;

                            // The success flag is the first element of a boolean array. The
                            // command status is set from it, but the output data below is passed
                            // on whether or not the build succeeded.
                            final boolean success = ((boolean[]) out[0])[0];
                            if(!success) {
                                commandStatus.failed(new CommandExecutionException(BuildCommand.this));
                            }
                            else {
                                commandStatus.finished();
                            }

                            // Any value that is not a BuildResult, including null, becomes null.
                            final BuildResult result = (out[1] instanceof BuildResult) ? (BuildResult) out[1] : null;

                            @SuppressWarnings("unchecked")
                            final ArrayList<File> onPathFilesList = (ArrayList<File>) out[2];
                            final FileLocation matlabRootLoc = new FileLocation(Matlab.matlabRoot());
                            final FileLocation toolboxLoc =
                                    new FileLocation(matlabRootLoc, "toolbox");
                            final Set<File> onPathFiles = new TreeSet<File>();

                            // Files under the MATLAB root's toolbox folder are dropped. The rest
                            // are canonicalized into a sorted set, so two paths that resolve to
                            // the same canonical file collapse to one entry.
                            for(final File onPathFile : onPathFilesList) {
                                if(!new FileLocation(onPathFile).hasPrefix(toolboxLoc)) {
                                    onPathFiles.add(CoderFileSupport.getCanonicalFile(onPathFile));
                                }
                            }

                            if(out[5] != null && out[5] instanceof String && !((String) out[5]).isEmpty()) {
                                commandStatus.printOutputLine(out[5].toString());
                            }

                            if(out[4] != null && out[4] instanceof String && !((String) out[4]).isEmpty()) {
                                commandStatus.printErrorLine(out[4].toString());
                            }

                            // Only the first translated inference structure is used; an empty list
                            // leaves it null.
                            InferenceMI.Inference inferenceStruct = null;
                            @SuppressWarnings("unchecked")
                            final List<InferenceMI.Inference> inferenceStructList =
                                    StructureUtils.translate(InferenceMI.Inference.class, out[6]);
                            if(!inferenceStructList.isEmpty()) {
                                inferenceStruct = inferenceStructList.get(0);
                            }

                            final DefaultFixedPointCustomizer customizer = new DefaultFixedPointCustomizer();

                            // The handler receives a fresh copy of the path set. Errors and
                            // potential differences are converted only when their outputs are
                            // non-null.
                            fOutputHandler.buildFinished(
                                    result,
                                    new TreeSet<File>(onPathFiles),
                                    inferenceStruct,
                                    out[3] != null ? ConversionUtils.convertErrors(
                                            out[3],
                                            customizer,
                                            fInferenceModel) : null,
                                    out[7] != null ? Utilities.convertPotentialDifferences(
                                            out[7])
                                            : null,
                                    success);
                        }
                    });
                }
            });
    }

    /**
     * Builds name/value pairs from the "param.FeatureFlags" setting. A value wrapped in braces
     * skips parsing and the pair check, and is returned whole as a single element. Otherwise
     * default StreamTokenizer rules apply: words and quoted strings are kept, with "true" and
     * "false" turned into Booleans, and numeric tokens are skipped. For example, "A true B 'x'"
     * gives ["A", TRUE, "B", "x"].
     */
    private Object[] getFeatureFlags() {
        final List<Object> flags = new ArrayList<Object>();

        final String flagCfgParam = fApp.getModel()
                .getConfiguration()
                .getParamAsString("param.FeatureFlags");
        if(flagCfgParam != null) {
            if(flagCfgParam.trim().startsWith("{") && flagCfgParam.trim().endsWith("}")) {
                return new Object[] {flagCfgParam};
            }

            try {
                final StreamTokenizer tokenizer =
                        new StreamTokenizer(new StringReader(flagCfgParam));
                int token;
                while((token = tokenizer.nextToken()) != StreamTokenizer.TT_EOF) {
                    if(token == StreamTokenizer.TT_WORD || token == '\'' || token == '"') {
                        final String sval = tokenizer.sval;
                        if(sval.equals("true")) {
                            flags.add(Boolean.TRUE);
                        } else if(sval.equals("false")) {
                            flags.add(Boolean.FALSE);
                        } else {
                            flags.add(sval);
                        }
                    }
                }
            } catch(final IOException e) {
            }
        }

        // flags come in name/value pairs
        if(flags.size() % 2 != 0) {
            flags.clear();
        }

        return flags.toArray(new Object[flags.size()]);
    }

    /**
     * The interrupt stops the running MATLAB call; the flag then makes the completion callback
     * report cancellation.
     */
    public void cancel()
    {
        MATLAB.interrupt();
        fCancelled = true;
    }

    public boolean isCancelled()
    {
        return fCancelled;
    }

    /**
     * A command is a restoration exactly when it was created with a report file, which only
     * createRestorationCommand does.
     */
    public boolean isFakeRestorativeBuild()
    {
        return fRestorationFile != null;
    }

    public boolean isCheckForIssuesBuild()
    {
        return fAppBuildType == CoderBuildType.CHECK_FOR_ISSUES;
    }

    @Override
    public String toString()
    {
        // Progress text names the compiled artifact for a build, and uses a fixed restoring
        // message for a restoration.
        if(!isFakeRestorativeBuild()) {
            return MessageFormat.format(CoderResources.getString("wfa.progress.building"),
                    fApp.getModel().getCompiledArtifactName());
        } else {
            return CoderResources.getString("wfa.progress.restoringGenerateStep");
        }
    }
}
