package com.mathworks.toolbox.coder.app;

import java.awt.Graphics2D;

/**
 * Model that represents a transition between two states.
 */
public interface Transition
{
    /**
     * Called from the panel's paint with the panel's current width and height.
     */
    void paintTransition(Graphics2D g, int width, int height);

    void addCompletionTask(Runnable task);

    void addInitialTask(Runnable task);

    void start();
}
