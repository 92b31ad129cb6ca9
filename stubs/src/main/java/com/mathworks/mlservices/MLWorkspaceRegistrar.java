package com.mathworks.mlservices;

/*
 * Stand-in for the host's interface com.mathworks.mlservices.MLWorkspaceRegistrar (not in any
 * part): hands the host's workspace services the workspace browser
 * (com.mathworks.mde.workspace.WorkspaceRegistrar).
 */
public interface MLWorkspaceRegistrar {
    MLWorkspace getWorkspace();
}
