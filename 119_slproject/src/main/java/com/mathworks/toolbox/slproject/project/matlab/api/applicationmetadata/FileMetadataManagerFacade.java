/*
 * Defines per-application file metadata access: reading, writing or clearing the metadata node of
 * one file, given a project root and a file path, and reading or writing the data for many files
 * at once. setAllData pairs fileNames with fileData by index.
 */
package com.mathworks.toolbox.slproject.project.matlab.api.applicationmetadata;

import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIException;

public interface FileMetadataManagerFacade
{
    FileMetadataNodeFacade getDataFor(char[] projectRoot, char[] toConvert) throws MatlabAPIException;

    FileNodeMapFacade getAllData() throws MatlabAPIException;

    void setDataFor(char[] projectRoot, char[] toConvert, FileMetadataNodeFacade metadataNodeFacade) throws MatlabAPIException;

    void setAllData(String[] fileNames, char[] projectRoot, FileMetadataNodeFacade[] fileData) throws MatlabAPIException;

    void clearDataFor(char[] projectRoot, char[] toConvert) throws MatlabAPIException;
}
