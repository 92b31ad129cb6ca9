/*
 * Implements every StepModelListener callback as an empty method, so a listener can extend it and
 * override only the events it needs.
 */
package com.mathworks.toolbox.coder.wfa.core;

/**
 * No-op implementation of {@code StepModelListener}.
 */
public class StepModelAdapter implements StepModelListener {

    @Override
    public void stepSelected(Step step, boolean required) {
    }

    @Override
    public void stepCompletionChanged(Step step, boolean completed) {
    }

    @Override
    public void stepAutoSkipChanged(Step step, boolean flag) {
    }

    @Override
    public void stepsChanged() {
    }
}
