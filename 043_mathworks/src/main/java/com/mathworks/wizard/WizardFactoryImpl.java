/*
 * Builds the step list for a workflow and, when the workflow branches, adds a final step that runs
 * the branch as its own nested sequence linked back to the main one.
 */
package com.mathworks.wizard;

import com.google.inject.Inject;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.ArrayList;
import java.util.List;

final class WizardFactoryImpl
    implements
    WizardFactory {

  private final PanelStepBuilder pnlStepBuilder;

  @Inject
  WizardFactoryImpl(PanelStepBuilder pnlStepBuilder) {
    this.pnlStepBuilder = pnlStepBuilder;
  }

  @Override
  public List<Step> createWorkflowSteps(Workflow workflow) {
    final List<Step> steps = new ArrayList<>();
    // The workflow adds steps through this callback, which appends them in order.
    workflow.construct(new Wizard() {
      @Override
      public Wizard addStep(Step step) {
        steps.add(step);
        return this;
      }
    }, pnlStepBuilder);

    if (steps.isEmpty()) {
      throw new IllegalArgumentException("Workflow must contain 1 or more steps.");
    }

    if (workflow.hasBranch()) {
      // Appended last, so the branch starts only after every main step has been passed going
      // forward.
      steps.add(new CreateAndStartBranchStep(workflow));
    }

    return steps;
  }

  @Override
  public StepSequencer createStepSequencer() {
    return new StepSequencerImpl();
  }

  private class CreateAndStartBranchStep
      implements
      Step {

    private final Workflow workflow;

    CreateAndStartBranchStep(Workflow workflow) {
      this.workflow = workflow;
    }

    @Override
    public void reverseVisitStep(StepCallback previousCallback) {
    }

    @Override
    public void forwardVisitStep(StepCallback nextCallback) {
      // Recursion lets a branch that itself branches nest another sequence.
      final List<Step> steps = createWorkflowSteps(workflow.getBranch());
      // Putting this at index 0 means stepping back from the branch's first real step returns
      // control to the main sequence.
      steps.add(0, new GoBackToWorkflowStep(nextCallback));
      createStepSequencer().startSequence(steps.toArray(new Step[steps.size()]));
    }
  }

  /**
   * Use this Step implementation when we want to go back to the main workflow when this Step is
   * "reverseVisited"
   */
  private static class GoBackToWorkflowStep
      implements
      Step {

    private StepCallback fromCallback;

    GoBackToWorkflowStep(StepCallback fromCallback) {
      this.fromCallback = fromCallback;
    }

    @Override
    public void reverseVisitStep(StepCallback previousCallback) {
      // Moves the main sequence off the branch step to the step before it.
      fromCallback.stepBack();
    }

    @Override
    public void forwardVisitStep(StepCallback nextCallback) {
      nextCallback.stepForward();
    }
  }
}
