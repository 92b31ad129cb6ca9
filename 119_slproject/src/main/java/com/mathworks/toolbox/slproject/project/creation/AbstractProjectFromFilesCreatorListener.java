/*
 * Supplies empty implementations of every creator callback, so a subclass can override only the
 * updates it needs and inherit no-ops for the rest.
 */
package com.mathworks.toolbox.slproject.project.creation;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.references.FolderReference;

import java.io.File;
import java.util.Collection;

public class AbstractProjectFromFilesCreatorListener implements ProjectFromFilesCreatorListener {

    @Override
    public void projectRootUpdated(File projectRoot) {
    }

    @Override
    public void projectNameUpdated(String projectName) {
    }

    /**
     * Declares ProjectException so an overriding subclass may throw it while handling a new file
     * list; this empty default never throws.
     */
    @Override
    public void fileListUpdated(Collection<File> fileList) throws ProjectException {
    }

    @Override
    public void projectPathUpdated(Collection<FolderReference> path) {
    }

    @Override
    public void entryPointsUpdated(Collection<EntryPoint> entryPoints) {
    }
}
