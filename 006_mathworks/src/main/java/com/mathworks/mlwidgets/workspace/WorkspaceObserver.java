package com.mathworks.mlwidgets.workspace;

/**
 *    WorkspaceObserver defines a listener model which an object can implement
 * to be loosely coupled to the workspace.  The object would implement this
 * and then request notifications to invoke its implementation of
 * workspaceUpdate() whenever the workspace changes.
 */

public interface WorkspaceObserver {
    /**
     *  Called whenever any edit is made to the individual workspace.
     */
    public void workspaceUpdate(WorkspaceChange chng, WhosInformation workspace);
}
