/*
 * Answers fixed configuration questions for fixed-point conversion: the names of the build,
 * convert and type-proposal functions, a set of feature flags, and a nested view customizer that
 * maps UI states to resource keys. The constructor creates one ViewCustomizerImpl that lives as
 * long as this object, while createFixedPointStepCustomizer makes a new step customizer on every
 * call. Most answers are constants, but isSupportsInputOutputLogging reads ConversionModel on each
 * call and isForceInitialBuild follows isBuildIfNecessary. The methods marked nullable return null
 * here instead of a custom file, build arguments, selection, settings filter or view.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.project.impl.model.Param;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointCustomizer;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointXmlSourcePolicy;
import com.mathworks.toolbox.coder.fixedpoint.ViewCustomizer;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionFactory;
import com.mathworks.toolbox.coder.model.UnifiedSerializationStrategy;
import com.mathworks.toolbox.coder.wfa.files.FileSetViewCustomizer;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default fixed-point integration customizer.
 */
public final class DefaultFixedPointCustomizer implements FixedPointCustomizer {
    /**
     * Set once in the constructor and handed out by getViewCustomizer, so every caller of this
     * customizer gets the same view customizer instance.
     */
    private final ViewCustomizer fViewCustomizer;

    public DefaultFixedPointCustomizer() {
        fViewCustomizer = new ViewCustomizerImpl();
    }

    @Override
    @NotNull
    public ViewCustomizer getViewCustomizer() {
        return fViewCustomizer;
    }

    @Override
    @NotNull
    public FixedPointStepCustomizer createFixedPointStepCustomizer() {
        // Each call returns a fresh step customizer, so its actions, panels and listener are never
        // shared between callers.
        return new DefaultFixedPointStepCustomizer();
    }

    @Override
    @NotNull
    public FunctionFactory getFunctionFactory() {
        // Hands out a shared static factory from Function rather than creating one per customizer.
        return Function.DEFAULT_FUNCTION_FACTORY;
    }

    @Override
    @Nullable
    public File customFileFromIdentifier(final String canonicalIdentifier,
                                         final String identifier) {
        // No custom file resolution by default.
        return null;
    }

    @Override
    @NotNull
    public String getBuildFunction() {
        // Only the function name is returned; getBuildFunctionOutputCount describes the same call,
        // so change the two together.
        return "fpBuildFloatingPointCode";
    }

    @Override
    @Nullable
    public Object[] overrideBuildArguments() {
        // Use the default build arguments.
        return null;
    }

    @Override
    public int getBuildFunctionOutputCount() {
        // A constant output count tied to the build function named by getBuildFunction;
        // overrideBuildArguments returns null, so no custom arguments change this call.
        return 6;
    }

    @Override
    @NotNull
    public String getConvertFunction() {
        return "fpGenerateFixedPointCode";
    }

    @Override
    @NotNull
    public String getProposeTypesFunction() {
        return "fpProposeTypes";
    }

    @Override
    @NotNull
    public UnifiedSerializationStrategy.XmlSourcePolicy createXmlSourcePolicy(final FixedPointDataAdapter adapter) {
        return new FixedPointXmlSourcePolicy(adapter);
    }

    @Override
    public boolean isBuildIfNecessary() {
        // The fixed-point conversion process requires an existing MEX build.
        return true;
    }

    @Override
    public boolean isForceInitialBuild() {
        // The fixed-point conversion process requires an existing MEX build.
        return isBuildIfNecessary();
    }

    @Override
    public boolean isMexBound() {
        // The fixed-point conversion process requires an existing MEX build.
        return true;
    }

    @Override
    public boolean isSupportsStateRestoration() {
        return true;
    }

    @Override
    public boolean isRequiresInputTypes() {
        return true;
    }

    @Override
    public boolean isSupportsStaticAnalysis() {
        return true;
    }

    @Override
    public boolean isSupportsInputOutputLogging() {
        // Unlike the constant flags around it, this is read from ConversionModel on every call, so
        // two calls may give different answers.
        return ConversionModel.isSubFunctionLoggingEnabled();
    }

