/*
 * Declares how a Transition is created between two targets; refreshTask is run to request repaints
 * while it plays.
 */
package com.mathworks.toolbox.coder.app;

/**
 * Factory to create transitions.
 */
public interface TransitionFactory
{
    Transition createTransition(TransitionTarget start, TransitionTarget end, Runnable refreshTask);
}
