package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.model.Function;

/**
 * Delegate that selects a function for display.
 */
public interface FunctionSelector {
    /**
     * Implementations show the given function.
     */
    void select(final Function function);
}
