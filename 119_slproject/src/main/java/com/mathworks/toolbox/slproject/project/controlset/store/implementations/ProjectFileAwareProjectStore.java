/*
 * Decorator that lets callers name a top-level project by a file specification rather than its
 * root folder. Both add and remove convert the given file to the project root folder through
 * ProjectLauncherFile before delegating, so the wrapped store only receives root folders; other
 * calls pass through unconverted.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.implementations;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectLauncherFile;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;

import java.io.File;

public class ProjectFileAwareProjectStore extends ProjectStoreDecorator {

    public ProjectFileAwareProjectStore(ProjectStoreManager projectStore) {
        super(projectStore);
    }

    @Override
    public LoadedProject removeTopLevelProject(File toRemove) throws ProjectException {
        return super.removeTopLevelProject(ProjectLauncherFile.getProjectRootFolderFromFileSpecification(toRemove));
    }

    @Override
    public LoadedProject addTopLevelProject(File toAdd) throws ProjectException {
        return super.addTopLevelProject(ProjectLauncherFile.getProjectRootFolderFromFileSpecification(toAdd));
    }
}
