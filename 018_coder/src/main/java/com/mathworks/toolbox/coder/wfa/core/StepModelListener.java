package com.mathworks.toolbox.coder.wfa.core;

/**
 * Listener for state changes in a {@code StepModel}.
 */
public interface StepModelListener {

    /**
     * Called when the selected step has changed.
     *
     * @param step     The newly selected step.
     * @param required <code>true</code> if the new selection is because of internal requirements,
     *                 or <code>false</code> if the selection is the result of a user action.
     */
    void stepSelected(Step step, boolean required);

    /**
     * Called when a step's completion status has changed.
     *
     * @param step      The step whose status changed.
     * @param completed Completion status.
     */
    void stepCompletionChanged(Step step, boolean completed);

    /**
     * Called when a step's auto-skip status has changed.
     *
     * @param step The step whose status changed.
     * @param flag The auto-skip status.
     */
    void stepAutoSkipChanged(Step step, boolean flag);

    /**
     * Called when the set of steps has changed.
     */
    void stepsChanged();
}
