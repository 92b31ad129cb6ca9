package com.mathworks.toolbox.coder.proj.workflowui;

import org.jetbrains.annotations.NotNull;

/**
 * Names one value that the steps of a workflow share through a {@link WorkflowDataExchange}, and its type.
 */
public interface WorkflowDataKey<T> {
    @NotNull
    Class<T> getDataType();

    @NotNull
    String getIdentifier();
}
