/*
 * Adapts a project's entry point manager by passing its behaviour through the decorator base
 * class. It takes its identity from the owning project's UUID through the Unique interface.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.EntryPointManagerDecorator;

/**
 * Wrapper around a project's EntryPointManager that is identified by the project's UUID
 */
public class IdentifiableEntryPointManager extends EntryPointManagerDecorator implements Unique
{
    private final ProjectManager fProjectManager;

    public IdentifiableEntryPointManager(final ProjectManager projectManager)
    {
        super(projectManager.getEntryPointManager());
        fProjectManager = projectManager;
    }

    public String getUUID()
    {
        // The UUID is read from the project on each call rather than cached at construction.
        return fProjectManager.getUUID();
    }
}
