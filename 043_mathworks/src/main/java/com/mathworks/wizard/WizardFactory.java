package com.mathworks.wizard;

import java.util.List;

/**
 * Turns a workflow into steps and makes the sequencer that runs them.
 */
public interface WizardFactory {

    List<Step> createWorkflowSteps(Workflow workflow);

    StepSequencer createStepSequencer();
}
