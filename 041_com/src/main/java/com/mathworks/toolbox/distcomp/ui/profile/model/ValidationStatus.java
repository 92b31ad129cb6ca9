package com.mathworks.toolbox.distcomp.ui.profile.model;

import java.util.ResourceBundle;

/**
 * Holds the status of a validation stage.
 */
public enum ValidationStatus {

    /**
     * Validation not run yet.
     */
    NOT_RUN {
        // Same pattern as ValidationStage: each constant reads its own key from the shared bundle.
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStatus.NotRun");
        }
    },
    
    /**
     * Validation stage is currently running.
     */
    RUNNING {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStatus.Running");
        }
    },
    
    /**
     * Validation stage ran successfully.
     */
    PASSED {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStatus.Passed");
        }
    },
    
    /**
     * The validation stage produced warnings.
     */
    WARNING {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStatus.Warning");
        }
    },
    
    /**
     * The validation stage failed.
     */
    FAILED {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStatus.Failed");
        }
    },
    
    /**
     * The validation stage was not attempted due to failure in previous steps.
     */
    SKIPPED {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStatus.Skipped");
        }
    },

    /**
     * The validation stage was not attempted due to user interrupt in previous steps.
     */
    STOPPED {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStatus.Stopped");
        }
    };
    
    /**
     * Initialized after the constants, but only used from getDisplayString, so it is set by any
     * call.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    
    public abstract String getDisplayString();
}
