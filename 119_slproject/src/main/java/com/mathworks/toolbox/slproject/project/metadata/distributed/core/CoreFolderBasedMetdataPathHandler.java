package com.mathworks.toolbox.slproject.project.metadata.distributed.core;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.PathElement;

import java.io.File;

/**
 * Core functionality for mapping metadata paths to folders and files
 */
public interface CoreFolderBasedMetdataPathHandler {
    /**
     * @param path
     * @return  A file whose extension includes the leaf path element
     */
    public File getMetadataFileForPath(MetadataPath path);

    /**
     * @param path
     * @return  The directory whose extension inclues the leaf path element
     */
    public File getMetadataDirectoryForPath(MetadataPath path);

    /**
     * @return Whether the format of the file is correct
     */
    public boolean isDefinitionFileValid(File file);

    /**
     * @param file
     * @return The MetadataPath that this file defines
     * @throws ProjectException
     */
    public MetadataPath getPath(File file) throws ProjectException;

    /**
     * @param file
     * @return The pathElement associated with the last element of the file
     * @throws com.mathworks.toolbox.slproject.Exceptions.ProjectException 
     */
    public PathElement getLeafPathElement(File file) throws ProjectException;
}
