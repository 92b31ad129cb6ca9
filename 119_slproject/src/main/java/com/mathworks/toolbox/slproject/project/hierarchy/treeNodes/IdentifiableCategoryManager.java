/*
 * Wraps the project's category manager, forwarding to it through the decorator base, and gives the
 * wrapper an identity. Its UUID is the project's UUID, read from the project manager on each call.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManagerDecorator;

public class IdentifiableCategoryManager extends CategoryManagerDecorator implements Unique
{
    private final ProjectManager fProjectManager;

    public IdentifiableCategoryManager( ProjectManager projectManager )
    {
        super( projectManager.getCategoryManager() );

        fProjectManager = projectManager;
    }

    public String getUUID()
    {
        return fProjectManager.getUUID();
    }
}
