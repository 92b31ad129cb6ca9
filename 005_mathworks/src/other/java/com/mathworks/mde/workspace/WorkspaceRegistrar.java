/*
 * Acts as both registrar and workspace: getWorkspace returns this same object, and invoke hands
 * off to WorkspaceBrowser.invoke, which shows or creates the browser.
 */
package com.mathworks.mde.workspace;

import com.mathworks.mlservices.MLWorkspace;
import com.mathworks.mlservices.MLWorkspaceRegistrar;

/**
 * Workspace browser
 */
public final class WorkspaceRegistrar implements MLWorkspaceRegistrar, MLWorkspace {

    /**
     * Get workspace
     */
    public MLWorkspace getWorkspace() {
        return this;
    }
 
    /**
     * Invoke 
     */
    public void invoke() {
        WorkspaceBrowser.invoke();
    }
}
