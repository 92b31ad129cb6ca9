package com.mathworks.toolbox.coder.fixedpoint.config;

import java.beans.PropertyChangeListener;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface FixPtConfig
{
    boolean isPropertyMutable(@NotNull String propertyId);

    void addPropertyChangeListener(@NotNull PropertyChangeListener listener);

    void removePropertyChangeListener(@NotNull PropertyChangeListener listener);

    /**
     * ConfigDialog closes its window when a registered listener receives boundObjectDisposed.
     */
    void addBoundLifecycleEventListener(@NotNull BoundLifecycleEventListener listener);

    void removeBoundLifecycleEventListener(@NotNull BoundLifecycleEventListener listener);

    void markCurrentStateAsDefault();

    Object getDefaultValue(@NotNull String propertyName);
    
    void show();

    /**
     * ConfigDialog calls this when its window closes, after removing its own listeners.
     */
    void dispose();

    int getDefaultFractionLength();

    void setDefaultFractionLength(int length);

    @NotNull String getDefaultSignedness();

    void setDefaultSignedness(@NotNull String signedness);

    int getDefaultWordLength();

    void setDefaultWordLength(int length);

    boolean isDetectFixptOverflows();

    void setDetectFixptOverflows(boolean detectOverflows);

    @NotNull String getFixPtFileNameSuffix();

    void setFixPtFileNameSuffix(@NotNull String suffix);

    boolean isHighlightPotentialDataTypeIssues();

    void setHighlightPotentialDataTypeIssues(boolean flag);

    /**
     * ConfigDialog refreshes its extra-settings rows on change events named
     * "LaunchNumericTypesReport", so events must use exactly that name.
     */
    boolean isLaunchNumericTypesReport();

    void setLaunchNumericTypesReport(boolean flag);

    boolean isLogIOForComparisonPlotting();

    void setLogIOForComparisonPlotting(boolean flag);

    boolean isOptimizeWholeNumber();

    void setOptimizeWholeNumber(boolean optimizeFlag);

    String getPlotFunction();

    void setPlotFunction(@NotNull String fcn);

    boolean isPlotWithSimulationDataInspector();

    void setPlotWithSimulationDataInspector(boolean flag);

    boolean isProposeFractionLengthsForDefaultWordLength();

    void setProposeFractionLengthsForDefaultWordLength(boolean flag);

    boolean isProposeTargetContainerTypes();

    void setProposeTargetContainerTypes(boolean flag);

    boolean isProposeWordLengthsForDefaultFractionLength();

    void setProposeWordLengthsForDefaultFractionLength(boolean flag);

    int getSafetyMargin();

    void setSafetyMargin(int safetyMargin);

    boolean isStaticAnalysisQuickMode();

    void setStaticAnalysisQuickMode(boolean flag);

    int getStaticAnalysisTimeoutMinutes();

    void setStaticAnalysisTimeoutMinutes(int minutes);

    @NotNull String getTestBenchName();

    void setTestBenchName(@NotNull String name);

    /**
     * Change events for this property must be named "TestNumerics" for ConfigDialog to refresh its
     * extra-settings rows.
     */
    boolean isTestNumerics();

    void setTestNumerics(boolean testNumerics);

    /**
     * <code>getTypesTable</code> returns a {@link java.util.Map Map} describing the
     * data type replacements currently in effect.
     */
    @NotNull Map<String, String> getTypesTable();

    /**
     * <code>setTypesTable</code> replaces the data type replacements with those
     * defined by the specified {@link java.util.Map Map}.
     *
     * @param types The {@link String} encoded type replacements to use
     * @see #getTypesTable()
     */
    void setTypesTable(@NotNull Map<String, String> types);

    /**
     * Specifies the type proposed when type proposal is performed.
     */
    void setProposeTypesUsing(@NotNull String proposalString);

    /**
     * Specifies the type proposed when type proposal is performed.
     */
    @NotNull String getProposeTypesUsing();

    /**
     * fimath used by the fixed point config
     */
    @NotNull String getfimath();

    /**
     * fimath used by the fixed point config
     */
    void setfimath(@NotNull String fimathString);

    /**
     * Compute simulation range options
     */
    void setComputeSimulationRanges(boolean option);

    boolean isComputeSimulationRanges();

    void setComputeDerivedRanges(boolean option);

    boolean isComputeDerivedRanges();

    void setComputeCodeCoverage(boolean option);

    boolean isComputeCodeCoverage();
}
