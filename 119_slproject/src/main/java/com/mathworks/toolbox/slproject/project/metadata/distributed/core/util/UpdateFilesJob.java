package com.mathworks.toolbox.slproject.project.metadata.distributed.core.util;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;

/**
 * Interface for the job of modifying files (via adds, updates, removal) as an 
 * entire unit, so if there is a failure then the files revert to their previous 
 * state before the job was run.
 */
public interface UpdateFilesJob {

    /**
     * Get all the files that this job will modify
     * @return modified files
     */
    public Collection<File> getFilesToWrite();
    
    /**
     * Get all the files that this job will delete
     * @return removed files
     */
    public Collection<File> getFilesToDelete();
    
    /**
     * Run the job. Files modifieds will revert to their previous state (if they have been modified 
     * at all) in case of failures 
     * @throws ProjectException on failure
     */
    public void run() throws ProjectException;
}
