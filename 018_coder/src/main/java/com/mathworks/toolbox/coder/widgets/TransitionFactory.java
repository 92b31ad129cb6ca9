package com.mathworks.toolbox.coder.widgets;

/**
 * Implementations decide when to call init on the targets. The frozen-state factory calls it at
 * creation; animated transitions call it in start.
 */
public interface TransitionFactory {

    /**
     * @param beginTarget the transition target that will be used at the beginning (100% 'this'),
     * target should be in a good state to render at the time this method is called
     * @param endTarget the transition target that will be used at the end (100% 'that'),
     * target should be in a good state to render at the time this method is called
     * @param updateListener a runnable that will be executed every frame
     */
    public Transition createTransition(TransitionTarget beginTarget, TransitionTarget endTarget,
                                       Runnable updateListener);
}
