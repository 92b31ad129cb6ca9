package com.mathworks.wizard;

/**
 * Runs steps in order, starting with the first.
 */
public interface StepSequencer {

    void startSequence(Step... steps);
}
