/*
 * Builds immutable DependencyAnalysisOption values. Every flag starts false and the setup function
 * starts null; each setter changes one field and returns the builder so that calls chain. create
 * copies the current settings into a new private option object, and can be called again for
 * further snapshots. A static switch shared by all options this class creates can force them to
 * report themselves visible.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.analysis;

import java.util.Locale;

public class OptionBuilder {
    
    /**
     * Volatile so that a change on one thread is seen by isVisible on others; it is read on every
     * call, so it also affects options created earlier.
     */
    private static volatile boolean sAllVisible = false;
    
    private final String fID;
    
    private boolean fDefaultValue = false;
    private boolean fVisible = false;
    private boolean fSerialize = false;
    private boolean fReanalyze = false;
    
    private String fFunction = null;
    
    public OptionBuilder(String ID) {
        fID = ID;
    }
    
    public OptionBuilder setEnabledByDefault() {
        fDefaultValue = true;
        return this;
    }
    
    public OptionBuilder setVisible() {
        fVisible = true;
        return this;
    }
    
    public OptionBuilder setSerialized() {
        fSerialize = true;
        return this;
    }
    
    public OptionBuilder setImpactsResults() {
        fReanalyze = true;
        return this;
    }
    
    public OptionBuilder setSetupFunction(String function) {
        fFunction = function;
        return this;
    }
    
    public DependencyAnalysisOption create() {
        return new ImmutableDependencyAnalysisOption(this);
    }
    
    public static void setAllVisible(boolean visible) {
        sAllVisible = visible;
    }
    
    private static class ImmutableDependencyAnalysisOption implements DependencyAnalysisOption {
        
        private final String fID;
        
        private final boolean fDefaultValue;
        private final boolean fVisible;
        private final boolean fSerialize;
        private final boolean fReanalyze;
        
        private final String fFunction;
        
        private ImmutableDependencyAnalysisOption(OptionBuilder builder) {
            // Example: "ANALYZE_CCODE" becomes "analysis.analyze_ccode"; Locale.US keeps the
            // lowercasing from depending on the default locale.
            fID = String.format("%s.%s", "analysis", builder.fID.toLowerCase(Locale.US));
            fDefaultValue = builder.fDefaultValue;
            fVisible = builder.fVisible;
            fSerialize = builder.fSerialize;
            fReanalyze = builder.fReanalyze;
            fFunction = builder.fFunction;
        }
        
        public String getID() {
            return fID;
        }
        
        public boolean getDefault() {
            return fDefaultValue;
        }
        
        public boolean isVisible() {
            // Because of the OR, setAllVisible(false) cannot hide an option built with setVisible.
            return fVisible || sAllVisible;
        }
        
        public boolean isSerialized() {
            return fSerialize;
        }
        
        public boolean requiresReanalysis() {
            return fReanalyze;
        }
        
        public String getSetupFunction() {
            return fFunction;
        }
    }
}
