/*
 * Steps a visual transition: start and completion task hooks, a start call, and per-frame
 * painting.
 */
package com.mathworks.toolbox.coder.widgets;

import java.awt.Graphics2D;

public interface Transition {
    public void addInitialTask(Runnable task);
    public void start();
    public void addCompletionTask(Runnable task);
    public void paintTransition(Graphics2D g, int width, int height);
}
