package com.mathworks.toolbox.slproject.project.references.project;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshotGenerator;

/**
 * A sub-interface of FolderReferenceManager which can store and provide snapshots for the projects
 * under its references.
 */
public interface ProjectReferenceManager extends FolderReferenceManager<ProjectReference>
{
    /**
     * Add a snapshot for a project under a given project reference.
     */
    void storeSnapshot(ProjectReference reference, ProjectSnapshot snapshot) throws ProjectException;

    /*
     * Obtain a previously stored snapshot for a project by providing its project reference.
     */
    ProjectSnapshot getSnapshotFor(FolderReference reference) throws ProjectException;

    /**
     * Return if there exists an instance of a snapshot for a project under the specified project reference.
     */
    boolean hasSnapshotFor(FolderReference reference) throws ProjectException;

    /**
     * Get a <code>ProjectSnapshotGenerator</code> which can be used to generate snapshots for the references
     * stored in this ProjectReferenceManager.
     */
    public ProjectSnapshotGenerator getSnapshotGenerator(ProjectManager project);
}
