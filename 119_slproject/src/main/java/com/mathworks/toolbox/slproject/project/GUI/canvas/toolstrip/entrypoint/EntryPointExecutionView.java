/*
 * Receives grouped entry points for display: init first, then one add per group with that group's
 * name and members.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;

import java.util.Collection;

public interface EntryPointExecutionView {
    public void init();

    public void add(String name, Collection<EntryPoint> entryPoints);
}
