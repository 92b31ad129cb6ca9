package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;
import java.util.Collection;

/**
 * Implementations in this package skip files that do not exist. pStripPath is the folder the files
 * come from: the project root, or the metadata temp folder.
 */
public interface ArchiveSerializer {
    void write(String pLocation, Collection<File> pFiles, File pStripPath) throws ProjectException;

    /**
     * pTempFolder is deleted as soon as this returns, so its contents must be used before
     * returning. pIsRootProject is true only for the top-level project.
     */
    void writeMetadata(String pLocation, String pMetadataPath, File pTempFolder, boolean pIsRootProject) throws ProjectException;

    /**
     * Get the default project name to use for the passed project
     */
    String getProjectName(ProjectManager pProject);

    /**
     * Get the root location to be used when serializing the passed project's name
     */
    String getRootLocation(String pProjectName);

    /**
     * Get the location to be used when serializing a referenced project with the
     * passed name.
     */
    String getReferencedLocation(String pProjectName);
}
