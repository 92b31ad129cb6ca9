/*
 * Holds the before and after ProjectSnapshot of one project, together with the project root
 * directory. It can turn either snapshot into a ProjectManager whose metadata comes from that
 * snapshot. The comparison providers use it as their shared input and read snapshots, or the
 * managers built from them, for each side.
 */
package com.mathworks.toolbox.slproject.project.snapshot.comparison;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;

import java.io.File;

public class ProjectDiff {
    private final ProjectSnapshot fProjectSnapshotBefore;
    private final ProjectSnapshot fProjectSnapshotAfter;
    private final File fProjectRoot;

    public ProjectDiff(ProjectSnapshot projectSnapshotBefore, ProjectSnapshot projectSnapshotAfter, File projectRoot) {
        fProjectSnapshotBefore = projectSnapshotBefore;
        fProjectSnapshotAfter = projectSnapshotAfter;
        fProjectRoot = projectRoot;
    }

    public ProjectSnapshot getProjectSnapshotBefore() {
        return fProjectSnapshotBefore;
    }

    public ProjectSnapshot getProjectSnapshotAfter() {
        return fProjectSnapshotAfter;
    }

    public File getProjectRoot() {
        return fProjectRoot;
    }

    /**
     * Each call builds a new ProjectManagerBase, and nothing is cached. A caller that needs the
     * manager more than once should keep the returned object.
     */
    public ProjectManager getProjectBefore() throws ProjectException {
        return getFor(fProjectSnapshotBefore);
    }

    public ProjectManager getProjectAfter() throws ProjectException {
        return getFor(fProjectSnapshotAfter);
    }

    /**
     * The anonymous MetadataManagerFactory ignores the root and file status cache it is handed and
     * returns the snapshot's own metadata. That is how a manager rooted at fProjectRoot ends up
     * reading the snapshot's state instead of the files on disk.
     */
    private ProjectManager getFor(final ProjectSnapshot projectSnapshot) throws ProjectException {
        return new ProjectManagerBase(fProjectRoot, new MetadataManagerFactory() {
            @Override
            public MetadataManager build(File projectRoot, FileStatusCache fileStatusCache) throws ProjectException {
                return projectSnapshot.getMetadata();
            }

            @Override
            public boolean canBuild(File projectFile) {
                // Accepts any project file, so the manager never turns this factory down.
                return true;
            }

            @Override
            public String getName() {
                return "null";
            }

            @Override
            public boolean isLegacy() {
                return false;
            }
        });

    }

}
