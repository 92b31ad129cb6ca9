package com.mathworks.wizard.command;

import com.mathworks.wizard.Step;
import com.mathworks.wizard.StepCallback;

/**
 * A step that shows nothing: the wizard passes over it in either direction.
 */
public final class NoOpStep implements Step {

    public void forwardVisitStep(final StepCallback nextCallback) {
        nextCallback.stepForward();
    }

    public void reverseVisitStep(final StepCallback previousCallback) {
        previousCallback.stepBack();
    }
}
