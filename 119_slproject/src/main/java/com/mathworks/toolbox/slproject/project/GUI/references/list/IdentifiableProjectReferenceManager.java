/*
 * Wraps a manager of project references by passing it to the decorator base, and adds a fixed UUID
 * returned by getUUID. That meets the Unique bound FolderListRootHierarchicalNode places on its
 * manager type.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.list;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManagerDecorator;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;

public class IdentifiableProjectReferenceManager extends FolderReferenceManagerDecorator<ProjectReference> implements Unique
{
    private final String fUuid;

    public IdentifiableProjectReferenceManager(final FolderReferenceManager<ProjectReference> projectReferenceManager, final String uuid)
    {
        super(projectReferenceManager);
        fUuid = uuid;
    }

    public String getUUID()
    {
        return fUuid;
    }
}
