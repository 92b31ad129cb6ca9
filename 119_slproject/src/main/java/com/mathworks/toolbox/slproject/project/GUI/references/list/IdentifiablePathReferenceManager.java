/*
 * Wraps a folder reference manager by passing it to the decorator base, and adds a fixed UUID
 * through getUUID. That meets the Unique bound FolderListRootHierarchicalNode places on its
 * manager type.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.list;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManagerDecorator;

public class IdentifiablePathReferenceManager extends FolderReferenceManagerDecorator<FolderReference> implements Unique
{
    private final String fUuid;

    public IdentifiablePathReferenceManager(final FolderReferenceManager<FolderReference> folderReferenceManager, final String uuid)
    {
        super(folderReferenceManager);
        fUuid = uuid;
    }

    public String getUUID()
    {
        return fUuid;
    }
}
