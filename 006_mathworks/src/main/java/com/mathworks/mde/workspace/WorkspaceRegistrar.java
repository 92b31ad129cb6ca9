/*
 * Connects the workspace service interfaces to the workspace browser through its static methods,
 * acting as both the registrar and the workspace it hands out. Each call forwards to the browser,
 * whose getters return empty arrays when no browser exists.
 */
package com.mathworks.mde.workspace;

import com.mathworks.mlservices.MLWorkspace;
import com.mathworks.mlservices.MLWorkspaceRegistrar;

import javax.swing.event.ChangeListener;

/**
 * Exposes the workspace browser through the MLWorkspace service interfaces.
 */
public final class WorkspaceRegistrar implements MLWorkspaceRegistrar, MLWorkspace
{
    public MLWorkspace getWorkspace()
    {
        // Returns itself, because this class implements both interfaces.
        return this;
    }

    public void invoke()
    {
        WorkspaceBrowser.invoke();
    }

    public String[] getSelectedNames()
    {
        // The selected names are the table's graphable names; the classes and sizes below work the
        // same way.
        return WorkspaceBrowser.getGraphableNames();
    }

    public String[] getSelectedClasses()
    {
        return WorkspaceBrowser.getGraphableClasses();
    }

    public String[] getSelectedSizes()
    {
        return WorkspaceBrowser.getGraphableSizes();
    }

    public void addChronSelectionChangeListener(ChangeListener th)
    {
        WorkspaceBrowser.addChronSelectionChangeListener(th);
    }

    public void removeChronSelectionChangeListener(ChangeListener th)
    {
        WorkspaceBrowser.removeChronSelectionChangeListener(th);
    }
}
