package com.mathworks.toolbox.slproject.project.metadata.util;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * Reads and writes metadata nodes keyed by project files rather than by metadata paths.
 */
public interface FileMetadataManager
{
    /**
     * Stores the given MetadataNode values for their file keys in the metadata manager.
     */
    public void setFileMetadata(Map<File, MetadataNode> fileMetadata) throws ProjectException;

    /**
     * Do not rely on the Map returned by this method to reflect any updates made to the MetadataManager associated with this fileMetadataManager.
     * If you need to reflect the most recent updates, re-invoke this method.
     */
    public Map<File, MetadataNode> getFileMetadata() throws ProjectException;

    /**
     * The path-localized implementation throws FileNotInProjectException when no metadata is
     * defined for the file.
     */
    public MetadataNode getFileMetadata(File file) throws ProjectException;

    public void removeFileMetadata(Collection<File> files) throws ProjectException;

    public Collection<File> getAssociatedMetadataFiles(File file) throws ProjectException;
}
