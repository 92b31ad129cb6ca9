package com.mathworks.wizard;

/**
 * One step of a wizard sequence: it is visited going forward or coming back, and hands control on
 * through the callback.
 */
public interface Step {

    void forwardVisitStep(StepCallback nextCallback);

    void reverseVisitStep(StepCallback previousCallback);
}
