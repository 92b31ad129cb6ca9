/*
 * Creates a CoderTargetView for a given CoderTarget; an implementation must never return null.
 */
package com.mathworks.toolbox.coder.target.view;

import com.mathworks.toolbox.coder.target.CoderTarget;

import org.jetbrains.annotations.NotNull;

public interface CoderTargetViewFactory {
    @NotNull
    CoderTargetView createHardwareView(CoderTarget hardware);
}
