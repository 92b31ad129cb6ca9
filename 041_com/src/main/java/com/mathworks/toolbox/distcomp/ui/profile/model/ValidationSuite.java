/*
 * Describes which validation stages to run and how many workers to use, as a mutable set of
 * stages, a worker count and a flag for using the default count. ValidationManager passes it to
 * the MATLAB-side validateProfile call, and ValidationEventData carries it on requested and
 * started events.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import java.util.EnumSet;
import java.util.Set;

/**
 * Holds the details about a set of validation stages.
 */
public class ValidationSuite {

    private Set<ValidationStage> fStages;
    private int fNumWorkers;
    private boolean fUseDefaultNumWorkers;
    
    public ValidationSuite(Set<ValidationStage> stages) {
        // Defaults to one worker with the default-count flag set; the given set is stored by
        // reference, so later add or remove calls also change the caller's set.
        this(stages, 1, true);
    }
    
    public ValidationSuite(Set<ValidationStage> stages, int numWorkers, boolean useDefaultNumWorkers) {
        this.fStages = stages;
        this.fNumWorkers = numWorkers;
        this.fUseDefaultNumWorkers = useDefaultNumWorkers;
    }

    public ValidationSuite(ValidationSuite copyFrom) {
        // EnumSet.copyOf gives the copy its own stage set, so changing one suite's stages leaves
        // the other's alone.
        this(EnumSet.copyOf(copyFrom.fStages), copyFrom.fNumWorkers, copyFrom.fUseDefaultNumWorkers);
    }
    
    public boolean add(final ValidationStage stage) {
        return this.fStages.add(stage);
    }
    
    public boolean remove(final ValidationStage stage) {
        return this.fStages.remove(stage);
    }
    
    public boolean contains(final ValidationStage stage) {
        return this.fStages.contains(stage);
    }
    
    public ValidationStage[] getStages() {
        return this.fStages.toArray(new ValidationStage[0]);
    }
    
    /**
     * Clears and refills the existing set in place instead of replacing it, so a set shared
     * through the constructors sees the change.
     */
    public void setStages(final Set<ValidationStage> stages) {
        this.fStages.clear();
        this.fStages.addAll(stages);
    }

    public boolean isUseDefaultNumWorkers() {
        return fUseDefaultNumWorkers;
    }
    
    public boolean isGoingToRunPoolStage() {
        return (fStages.contains(ValidationStage.MATLABPOOL));
    }

    public void setUseDefaultNumWorkers(boolean useDefaultNumWorkers) {
        this.fUseDefaultNumWorkers = useDefaultNumWorkers;
    }

    public int getNumWorkers() {
        return fNumWorkers;
    }

    public void setNumWorkers(int numWorkers) {
        this.fNumWorkers = numWorkers;
    }

    public static ValidationSuite createValidationSuite(ValidationStage[] stages, int numWorkers,
            boolean useDefaultNumWorkers) {
        // Duplicates in the array collapse to one entry, and the EnumSet iterates in declaration
        // order, so getStages returns, for example, {PARCLUSTER, TALL} for the input [TALL,
        // PARCLUSTER, TALL].
        final Set<ValidationStage> stageEnumSet = EnumSet.noneOf(ValidationStage.class);
        
        for (final ValidationStage stage : stages) {
            stageEnumSet.add(stage);
        }
        
        return new ValidationSuite(stageEnumSet, numWorkers, useDefaultNumWorkers);
    }
}
