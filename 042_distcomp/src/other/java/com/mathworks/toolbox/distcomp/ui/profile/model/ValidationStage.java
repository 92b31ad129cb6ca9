/*
 * Lists the stages of profile validation in a fixed order, and each constant supplies its own
 * label from the RES_profile resource bundle.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import java.util.ResourceBundle;

public enum ValidationStage {
    PARCLUSTER {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.ParCluster");
        }
    },

    INDEPENDENT_JOB {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.IndependentJob");
        }
    },

    COMMUNICATING_SPMD_JOB {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.CommunicatingSpmdJob");
        }
    },

    COMMUNICATING_POOL_JOB {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.CommunicatingPoolJob");
        }
    },

    MATLABPOOL {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.MatlabPool");
        }
    };

    /**
     * Declared after the constants, yet the labels work because sRes is read only when
     * getDisplayString runs, after class setup; a missing key makes getString throw
     * MissingResourceException.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    public abstract String getDisplayString();

}
