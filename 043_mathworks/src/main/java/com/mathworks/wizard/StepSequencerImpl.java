package com.mathworks.wizard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class StepSequencerImpl
    implements
    StepSequencer {

  @Override
  public void startSequence(Step... steps) {
    if (steps.length == 0) {
      throw new IllegalArgumentException("1 or more steps must be provided.");
    }
    // The controller holds the walk's state; each visited step receives it and decides when to
    // move on.
    new StepSequenceController(steps).stepForward();
  }

  private static class StepSequenceController
      implements
      StepCallback {

    private final List<Step> stepSequence = new ArrayList<Step>();
    /**
     * Starts before the first step so the initial stepForward visits index 0.
     */
    private int currentStepIdx = -1;

    StepSequenceController(Step... steps) {
      stepSequence.addAll(Arrays.asList(steps));
    }

    @Override
    public void stepBack() {
      if (canStepBack()) {
        // The index moves before the visit, so a step calling back during its visit sees itself as
        // current.
        stepSequence.get(--currentStepIdx).reverseVisitStep(this);
      } else {
        throw new IllegalStateException("You are on the first step; cannot stepBack any further.");
      }
    }

    @Override
    public void stepForward() {
      if (canStepForward()) {
        stepSequence.get(++currentStepIdx).forwardVisitStep(this);
      } else {
        throw new IllegalStateException("The last step has already been reached. The stepForward method can no longer be called.");
      }
    }

    @Override
    public boolean canStepBack() {
      return currentStepIdx > 0;
    }

    @Override
    public boolean canStepForward() {
      // For three steps the indexes run 0 to 2; at 2 a further stepForward throws.
      return currentStepIdx < stepSequence.size() - 1;
    }
  }
}
