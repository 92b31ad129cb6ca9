package com.mathworks.toolbox.coder.wfa.core;

/**
 * Interface to enable arbitrary animation.
 */
public interface Animation
{
    /**
     * This step of the overall animation is being mixed in.
     *
     * @param v The position along the animation's track.
     */
    void step(final double v);
}
