/*
 * Binds the generic fixed-point settings of AbstractProjectDataAdapter to this configuration's
 * parameter names, then reads and writes several option strings. The constructor fills every
 * inherited key field with a parameter name. The other methods compare or build option values for
 * the conversion mode, the type-proposal mode, the range source, and the build and working
 * folders. They also store the user source checksum XML as a plain string parameter.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.plugin.InstrumentationUtils;

import java.beans.PropertyChangeEvent;

public class CCoderDataAdapter extends AbstractProjectDataAdapter {
    /**
     * Public key constants that other code can refer to; the constructor assigns the same strings
     * to the matching inherited key fields, so both routes name one parameter.
     */
    public static final String PARAM_FUNCTION_REPLACEMENTS = "param.FixedPointFunctionReplacements";
    public static final String PARAM_FIMATH = "param.FixedPointFimath";
    public static final String PARAM_FRACTION_LENGTH = "param.DefaultFractionLength";
    public static final String PARAM_WORD_LENGTH = "param.DefaultWordLength";
    public static final String PARAM_SAFETY_MARGIN = "param.FixedPointSafetyMargin";
    /**
     * Kept private; it is read only by the simulation and derived range getters and setters below.
     */
    private static final String PARAM_FIXED_POINT_TYPE_SOURCE = "param.FixedPointTypeSource";
   
    public CCoderDataAdapter(Configuration configuration) {
        super(configuration);
        
        // Each assignment points an inherited key field at the parameter name this configuration
        // uses for that setting.
        this.fInstrumentedBuildChecksumKey = "param.InstrumentedBuildChecksum";
        this.fInstrumentedMexFileKey = "param.InstrumentedMexFile";
        this.fValidationChecksumKey = "param.FixedPointValidationChecksum";
        this.fSourceCodeChecksumKey = "param.FixedPointSourceCodeChecksum";
        this.fStaticAnalysisChecksumKey = "param.FixedPointStaticAnalysisChecksum";
        this.fStaticAnalysisTimeoutKey = "param.StaticAnalysisTimeout";
        this.fStaticAnalysisGlobalRangesOnlyKey = "param.StaticAnalysisGlobalRangesOnly";
        this.fVerificationLoggingKey = "param.LogAllIOValues";
        this.fOverflowDetectionKey = "param.DetectOverflows";
        this.fHistogramLoggingKey = "param.LogHistogram";
        this.fCoverageKey = "param.ShowCoverage";
        this.fEntryPointFileSetKey = "fileset.entrypoints";
        this.fDefaultTestFileKey = "param.DefaultTestFile";
        this.fDefaultFractionLengthKey = PARAM_FRACTION_LENGTH;
        this.fDefaultWordLengthKey = PARAM_WORD_LENGTH;
        this.fUserFixedPointDataKey = "param.UserFixedPointData";
        this.fComputedFixedPointDataKey = "param.ComputedFixedPointData";
        this.fFunctionReplacementsKey = PARAM_FUNCTION_REPLACEMENTS;
        this.fExcludedVerificationFilesKey = "param.ExcludedFixedPointVerificationFiles";
        this.fExcludedSimulationFilesKey = "param.ExcludedFixedPointSimulationFiles";
        this.fSafetyMarginKey = PARAM_SAFETY_MARGIN;
        this.fGeneratedFileSuffixKey = "param.GeneratedFixedPointFileSuffix";
        this.fTransformLoopIndexVariablesKey = "param.AutoScaleLoopIndexVariables";
        this.fProposeContainerTypes = "param.ContainerTypes";
        this.fOptimizeWholeNumbersKey = "param.OptimizeWholeNumbers";
        this.fDefaultSignednessKey = "param.DefaultFixedPointSignedness";
        this.fFimathKey = PARAM_FIMATH;
        this.fSpecifiedBuildFolderKey = "param.SpecifiedBuildFolder";
        this.fSpecifiedWorkingFolderKey = "param.SpecifiedWorkingFolder";
        this.fSearchPathsKey = "param.SearchPaths";
        this.fPlotFunction = "param.PlotFunction";
        this.fSDIPlot = "param.SDIPlot";
        this.fEnableEfficiencyChecks = "param.EnableCodeEfficiencyChecks";
        this.fProposalSourceKey = PARAM_FIXED_POINT_TYPE_SOURCE;
    }
    
    /**
     * The null check makes an unset mode read as not automatic instead of failing.
     */
    public boolean isModeAutomatic() {
        final String fixedPointMode = fConfiguration.getParamAsString("param.FixedPointMode");
        return fixedPointMode != null && fixedPointMode.equals("option.FixedPointMode.Automatic");
    }

    public boolean isModeManual() {
        final String fixedPointMode = fConfiguration.getParamAsString("param.FixedPointMode");
        return fixedPointMode != null && fixedPointMode.equals("option.FixedPointMode.Manual");
    }

    public void setNumericConversionMode(NumericConversionMode mode) {
        fConfiguration.setParamAsString("param.FixedPointMode", mode.getParamValue());
    }
    
    /**
     * Automatic maps to FIXED_POINT and Singles to SINGLE. Any other value, including Manual or an
     * unset parameter, maps to NONE.
     */
    public NumericConversionMode getNumericConversionMode() {
        final NumericConversionMode ncMode;
        if (isModeAutomatic()) {
            ncMode = NumericConversionMode.FIXED_POINT;
        }else if("option.FixedPointMode.Singles".equals(fConfiguration.getParamAsString("param.FixedPointMode"))){
            ncMode = NumericConversionMode.SINGLE;
        }else{
            ncMode = NumericConversionMode.NONE;
        }    
        return ncMode;
    }

    public void setProposeFractionLengths(boolean value) {
        // The parameter key comes from InstrumentationUtils for this configuration; true stores
        // ProposeFractionLengths and false stores ProposeWordLengths.
        fConfiguration.setParamAsString(InstrumentationUtils.getFixedPointTypeProposalModeParam(fConfiguration).getKey(),
                value ?
                "option.FixedPointTypeProposalMode.ProposeFractionLengths" :
                "option.FixedPointTypeProposalMode.ProposeWordLengths");
    }
    
    public boolean isProposingFractionLengths() {
        // True only for an exact ProposeFractionLengths value; ProposeWordLengths or any other
        // value gives false.
        return fConfiguration.getParamAsString(
                InstrumentationUtils.getFixedPointTypeProposalModeParam(fConfiguration).getKey()).equals(
                "option.FixedPointTypeProposalMode.ProposeFractionLengths");
    }

    /**
     * Lets listeners tell whether a property change was to the mode parameter, which
     * getNumericConversionMode depends on.
     */
    public boolean isConversionModeChange(PropertyChangeEvent e) {
        return e.getPropertyName().equals("param.FixedPointMode");
    }

    public boolean isUsingSimulationRanges() {
        final String proposalSourceEnum = fConfiguration.getParamAsString(PARAM_FIXED_POINT_TYPE_SOURCE);
        // A prefix test, so any value starting with "Sim" counts. For example,
        // "option.FixedPointTypeSource.SimAndDerived" makes both this method and
        // isUsingDerivedRanges return true.
        return proposalSourceEnum.startsWith("option.FixedPointTypeSource.Sim");
    }
    
    public void setUsingSimulationRanges(boolean value) {
        // Passes the flag in the simulation position and null in the derived position;
        // setUsingDerivedRanges mirrors this.
        setFixedPointTypeSource(PARAM_FIXED_POINT_TYPE_SOURCE, value, null);
    }

    public boolean isUsingDerivedRanges() {
        final String proposalSourceEnum = fConfiguration.getParamAsString(PARAM_FIXED_POINT_TYPE_SOURCE);
        // The ".Derived" suffix matches a derived-only source, and ".SimAndDerived" matches the
        // combined source.
        return proposalSourceEnum.endsWith(".Derived") || proposalSourceEnum.endsWith(".SimAndDerived");
    }
    
    public void setUsingDerivedRanges(boolean value) {
        setFixedPointTypeSource(PARAM_FIXED_POINT_TYPE_SOURCE, null, value);
    }
    
    /**
     * Each folder check is null-safe and true only for the exact Specified or Project option of
     * its parameter.
     */
    public boolean isBuildFolderSpecified() {
        String val = fConfiguration.getParamAsString("param.BuildFolder");
        return val != null && val.equals("option.BuildFolder.Specified");
    }

    protected boolean isBuildFolderProject() {
        String val = fConfiguration.getParamAsString("param.BuildFolder");
        return val != null && val.equals("option.BuildFolder.Project");
    }

    protected boolean isWorkingFolderSpecified() {
        String val = fConfiguration.getParamAsString("param.WorkingFolder");
        return val != null && val.equals("option.WorkingFolder.Specified");
    }

    protected boolean isWorkingFolderProject() {
        String val = fConfiguration.getParamAsString("param.WorkingFolder");
        return val != null && val.equals("option.WorkingFolder.Project");
    }

    /**
     * Passes the option prefix together with both flags to the inherited setSignedness.
     */
    public void setDefaultSignedness(boolean defaultSignedness, boolean overwrite) {
        setSignedness("option.DefaultFixedPointSignedness", defaultSignedness, overwrite);
    }

    public void setUserSourceChecksumXml(String userSourceChecksumXml) {
        getConfiguration().setParamAsString("param.fpUserFileChecksum", userSourceChecksumXml);
    }

    public String getUserSourceChecksumXml() {
        return getConfiguration().getParamAsString("param.fpUserFileChecksum");
    }

    /**
     * Always true for this adapter.
     */
    protected boolean isShowSearchPathSetting() {
        return true;
    }
}
