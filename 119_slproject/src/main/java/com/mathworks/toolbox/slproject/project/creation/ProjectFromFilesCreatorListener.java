/*
 * Callbacks reporting changes to a project being built from files: its root, name, file list, path
 * folders and entry points.
 */
package com.mathworks.toolbox.slproject.project.creation;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.references.FolderReference;

import java.io.File;
import java.util.Collection;

public interface ProjectFromFilesCreatorListener {

    public void projectRootUpdated(File root);

    public void projectNameUpdated(String name);

    /**
     * Only callback that may throw; ProjectFromSourcesCreator hands the exception to its handler
     * and still notifies later listeners.
     */
    public void fileListUpdated(Collection<File> files) throws ProjectException;

    public void projectPathUpdated(Collection<FolderReference> references);

    public void entryPointsUpdated(Collection<EntryPoint> points);
}
