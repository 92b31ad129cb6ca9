package com.mathworks.toolbox.distcomp.ui.profile.model;

import java.util.EnumSet;
import java.util.Set;

/**
 * Class to define a suite of validation tests.
 * 
 */
public class ValidationSuite {
    
    // The set of stages to run as part of this validation suite.
    private Set<ValidationStage> fStages;
    
    // The number of MATLAB workers to validate
    private int fNumWorkers;

    // Flag to indicate to use the default number of workers
    private boolean fUseDefaultNumWorkers;
    
    /**
     * Construct a validation suite with the number of workers set
     * to 1 and the default number of workers in use.
     * 
     * @param suite
     */
    public ValidationSuite(Set<ValidationStage> suite) {
        // The worker count of 1 is carried, but the default flag is set alongside it.
        this(suite, 1, true);
    }

    /**
     * Construct a validation suite.
     * 
     * @param stages
     * @param numWorkers
     * @param useDefaultNumWorkers
     */
    public ValidationSuite(Set<ValidationStage> stages, int numWorkers, boolean useDefaultNumWorkers) {
        // The caller's set is kept, not copied. add, remove and setStages change it, so it must be
        // mutable and not shared.
        fStages = stages;
        fNumWorkers = numWorkers;
        fUseDefaultNumWorkers = useDefaultNumWorkers;
    }
    
    /**
     * Copy constructor.
     * 
     *@param original the validation suite to base the copy on
     */
    public ValidationSuite(ValidationSuite original) {
        // The copy gets its own set. EnumSet.copyOf throws IllegalArgumentException if the
        // original set is empty and is not an EnumSet.
        this(EnumSet.copyOf(original.fStages), original.fNumWorkers, original.fUseDefaultNumWorkers);
    }
    
    /**
     * Add a ValidationStage if not already present. See
     * <code>java.util.Set#add</code>.
     *  
     * @param stage
     * @return
     */
    public boolean add(ValidationStage stage) {
        return fStages.add(stage);
    }
    
    /**
     * Remove a ValidationStage. See
     * <code>java.util.Set#remove</code>.
     * 
     * @param stage
     * @return
     */
    public boolean remove(ValidationStage stage) {
        return fStages.remove(stage);
    }
    
    /**
     * Check if this validation suite contains a specific stage.
     * See <code>java.util.Set#contains</code>.
     * 
     * @param stage
     * @return
     */
    public boolean contains(ValidationStage stage) {
        return fStages.contains(stage);
    }
    
    /**
     * Get all ValidationStages.
     * 
     * @return
     */
    public ValidationStage[] getStages() {
        // This returns a new array each time. With an EnumSet, the stages come out in enum
        // declaration order.
        return fStages.toArray(new ValidationStage[0]);
    }
    
    /**
     * Replace all ValidationStages.
     */
    public void setStages(Set<ValidationStage> newStages) {
        // The set is cleared before it is filled. Passing this suite's own set therefore leaves it
        // empty.
        fStages.clear();
        fStages.addAll(newStages);
    }

    /**
     * Whether to use the default number of workers.
     * 
     * @return
     */
    public boolean isUseDefaultNumWorkers() {
        return fUseDefaultNumWorkers;
    }
    
    /**
     * Set whether to use the default number of workers.
     *
     * @param useDefaultNumWorkers whether to use the default number of workers
     */
    public void setUseDefaultNumWorkers(boolean useDefaultNumWorkers) {
        fUseDefaultNumWorkers = useDefaultNumWorkers;
    }
    
    /**
     * Get number of workers.
     * 
     * @return
     */
    public int getNumWorkers() {
        return fNumWorkers;
    }
    
    /**
     * Set number of workers.
     *
     * @param numWorkers
     */
    public void setNumWorkers(int numWorkers) {
        fNumWorkers = numWorkers;
    }
    
    /**
     * Factory method to aid in building a validation suite
     * from a Java array of ValidationStages.
     * 
     * @param validationStages
     * @param numWorkers
     * @param useDefaultNumWorkers
     * @return
     */
    public static ValidationSuite createValidationSuite(ValidationStage[] validationStages,
                                                        int numWorkers,
                                                        boolean useDefaultNumWorkers)
    {
        // An EnumSet collapses duplicates and keeps declaration order. A null array or a null
        // element throws NullPointerException.
        Set<ValidationStage> stages = EnumSet.noneOf(ValidationStage.class);
        for (ValidationStage stage : validationStages) {
            stages.add(stage);
        }
        return new ValidationSuite(stages, numWorkers, useDefaultNumWorkers);
    }
}
