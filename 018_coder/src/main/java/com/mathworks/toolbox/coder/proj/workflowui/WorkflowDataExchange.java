package com.mathworks.toolbox.coder.proj.workflowui;

import com.mathworks.util.ParameterRunnable;

/**
 * Values that the steps of one workflow dialog hand to each other: one step sets a value under its key, the
 * others read it or are told when it changes.
 */
public interface WorkflowDataExchange {
    <T> T getData(WorkflowDataKey<T> key);

    <T> void setData(WorkflowDataKey<T> key, T value);

    /**
     * Runs {@code listener} with the new value each time the value of {@code key} is set.
     */
    <T> void whenDataChanged(WorkflowDataKey<T> key, ParameterRunnable<T> listener);
}
