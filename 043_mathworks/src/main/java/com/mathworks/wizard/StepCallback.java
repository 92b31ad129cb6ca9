package com.mathworks.wizard;

/**
 * Moves a step sequence one step on or back.
 */
public interface StepCallback {

    void stepForward();

    void stepBack();

    boolean canStepForward();

    boolean canStepBack();
}
