/*
 * Immutable holder that pairs a block's code with its partial project serialized as a string. Both
 * are non-null by annotation and are returned exactly as given to the constructor.
 */
package com.mathworks.toolbox.coder.mlfb.impl;

import com.mathworks.toolbox.coder.mlfb.BlockState;

import org.jetbrains.annotations.NotNull;

public class SimpleBlockState implements BlockState {
    private final String fCode;
    private final String fPartialProject;

    public SimpleBlockState(@NotNull String blockCode, @NotNull String partialProjectAsString) {
        fCode = blockCode;
        fPartialProject = partialProjectAsString;
    }

    @Override
    @NotNull
    public String getSerializedPartialProject() {
        return fPartialProject;
    }

    @Override
    @NotNull
    public String getBlockCode() {
        return fCode;
    }
}
