/*
 * Maps the fixed-point conversion settings of an HDL project configuration onto the key names that
 * the base adapter reads, and turns a few mode and range settings into booleans and back. The
 * constructor overwrites the inherited key fields, so base-class lookups resolve to these
 * parameter names. The methods below read or write fConfiguration directly. Numeric conversion is
 * a two-state yes/no option here: single precision is rejected and manual mode always reports
 * false.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.project.impl.model.Configuration;

import java.beans.PropertyChangeEvent;

public class HDLCoderDataAdapter extends AbstractProjectDataAdapter {
    /**
     * Parameter whose string value records which range sources drive type proposals; the range
     * getters below read the same literal directly.
     */
    private static final String PARAM_TYPE_SOURCE = "param.fixptconv.ProposeUsingDesignMinMaxAnd";

    /**
     * Each assignment replaces an inherited key field, so the base class's getters and setters
     * look up HDL-specific parameter and file-set names.
     */
    public HDLCoderDataAdapter(Configuration configuration) {
        super(configuration);
        fInstrumentedBuildChecksumKey = "param.fixptconv.InstrumentedBuildChecksum";
        fInstrumentedMexFileKey = "param.fixptconv.InstrumentedMexFile";
        fValidationChecksumKey = "param.fixptconv.FixedPointValidationChecksum";
        fSourceCodeChecksumKey = "param.fixptconv.FixedPointSourceCodeChecksum";
        fStaticAnalysisChecksumKey = "param.fixptconv.FixedPointStaticAnalysisChecksum";
        fStaticAnalysisTimeoutKey = "param.fixptconv.StaticAnalysisTimeout";
        fStaticAnalysisGlobalRangesOnlyKey = "param.fixptconv.StaticAnalysisGlobalRangesOnly";
        fVerificationLoggingKey = "param.fixptconv.LogAllIOValues";
        fOverflowDetectionKey = "param.fixptconv.DetectOverflows";
        fHistogramLoggingKey = "param.fixptconv.LogHistogram";
        fCoverageKey = "param.fixptconv.ShowCoverage";
        fEntryPointFileSetKey = "fileset.entrypoints";
        fDefaultTestFileKey = "param.fixptconv.DefaultTestFile";
        fDefaultFractionLengthKey = "param.fixptconv.DefaultFixptFractionLength";
        fDefaultWordLengthKey = "param.fixptconv.DefaultFixptWordLength";
        fUserFixedPointDataKey = "param.transformedVariables";
        fComputedFixedPointDataKey = "param.computedVariables";
        fFunctionReplacementsKey = "param.fixptconv.generatefixptcode.function_replacements";
        fExcludedVerificationFilesKey = "param.fixptconv.ExcludedFixedPointVerificationFiles";
        fExcludedSimulationFilesKey = "param.fixptconv.ExcludedFixedPointSimulationFiles";
        fGeneratedFileSuffixKey = "param.fixptconv.FixPtFileNameSuffix";
        fSafetyMarginKey = "param.fixptconv.SafetyMargin";
        fFimathKey = "param.fixptconv.FiMathString";
        fTransformLoopIndexVariablesKey = "param.fixptconv.AutoScaleLoopIndexVariables";
        fProposeContainerTypes = "param.fixptconv.ContainerTypes";
        fOptimizeWholeNumbersKey = "param.fixptconv.OptimizeWholeNumbers";
        fDefaultSignednessKey = "param.fixptconv.DefaultFixedPointSignedness";
        fSpecifiedBuildFolderKey = "param.hdl.BuildSpecifiedDirectory";
        fSpecifiedWorkingFolderKey = "param.hdl.WorkingSpecifiedDirectory";
        fSearchPathsKey = "param.hdl.SearchPath";
        fPlotFunction = "param.fixptconv.PlotFunction";
        fSDIPlot = "param.SDIPlot";
        fEnableEfficiencyChecks = "param.EnableCodeEfficiencyChecks";
        // The proposal source shares its parameter with isUsingSimulationRanges and
        // isUsingDerivedRanges.
        fProposalSourceKey = PARAM_TYPE_SOURCE;
    }

    /**
     * Automatic means fixed-point conversion is switched on; a null (unset) parameter counts as
     * off rather than throwing.
     */
    public boolean isModeAutomatic() {
        String value = fConfiguration.getParamAsString("param.fixptconv.enum.needfixedpoint");
        return (value != null) && (value.equals("option.fixptconv.enum.needfixedpoint.yes"));
    }

    public boolean isModeManual() {
        // Fixed answer; the configuration is never consulted.
        return false;
    }

    /**
     * Maps the enum onto the yes/no option. SINGLE throws IllegalStateException and leaves the
     * configuration untouched, and a null mode throws NullPointerException from the switch.
     */
    public void setNumericConversionMode(NumericConversionMode mode) {
        switch (mode) {
            case NONE:
                fConfiguration.setParamAsString("param.fixptconv.enum.needfixedpoint",
                    "option.fixptconv.enum.needfixedpoint.no");
                break;
            case FIXED_POINT:
                fConfiguration.setParamAsString("param.fixptconv.enum.needfixedpoint",
                    "option.fixptconv.enum.needfixedpoint.yes");
                break;
            case SINGLE:
                throw new IllegalStateException("Unsupported numeric conversion mode.");
        }
    }

    /**
     * Inverse of setNumericConversionMode: anything but the yes option, including an unset value,
     * reads back as NONE, so SINGLE is never returned.
     */
    public NumericConversionMode getNumericConversionMode() {
        return isModeAutomatic() ? NumericConversionMode.FIXED_POINT : NumericConversionMode.NONE;
    }

    /**
     * Lets listeners tell conversion-mode toggles apart from other configuration changes by
     * comparing the property name with the mode parameter.
     */
    public boolean isConversionModeChange(PropertyChangeEvent event) {
        return event.getPropertyName().equals("param.fixptconv.enum.needfixedpoint");
    }

    /**
     * true stores the option that proposes fraction lengths from word lengths; false stores the
     * option that proposes word lengths from fraction lengths.
     */
    public void setProposeFractionLengths(boolean proposeFractionLengths) {
        fConfiguration.setParamAsString("param.fixptconv.FixptProposalKind",
            proposeFractionLengths ? "option.fixptconv.ProposeFracLenBasedOnWordLen"
                : "option.fixptconv.ProposeWordLenBasedOnFracLen");
    }

    /**
     * Requires the proposal-kind parameter to hold a value, because the returned string is
     * dereferenced without a null check.
     */
    public boolean isProposingFractionLengths() {
        return fConfiguration.getParamAsString("param.fixptconv.FixptProposalKind")
            .equals("option.fixptconv.ProposeFracLenBasedOnWordLen");
    }

    public boolean isUsingSimulationRanges() {
        // A substring test: any option value containing ".Sim" counts, so a single value can
        // satisfy both this check and the "Derived" check in isUsingDerivedRanges.
        return fConfiguration.getParamAsString("param.fixptconv.ProposeUsingDesignMinMaxAnd").contains(".Sim");
    }

    public void setUsingSimulationRanges(boolean flag) {
        // Only the simulation slot is supplied and the derived slot is passed as null;
        // setUsingDerivedRanges mirrors this with the slots swapped.
        setFixedPointTypeSource("param.fixptconv.ProposeUsingDesignMinMaxAnd", Boolean.valueOf(flag), null);
    }

    public boolean isUsingDerivedRanges() {
        return fConfiguration.getParamAsString("param.fixptconv.ProposeUsingDesignMinMaxAnd").contains("Derived");
    }

    public void setUsingDerivedRanges(boolean flag) {
        setFixedPointTypeSource("param.fixptconv.ProposeUsingDesignMinMaxAnd", null, Boolean.valueOf(flag));
    }

    @Override
    public boolean isBuildFolderSpecified() {
        // One parameter holds the build-folder choice; this check and isBuildFolderProject each
        // match one exact option, and a null value makes both false.
        String value = fConfiguration.getParamAsString("param.hdl.BuildDirectory");
        return (value != null) && (value.equals("option.hdl.BuildSpecifiedDirectory"));
    }

    @Override
    public boolean isBuildFolderProject() {
        String value = fConfiguration.getParamAsString("param.hdl.BuildDirectory");
        return (value != null) && (value.equals("option.hdl.ProjectDirectory"));
    }

    @Override
    public boolean isWorkingFolderSpecified() {
        // Same pattern as the build-folder checks, applied to the working-directory parameter.
        String value = fConfiguration.getParamAsString("param.hdl.WorkingDirectory");
        return (value != null) && (value.equals("option.hdl.WorkingSpecifiedDirectory"));
    }

    @Override
    public boolean isWorkingFolderProject() {
        String value = fConfiguration.getParamAsString("param.hdl.WorkingDirectory");
        return (value != null) && (value.equals("option.hdl.ProjectDirectory"));
    }

    @Override
    public void setDefaultSignedness(boolean defaultSign, boolean setBothSigns) {
        // Delegates to the inherited setSignedness using this adapter's signedness option name.
        setSignedness("option.fixptconv.DefaultFixedPointSignedness", defaultSign, setBothSigns);
    }

    @Override
    public void setUserSourceChecksumXml(String xml) {
        // This adapter stores no user source checksum XML; both the setter and the getter throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getUserSourceChecksumXml() {
        throw new UnsupportedOperationException();
    }
}
