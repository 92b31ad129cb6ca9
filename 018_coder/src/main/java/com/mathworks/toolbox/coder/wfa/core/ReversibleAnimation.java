package com.mathworks.toolbox.coder.wfa.core;

/**
 * Extension of {@code Animation} with hooks invoked when the animation starts and ends.
 */
public interface ReversibleAnimation extends Animation {

    /**
     * Called when the animation is starting.
     *
     * @param reversed Whether the animation runs in reverse.
     */
    void animationStarting(boolean reversed);

    /**
     * Called when the animation is ending.
     *
     * @param reversed Whether the animation ran in reverse.
     */
    void animationEnding(boolean reversed);
}
