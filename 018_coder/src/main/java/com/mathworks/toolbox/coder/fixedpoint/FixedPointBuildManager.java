/*
 * Runs the instrumented MEX build for fixed-point conversion on top of AbstractMexBuildManager. A
 * FixedPointCustomizer decides the build function, its arguments, the output count, logging, and
 * whether a MEX is checked at all. Change detection compares the checksum stored on the
 * FixedPointDataAdapter with a freshly generated one. After a build, handleBuildOutput loads the
 * first inference into the ConversionModel, converts errors, processes variable info and records
 * the MEX file, keeping the errors in a field. updateFinished later hands those errors to the
 * customizer on the event dispatch thread and then clears them.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.AbstractMexBuildManager;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.TabbedOutputContext;
import com.mathworks.toolbox.coder.mi.ConversionUtils;
import com.mathworks.toolbox.coder.mi.InferenceMI;
import com.mathworks.toolbox.coder.mi.StructureUtils;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class FixedPointBuildManager extends AbstractMexBuildManager {

    private final FixedPointDataAdapter fData;
    private final ConversionModel fConversionModel;
    private final FixedPointRestorationHelper fRestorationHelper;
    private final FixedPointCustomizer fCustomizer;
    private final Runnable fNotifyOnResultsHandled;
    /**
     * Set by handleBuildOutput, then consumed and cleared in updateFinished; null when no output
     * was handled in between.
     */
    private List<BuildError> fBuildErrors;

    /**
     * Uses the default customizer, with no restoration helper and no callback for removed build
     * errors.
     */
    public FixedPointBuildManager(FixedPointDataAdapter data,
                                  TabbedOutputContext output,
                                  ConversionModel conversionModel,
                                  ParameterRunnable<Boolean> resultRunnable,
                                  Runnable notifyOnBuildStarted,
                                  Runnable notifyOnResultsHandled) {
        this(data, output, conversionModel, null, resultRunnable, notifyOnBuildStarted,
                notifyOnResultsHandled, FixedPointCustomizerFactory.DEFAULT_CUSTOMIZER, null);
    }

    /**
     * Takes the customizer from the app model's fixed-point facet, so app must be non-null.
     */
    public FixedPointBuildManager(FixedPointDataAdapter data,
                                  TabbedOutputContext output,
                                  ConversionModel conversionModel,
                                  @Nullable FixedPointRestorationHelper restorationHelper,
                                  ParameterRunnable<Boolean> resultRunnable,
                                  Runnable notifyOnBuildStarted,
                                  Runnable notifyOnResultsHandled,
                                  ParameterRunnable<Collection<BuildError>> onBuildErrorsRemoved,
                                  CoderApp app) {
        this(data, output, conversionModel, restorationHelper, resultRunnable, notifyOnBuildStarted,
                notifyOnResultsHandled, app.getModel().getFixedPointAppFacet().getFixedPointCustomizer(),
                onBuildErrorsRemoved);
    }

    private FixedPointBuildManager(FixedPointDataAdapter data,
                                   TabbedOutputContext output,
                                   ConversionModel conversionModel,
                                   @Nullable FixedPointRestorationHelper restorationHelper,
                                   ParameterRunnable<Boolean> resultRunnable,
                                   Runnable notifyOnBuildStarted,
                                   Runnable notifyOnResultsHandled,
                                   FixedPointCustomizer customizer,
                                   ParameterRunnable<Collection<BuildError>> onBuildErrorsRemoved) {
        // When the customizer asks for the logging callback proxy, the proxy becomes the function
        // called and getBuildArguments prepends "emlcprivate"; otherwise "emlcprivate" is called
        // directly.
        super(data.getConfiguration(),
                output,
                customizer.isUseLoggingCallbackProxy() ? "coder.internal.gui.invokeAndReport" : "emlcprivate",
                /* buildFunctionOutputCount */ customizer.getBuildFunctionOutputCount(),
                3,
                5,
                /* buildProgressHeader */ CoderResources.getString(customizer.getViewCustomizer().keyMexBuildProgress()),
                /* updateProgressHeader */ CoderResources.getString(customizer.getViewCustomizer().keyMexUpdateProgress()),
                /* resultRunnable */ resultRunnable,
                /* notifyOnBuildStarted */ notifyOnBuildStarted,
                /* notifyOnBuildErrorsRemoved */ onBuildErrorsRemoved);

        fData = data;
        fConversionModel = conversionModel;
        fRestorationHelper = restorationHelper;
        fNotifyOnResultsHandled = notifyOnResultsHandled;
        fCustomizer = customizer;
        setLogWhenRunning(fCustomizer.isShowBuildLog());
    }

    @Override
    public void checkInstrumentedMex(final ParameterRunnable<Boolean> checkResultsRunnable) {
        // Without a MEX binding the check is skipped and reported as passing.
        if (fCustomizer.isMexBound()) {
            super.checkInstrumentedMex(checkResultsRunnable);
        } else {
            checkResultsRunnable.run(true);
        }
    }

    @Override
    protected Object[] getBuildArguments() {
        // A non-null override replaces the whole argument list, proxy prefix included.
        Object[] overridenArgs = fCustomizer.overrideBuildArguments();
        if (overridenArgs != null) {
            return overridenArgs;
        }

        // With the proxy, the list starts with the "emlcprivate" name the constructor otherwise
        // uses as the function, followed by the build function and the data adapter.
        return fCustomizer.isUseLoggingCallbackProxy() ?
                new Object[]{"emlcprivate", fCustomizer.getBuildFunction(), fData} :
                new Object[]{fCustomizer.getBuildFunction(), fData};
    }

    @Override
    public boolean shouldForceInitialBuild() {
        return fCustomizer.isForceInitialBuild();
    }

    @Override
    public File getMexFile() {
        return fData.getInstrumentedMexFile();
    }

    @Override
    protected String getLastMexInputChecksum() {
        return fData.getMexInputChecksum();
    }

    @Override
    protected String generateMexInputChecksum() {
        return fData.generateMexInputChecksum();
    }

    @Override
    protected void updateMexInputChecksum() {
        // Stores the current checksum as the last-built one, so a later comparison with
        // generateMexInputChecksum matches until the inputs change.
        fData.setMexInputChecksum(fData.generateMexInputChecksum());
    }

    @Override
    @Nullable
    protected Object[] preprocessBuildData(@Nullable Object[] args) {
        // A null input passes through without involving the customizer; otherwise the customizer's
        // result must be an Object[].
        if (args == null) {
            return null;
        }

        return (Object[]) fCustomizer.preprocessFloatingPointBuildOutput(args);
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    protected List<BuildError> handleBuildOutput(Object[] args, boolean isCancelled) {
        // Expects args[0] to hold inference structures, args[1] the MEX file path string, and
        // args[2] raw errors or null; only the first inference is used.
        List<InferenceMI.Inference> inferenceList = StructureUtils.translate(InferenceMI.Inference.class, args[0]);
        // Model data is updated before the error and variable-info steps below, which both receive
        // the model. An empty list clears the model only when the customizer asks; otherwise the
        // previous data stays.
        if (!inferenceList.isEmpty()) {
            fConversionModel.callSetData(inferenceList.get(0));
        } else if (fCustomizer.isClearConversionModelOnEmpty()) {
            fConversionModel.setData(null);
        }

        // If the build was cancelled, skip error processing at this point.
        fBuildErrors = (!isCancelled && args[2] != null) ?
                ConversionUtils.convertErrors(args[2], fCustomizer, fConversionModel) :
                Collections.<BuildError>emptyList();

        ConversionUtils.processVariableInfo(ConversionUtils.getRawVarInfoFromReport(args), fConversionModel, fCustomizer,
                fData.getEntryPoints());

        // args[1] must be a non-null String; a null would make the File constructor throw
        // NullPointerException.
        File mexFile = new File((String) args[1]);
        fData.setInstrumentedMexFile(mexFile);

        fNotifyOnResultsHandled.run();
        // Returns a copy, so changes to the caller's list do not alter fBuildErrors, which
        // updateFinished still reads.
        return new ArrayList<>(fBuildErrors);
    }

    @Override
    protected void updateFinished() {
        super.updateFinished();

        // The customizer callback runs on the event dispatch thread after the base class finishes;
        // a run with no handled output passes an empty list.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                fCustomizer.postFloatingPointBuild(
                        fBuildErrors != null ? fBuildErrors : Collections.<BuildError>emptyList());
                // Cleared so errors from one build are not reported again by a later update that
                // handled no output.
                fBuildErrors = null;
            }
        });
    }

    @Nullable
    @Override
    protected String getBuildSuccessMessage() {
        return CoderResources.getString("f2f.message.mexUpdate");
    }

    @Override
    protected boolean isUseStrictMexValidation() {
        return !fConversionModel.isDependencyModifyingTestBenchFlag(); // if there is a test bench and it has modifying dependencies
    }

    @Override
    protected boolean isAutoShowErrors() {
        return fCustomizer.isAutoShowBuildErrors();
    }
}