    @Override
    public boolean isSupportsTableContextMenus() {
        return true;
    }

    @Override
    @Nullable
    public Object[] preprocessFloatingPointBuildOutput(@NotNull final Object[] buildOutput) {
        // The input array is returned as it is, the same reference and unchanged, so callers see
        // the raw build output.
        return buildOutput;
    }

    @Override
    public void postFloatingPointBuild(@NotNull final List<BuildError> buildErrors) {}

    @Override
    public boolean isUseLoggingCallbackProxy() {
        return false;
    }

    @Override
    public boolean isSupportsCoverage() {
        return true;
    }

    @Override
    public boolean isSupportsLocalFimath() {
        return true;
    }

    @Override
    public boolean isShowBuildLog() {
        return true;
    }

    @Override
    public boolean isAutoShowBuildErrors() {
        return true;
    }

    @Override
    public boolean isShowOutputFileView() {
        return true;
    }

    @Override
    @Nullable
    public Function getDefaultSelectionFunction() {
        // Use default dropdown behavior.
        return null;
    }

    @Override
    @Nullable
    public File getFallbackSelectFile() {
        // Use default dropdown behavior.
        return null;
    }

    @Override
    public boolean isAutoSelect() {
        return true;
    }

    @Override
    @Nullable
    public Predicate<Param> getSettingsFilter() {
        // No predicate is supplied, so callers receive null instead of a filter for Param values.
        return null;
    }

    @Override
    public boolean isAutoProposeTypes() {
        return true;
    }

    @Override
    public boolean isUseScreenerForInputFiles() {
        return true;
    }

    @Override
    public boolean isManageOutputFiles() {
        return true;
    }

    @Override
    public boolean isClearConversionModelOnEmpty() {
        // Returns false, so the conversion model is not cleared when it is empty.
        return false;
    }

    @Override
    public boolean isTreatOutputAsSource() {
        return false;
    }

    @Override
    public boolean isShowWholeNumberField() {
        return true;
    }

    @Override
    public boolean isSupportsSpecializedTypeProposals() {
        // Use the default (simple) type-proposal model.
        return false;
    }

    @Override
    public boolean isAllowAnnotationsWithoutProposals() {
        return true;
    }

    /**
     * A very basic implementation of {@link ViewCustomizer}.
     */
    private static class ViewCustomizerImpl implements ViewCustomizer {

        @Override
        @NotNull
        public String keyConvertProgress(final boolean buildMex) {
            // A true buildMex selects the fixed-point build task key; false selects the
            // type-validation task key.
            return buildMex ? "f2f.task.buildFixedPoint" : "f2f.task.validateTypes";
        }

        @Override
        @NotNull
        public String keyConvertButton() {
            return "wfa.convert";
        }

        @Override
        @NotNull
        public String keyConvertButtonTooltip() {
            return "wfa.convert.tooltip";
        }

        @Override
        @NotNull
        public String keyMexBuildProgress() {
            return "f2f.status.building";
        }

        @Override
        @NotNull
        public String keyMexUpdateProgress() {
            return "f2f.status.buildingUpdate";
        }

        @Override
        @NotNull
        public String keyFunctionReplacementTab() {
            return "f2f.tab.functionReplacements";
        }

        @Override
        @NotNull
        public String keyPostBuildDisclaimer(final boolean hasWarnings) {
            // A true hasWarnings selects the warnings disclaimer key; false selects the
            // failed-validation key.
            return hasWarnings ? "f2f.validation.warnings" : "f2f.validation.failed";
        }

        @Override
        @Nullable
        public FileSetViewCustomizer getFileSetViewCustomizer() {
            // No file-set view customizer is supplied here.
            return null;
        }

        @Override
        @Nullable
        public Component getCustomFileLoadFailureView(final File missingFile) {
            // No custom failure view is built for a missing file; callers receive null.
            return null;
        }
    }
}
