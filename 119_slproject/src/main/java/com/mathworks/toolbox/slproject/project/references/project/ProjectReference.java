package com.mathworks.toolbox.slproject.project.references.project;

import com.mathworks.toolbox.slproject.project.references.FolderReference;

/**
 * Sub-interface of FolderReference for references that point to projects.
 */
public interface ProjectReference extends FolderReference
{
    /**
     * An identifier for the project reference which can be used by the implementation to retrieve its project
     * information.
     */
    String getSourceDefinition();
}
