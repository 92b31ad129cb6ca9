package com.mathworks.toolbox.distcomp.ui.profile.model;

import java.util.EnumSet;
import java.util.ResourceBundle;

/**
 * Holds the stages of the validation (from scheduler object to job running
 * including pools setup).
 */
public enum ValidationStage {
    
    /**
     * Validation stage to create a parallel cluster.
     */
    PARCLUSTER {
        // Declaration order matters: EnumSets iterate in this order, so suites list and return
        // stages in it.
        @Override
        public String getDisplayString() {
            // Each constant overrides its display text. A key missing from the bundle throws
            // MissingResourceException.
            return sRes.getString("ValidationPanel.ValidationStage.ParCluster");
        }
    },
    
    /**
     * Validation stage to run a standard job.
     */
    INDEPENDENT_JOB {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.IndependentJob");
        }
    },
    
    /**
     * Validation stage to run an SPMD job.
     */
    COMMUNICATING_SPMD_JOB {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.CommunicatingSpmdJob");
        }
    },
    
    /**
     * Validation stage to run a pool job.
     */
    COMMUNICATING_POOL_JOB {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.CommunicatingPoolJob");
        }
    },
    
    /**
     * Validation stage to run matlabpool.
     */
    MATLABPOOL {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.ParallelPool");
        }
    },
    
    /**
     * Validation stage to run independent jobs using Spark.
     */
    SPARK_JOB {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.SparkJob");
        }
    },
    
    /**
     * Validation stage to test Tall Arrays.
     */
    TALL {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.Tall");
        }
    };
    
    /**
     * Initialized after the constants, but only used from getDisplayString, so it is set by any
     * call.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    
    public abstract String getDisplayString();
    
    /**
     * "Spark" is compared ignoring case. Any other type, including null, gets the five general
     * stages. TALL appears only for Spark.
     */
    public static EnumSet<ValidationStage> getValidationStagesForSchedulerType(String type) {
        if ("Spark".equalsIgnoreCase(type)) {
            // A new mutable set is returned on each call, so callers may change it.
            return EnumSet.of(PARCLUSTER, SPARK_JOB, TALL);
        }
        
        return EnumSet.of(PARCLUSTER, INDEPENDENT_JOB, COMMUNICATING_SPMD_JOB,
                          COMMUNICATING_POOL_JOB, MATLABPOOL);
    }
}
