/*
 * Gives a block's code and its serialized partial project as strings.
 */
package com.mathworks.toolbox.coder.mlfb;

import org.jetbrains.annotations.NotNull;

public interface BlockState {

    @NotNull
    String getSerializedPartialProject();

    @NotNull
    String getBlockCode();

}
