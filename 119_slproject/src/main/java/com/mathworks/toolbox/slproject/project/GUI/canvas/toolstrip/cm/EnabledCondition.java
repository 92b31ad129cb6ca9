/*
 * Callback that a tool strip button queries to decide whether it is enabled.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm;

public interface EnabledCondition
{
    boolean enabled();
}
