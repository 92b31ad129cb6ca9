package com.mathworks.toolbox.slproject.project.metadata.info;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;

import java.io.File;

/**
 * Class responsible for reading metadata files and determining the corresponding
 * metadata definition path.   
 */
public interface PathFinder {

    /**
     * Returns the metadata path for this metadata file. If a path cannot be
     * identified, a {@link ProjectException} is thrown.
     * @param metadataFile metadata file for which path is requested
     * @return metadata path corresponding to the metadata file.
     * @throws ProjectException if the file cannot be read or traced to a metadata path
     */
    MetadataPath getPathForDefinitionFile(File metadataFile) throws ProjectException;

    /**
     * Returns true if this path finder is able to return information for the
     * provided file.  
     * @param f file, metadata or other
     * @return true if this finder can handle this file
     */
    boolean hasPath(File f);

}
