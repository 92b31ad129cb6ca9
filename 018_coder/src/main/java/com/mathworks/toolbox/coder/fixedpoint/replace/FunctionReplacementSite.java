/*
 * Read-only view of one replacement site: its key, its optional strategy, whether it is replaced,
 * its owning model and a center position.
 */
package com.mathworks.toolbox.coder.fixedpoint.replace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FunctionReplacementSite {
    @NotNull
    ReplacementKey getReplacementKey();

    @Nullable
    FunctionReplacementStrategy getFunctionReplacementStrategy();

    boolean isReplaced();

    @NotNull
    FunctionReplacementsModel getModel();

    int getCenterPosition();
}
