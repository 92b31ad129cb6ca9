package com.mathworks.toolbox.slproject.project.GUI.projectui;

/**
 * A class that implements this interface may have something stopping it from being
 * closed.
 */
public interface Vetoable
{
    /**
     * Returning false vetoes the close.
     */
    boolean canClose();
}
