/*
 * Declares the built-in analysis options as constants made through OptionBuilder. Each option
 * carries an ID, a default value, flags for visibility, serialization and whether it changes
 * results, and an optional setup function name. values() lists the constants as an enum would.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.analysis;

public interface DependencyAnalysisOption {
    /**
     * The builder turns this ID into "analysis.analyze_ccode"; this is the only constant given a
     * setup function, and it is the only one marked visible.
     */
    public static final DependencyAnalysisOption ANALYZE_CCODE = new OptionBuilder("ANALYZE_CCODE").setSetupFunction("dependencies.internal.analysis.ccode.setupCCodeAnalysis")
        .setEnabledByDefault().setVisible().setSerialized().setImpactsResults().create();
    public static final DependencyAnalysisOption ANALYZE_EXTERNAL_TOOLBOXES = new OptionBuilder("ANALYZE_EXTERNAL_TOOLBOXES").setVisible().setSerialized().setImpactsResults().create();
    public static final DependencyAnalysisOption ANALYZE_UNDEFINED = new OptionBuilder("ANALYZE_UNDEFINED").setEnabledByDefault().create();
    public static final DependencyAnalysisOption INCREMENTAL_ANALYSIS = new OptionBuilder("PARTIAL_ANALYSIS").setEnabledByDefault().setSerialized().create();
    public static final DependencyAnalysisOption PARTIAL_ANALYSIS = new OptionBuilder("PARTIAL_ANALYSIS").create();
    public static final DependencyAnalysisOption BACKGROUND_ANALYSIS = new OptionBuilder("BACKGROUND_ANALYSIS").setSerialized().create();
    public static final DependencyAnalysisOption SUPPRESS_OUTPUT = new OptionBuilder("SUPPRESS_OUTPUT").setEnabledByDefault().create();
    public static final DependencyAnalysisOption USER_REQUESTED = new OptionBuilder("USER_REQUESTED").setSerialized().create();
    
    /**
     * The built-in options declared above, in declaration order.
     */
    public static DependencyAnalysisOption[] values() {
        // A new array is built on each call, so callers may modify it without affecting others.
        return new DependencyAnalysisOption[]{ANALYZE_CCODE, ANALYZE_EXTERNAL_TOOLBOXES, ANALYZE_UNDEFINED,
            INCREMENTAL_ANALYSIS, PARTIAL_ANALYSIS, BACKGROUND_ANALYSIS, SUPPRESS_OUTPUT, USER_REQUESTED};
    }

    /**
     * For options from OptionBuilder this is the lowercased ID prefixed with "analysis.".
     */
    public String getID();
    
    /**
     * The value a request reports for this option when the option was never set on it.
     */
    public boolean getDefault();
    
    public boolean isSerialized();
    
    /**
     * For options from OptionBuilder this is also true whenever OptionBuilder.setAllVisible(true)
     * is in effect.
     */
    public boolean isVisible();
    
    /**
     * Set for built-in options by OptionBuilder.setImpactsResults.
     */
    public boolean requiresReanalysis();
    
    /**
     * Null when no setup function was given to the builder.
     */
    public String getSetupFunction();
}
