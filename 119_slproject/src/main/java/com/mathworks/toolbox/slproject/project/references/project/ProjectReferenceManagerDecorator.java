/*
 * Wraps another ProjectReferenceManager. Folder-reference operations go through the inherited
 * decorator base, and each snapshot operation is forwarded unchanged to the same wrapped object. A
 * subclass can therefore override any single call and leave the rest reaching the wrapped manager.
 */
package com.mathworks.toolbox.slproject.project.references.project;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManagerDecorator;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshotGenerator;

public class ProjectReferenceManagerDecorator extends FolderReferenceManagerDecorator<ProjectReference> implements
    ProjectReferenceManager
{
    /**
     * The base class is given this same object. This field keeps it typed as a
     * ProjectReferenceManager so the four snapshot-related calls below can reach it.
     */
    private final ProjectReferenceManager fDelegate;

    public ProjectReferenceManagerDecorator(ProjectReferenceManager fDelegate)
    {
        super(fDelegate);
        this.fDelegate = fDelegate;
    }

    @Override
    public void storeSnapshot(ProjectReference reference, ProjectSnapshot snapshot) throws ProjectException
    {
        // Any ProjectException from the delegate propagates unchanged.
        fDelegate.storeSnapshot(reference, snapshot);
    }

    @Override
    public ProjectSnapshot getSnapshotFor(FolderReference reference) throws ProjectException
    {
        return fDelegate.getSnapshotFor(reference);
    }

    @Override
    public ProjectSnapshotGenerator getSnapshotGenerator(ProjectManager project)
    {
        return fDelegate.getSnapshotGenerator(project);
    }

    @Override
    public boolean hasSnapshotFor(FolderReference reference) throws ProjectException
    {
        return fDelegate.hasSnapshotFor(reference);
    }
}
