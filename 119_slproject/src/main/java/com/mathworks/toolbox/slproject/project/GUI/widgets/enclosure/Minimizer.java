package com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure;

/**
 * Simple interface for minimizing and maximizing an element.
 */
public interface Minimizer {
    public void minimize();

    public void restore();

    /**
     * The button reads this to choose between restore() and minimize().
     */
    public boolean isMinimized();
}
