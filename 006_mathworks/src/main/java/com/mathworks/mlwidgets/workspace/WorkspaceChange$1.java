package com.mathworks.mlwidgets.workspace;

// Empty placeholder class.
class WorkspaceChange$1 {
}
