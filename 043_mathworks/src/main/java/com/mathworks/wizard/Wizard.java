package com.mathworks.wizard;

/**
 * Collects the steps of a workflow.
 */
public interface Wizard {

    Wizard addStep(Step step);
}
