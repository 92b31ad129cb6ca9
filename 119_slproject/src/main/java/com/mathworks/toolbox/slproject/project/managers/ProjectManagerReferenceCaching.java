/*
 * Wraps the delegate's project reference, project path and toolbox reference managers in caching
 * versions and hands those out in place of the originals. refresh forwards to the delegate and
 * then rebuilds all three caches. add refuses the call if any file lies under a referenced root,
 * and otherwise passes it down.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.CachingFolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.CachingProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.references.toolbox.CachingToolboxReferenceManager;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReferenceManager;

import java.io.File;
import java.util.Collection;

/**
 * A {@link ProjectManager} decorator that caches the project references, the project path and the
 * toolbox references of the delegate. The caches are updated on {@link #refresh()}.
 */
public class ProjectManagerReferenceCaching extends ProjectManagerDecorator {
    /**
     * Built once in the constructor around the managers the delegate returned at that time; the
     * getters below always return these same objects.
     */
    private final CachingProjectReferenceManager fProjectReferenceManager;
    private final CachingFolderReferenceManager<FolderReference> fProjectPathManager;
    private final CachingToolboxReferenceManager fToolboxRefererenceManager;

    /**
     * Constructor.
     *
     * @param projectManager The project manager to provide access to the references
     */
    public ProjectManagerReferenceCaching(ProjectManager projectManager) {
        super(projectManager);
        fProjectReferenceManager = new CachingProjectReferenceManager(projectManager.getProjectReferenceManager());
        fProjectPathManager = new CachingFolderReferenceManager<>(projectManager.getProjectPathManager());
        fToolboxRefererenceManager = new CachingToolboxReferenceManager(projectManager.getToolboxReferenceManager());
    }

    @Override
    public void refresh() throws ProjectException {
        // The delegate refreshes first, so the three caches are rebuilt after it rather than
        // before it.
        super.refresh();
        fProjectReferenceManager.updateCache();
        fProjectPathManager.updateCache();
        fToolboxRefererenceManager.updateCache();
    }

    @Override
    public ProjectReferenceManager getProjectReferenceManager() {
        // Returns the wrapper, not the delegate's manager, so callers read the cached data.
        return fProjectReferenceManager;
    }

    @Override
    public FolderReferenceManager<FolderReference> getProjectPathManager() {
        return fProjectPathManager;
    }

    @Override
    public ToolboxReferenceManager getToolboxReferenceManager() {
        return fToolboxRefererenceManager;
    }

    @Override
    public Collection<File> add(Collection<File> filesToAdd, Attribute... attributes) throws ProjectException {
        // Every file is checked before any is added, so a single file with a root reference makes
        // the whole call throw and nothing is forwarded.
        for (File file : filesToAdd) {
            if (fProjectReferenceManager.getRootReferenceFor(file) != null) {
                throw new CoreProjectException("reference.exception.addFile", file);
            }
        }
        // Reached only when no file in the collection has a root reference.
        return super.add(filesToAdd, attributes);
    }
}
