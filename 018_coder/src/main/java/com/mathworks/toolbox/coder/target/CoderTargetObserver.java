package com.mathworks.toolbox.coder.target;

/**
 * Observes changes in Custom Target parameter values
 */
public interface CoderTargetObserver {
    void parameterUpdating(CtParameter param);

    /**
     * cancelled tells whether the update was abandoned rather than applied.
     */
    void parameterUpdated(CtParameter param, boolean cancelled);
}
