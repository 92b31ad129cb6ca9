package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;

/**
 * An object which registers itself with a <code>MetadataManager</code>
 * in order to perform extra work prior to, and/or after
 * metadata changes occur.
 */
public interface FileChangeRequestListener {
    /**
     * Called before the manager writes a change, with the files it will add, remove and modify.
     * Either hook may throw ProjectException.
     */
    public void preWriteHook(Collection<File> addedFiles,
                             Collection<File> removedFiles,
                             Collection<File> changedFiles) throws ProjectException;

    // postWriteHook is called after a change has been made in the manager.
    public void postWriteHook(Collection<File> addedFiles,
                              Collection<File> removedFiles,
                              Collection<File> changedFiles) throws ProjectException;

    /**
     * @return <code>true</code> if high priority.
     */
    boolean isHighPriority();
}
