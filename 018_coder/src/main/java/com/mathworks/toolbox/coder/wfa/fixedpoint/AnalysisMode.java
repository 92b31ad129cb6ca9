package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Analysis mode constants.
 */
public enum AnalysisMode {

    /** Simulation-only mode. */
    SIMULATE("option.FixedPointAnalysisMode.Sim", "wfa.fixedpoint.analyze.shortCollect.sim", "wfa" +
        ".fixedpoint.analyze.shortPropose.sim", "sim", true, false),

    /** Derivation-only mode. */
    DERIVE("option.FixedPointAnalysisMode.Derive", "wfa.fixedpoint.analyze.shortCollect.derive",
        "wfa.fixedpoint.analyze.shortPropose.derive", "derive", false, true),

    /** Simulation and derivation mode. */
    SIMULATE_AND_DERIVE("option.FixedPointAnalysisMode.SimAndDerive", "wfa.fixedpoint" +
        ".analyze.shortCollect.both", "wfa.fixedpoint.analyze.shortPropose.both", "both", true, true),
    /**
     * Ends the constant list. Each constant passes its option key, collect and propose label keys,
     * testing token, and simulate and derive flags.
     */
    ;

    /** Parameter key for fixed point analysis mode. */
    static final String PARAM_KEY = "var.FixedPointAnalysisMode";

    /**
     * Value stored in the configuration under PARAM_KEY. It is also the key into that parameter's
     * options map.
     */
    private final String fOptionKey;
    private final String fShortCollectLabelKey;
    private final String fShortProposeLabelKey;
    private final String fTestingToken;

    /**
     * SIMULATE_AND_DERIVE is the only mode with both flags set.
     */
    private final boolean fSimulate;
    private final boolean fDerive;

    AnalysisMode(@NotNull String optionKey,
                 @NotNull String shortCollectLabelKey,
                 @NotNull String shortProposeLabelKey,
                 @NotNull String testingToken,
                 final boolean simulate,
                 final boolean derive) {
        fOptionKey = optionKey;
        fShortCollectLabelKey = shortCollectLabelKey;
        fShortProposeLabelKey = shortProposeLabelKey;
        fTestingToken = testingToken;
        fSimulate = simulate;
        fDerive = derive;
    }

    @NotNull
    private String getOptionKey() {
        return fOptionKey;
    }

    /**
     * Returns the full token to be used by the testing infrastructure to recognize this mode.
     *
     * @return Name token to be used for selecting this mode in tests.
     */
    @NotNull
    public String getTestingNameToken() {
        return fTestingToken;
    }

    /**
     * Returns short label describing what action is taken by selecting this mode in a 'Collect
     * ranges' context.
     *
     * @return Short description of what clicking the analyze button will do in this mode.
     */
    @NotNull
    public String getShortCollectLabel() {
        return CoderResources.getString(fShortCollectLabelKey);
    }

    /**
     * Returns short label describing what action is taken by selecting this mode in a 'Propose data
     * types' context.
     *
     * @return Short description of what clicking the analyze button will do in this mode.
     */
    @NotNull
    public String getShortProposeLabel() {
        return CoderResources.getString(fShortProposeLabelKey);
    }

    /**
     * Returns localized label for current analysis mode.
     *
     * @param configuration Configuration object containing the stored analysis mode option setting.
     * @return Label describing the specified mode.
     */
    @NotNull
    public String getLabel(@NotNull Configuration configuration) {
        // The label comes from the target parameter's options map, keyed by this mode's option
        // key, not from CoderResources.
        return configuration.getTarget().getParam(PARAM_KEY).getOptions().get(getOptionKey());
    }

    /**
     * Returns {@code true} if this mode allows simulation.
     */
    public boolean isSimulate() {
        return fSimulate;
    }

    /**
     * Returns {@code true} if this mode allows derivation.
     */
    public boolean isDerive() {
        return fDerive;
    }

    /**
     * Returns the analysis mode for the specified configuration.
     *
     * @param config Configuration for which to retrieve the mode.
     * @return Analysis mode for the specified configuration.
     */
    @NotNull
    public static AnalysisMode get(@NotNull Configuration config) {
        // A null or unknown stored value matches no mode and ends in IllegalStateException.
        String modeOption = config.getParamAsString(PARAM_KEY);
        for (final AnalysisMode mode : values()) {
            if (mode.getOptionKey().equals(modeOption)) {
                return mode;
            }
        }
        throw new IllegalStateException(String.format("Unrecognized analysis mode option '%s'", modeOption));
    }

    /**
     * Sets the analysis mode for the specified configuration.
     *
     * @param config Configuration for which to set the mode.
     * @param mode   Analysis mode for the specified configuration, or null for simulation.
     */
    public static void set(@NotNull Configuration config, @Nullable final AnalysisMode mode) {
        // A null mode is stored as SIMULATE.
        config.setParamAsString(PARAM_KEY, (mode != null ? mode : SIMULATE).getOptionKey());
    }
}
