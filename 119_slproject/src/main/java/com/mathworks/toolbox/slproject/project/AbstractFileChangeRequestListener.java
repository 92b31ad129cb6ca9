/*
 * Implements FileChangeRequestListener with no behaviour: both write hooks do nothing and the
 * priority is normal. A subclass overrides only the hooks it needs, and unless it overrides
 * isHighPriority, FileChangeRequestDispatcher runs it after the high-priority listeners.
 */
package com.mathworks.toolbox.slproject.project;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.FileChangeRequestListener;

import java.io.File;
import java.util.Collection;

public class AbstractFileChangeRequestListener implements FileChangeRequestListener {
    public AbstractFileChangeRequestListener() {
    }

    public void preWriteHook(Collection<File> filesToWrite, Collection<File> filesToAdd, Collection<File> filesToRemove) throws ProjectException {
    }

    public void postWriteHook(Collection<File> filesToWrite, Collection<File> filesToAdd, Collection<File> filesToRemove) throws ProjectException {
    }

    public boolean isHighPriority() {
        return false;
    }
}
