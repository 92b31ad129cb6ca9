/*
 * Provides file metadata access for one application key by running each request through a
 * ProjectManagerCallProcessor. The single-file methods first resolve the given path against the
 * project root with resolveFileWithExistenceCheck, outside the processed call. Inside the call
 * they fetch the FileMetadataManager for the application key and read, replace or remove the entry
 * for the resolved file. Writes hand the manager a map from file to node, so setting one file uses
 * a one-entry map. Node facades are unwrapped to their MetadataNode before the call runs.
 */
package com.mathworks.toolbox.slproject.project.matlab.api.applicationmetadata;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIException;
import com.mathworks.toolbox.slproject.project.matlab.api.ProjectManagerCallProcessor;
import com.mathworks.toolbox.slproject.project.matlab.api.ProjectManagerCallProcessor.ProjectCall;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.util.FileMetadataManager;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIProjectManagerFacade.resolveFileWithExistenceCheck;

public class MatlabAPIFileMetadataManagerFacade implements FileMetadataManagerFacade
{
    private final ProjectManagerCallProcessor fCallProcessor;
    private final String fApplicationKey;

    public MatlabAPIFileMetadataManagerFacade(ProjectManagerCallProcessor callProcessor, char[] applicationKey)
    {
        fCallProcessor = callProcessor;
        // The key arrives from MATLAB as a char array and is converted to a String once; it then
        // selects the manager on every call.
        fApplicationKey = new String(applicationKey);
    }

    @Override
    public FileMetadataNodeFacade getDataFor(char[] projectRoot, char[] toConvert) throws MatlabAPIException
    {
        final File converted = new File(new String(toConvert));
        // Resolution happens before the processed call, so a resolution failure is thrown before
        // the project call runs.
        final File canonicalFile = resolveFileWithExistenceCheck(new String(projectRoot), converted, fCallProcessor);
        return fCallProcessor.process(new ProjectCall<FileMetadataNodeFacade>()
        {
            @Override
            public FileMetadataNodeFacade call(ProjectManager projectManager) throws ProjectException
            {
                FileMetadataManager manager = projectManager.getFileMetadataManagerFor(fApplicationKey);
                // The returned facade wraps the node the manager gives for the resolved file.
                return new FileMetadataNodeFacade(manager.getFileMetadata(canonicalFile));
            }
        });
    }

    @Override
    public FileNodeMapFacade getAllData() throws MatlabAPIException
    {
        return fCallProcessor.process(new ProjectCall<FileNodeMapFacade>()
        {
            @Override
            public FileNodeMapFacade call(ProjectManager projectManager) throws ProjectException
            {
                FileMetadataManager manager = projectManager.getFileMetadataManagerFor(fApplicationKey);
                // The manager's map is wrapped as it is, so setNode on the result puts entries
                // into that same map object.
                return new FileNodeMapFacade(manager.getFileMetadata());
            }
        });
    }

    @Override
    public void setDataFor(char[] projectRoot, char[] toConvert, FileMetadataNodeFacade metadataNodeFacade) throws MatlabAPIException
    {
        final File converted = new File(new String(toConvert));
        final File canonicalFile = resolveFileWithExistenceCheck(new String(projectRoot), converted, fCallProcessor);
        // The node is unwrapped outside the call, so a null facade throws a NullPointerException
        // before the project call runs.
        final MetadataNode metadataNode = metadataNodeFacade.getMetadataNode();
        fCallProcessor.process(new ProjectCall<Void>()
        {
            @Override
            public Void call(ProjectManager projectManager) throws ProjectException
            {
                FileMetadataManager manager = projectManager.getFileMetadataManagerFor(fApplicationKey);
                final Map<File, MetadataNode> dataToSet = new HashMap<File, MetadataNode>();
                // A one-entry map lets a single file go through the same setFileMetadata call that
                // setAllData uses.
                dataToSet.put(canonicalFile, metadataNode);
                manager.setFileMetadata(dataToSet);
                return null;
            }
        });
    }

    @Override
    public void setAllData(String[] fileNames, char[] projectRoot, FileMetadataNodeFacade[] fileData) throws MatlabAPIException
    {
        final File root = new File(new String(projectRoot));
        final Map<File, MetadataNode> dataToSet = new HashMap<File, MetadataNode>();
        // The arrays are paired by index: extra entries in fileData are ignored, and a shorter
        // fileData throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fileNames.length; ++i)
        {
            // Every file is resolved before the project call, so one failing entry stops the whole
            // batch before any metadata is set. If two names resolve to the same file, the later
            // node replaces the earlier one in the HashMap.
            dataToSet.put(resolveFileWithExistenceCheck(new String(fileNames[i]), root, fCallProcessor), fileData[i].getMetadataNode());
        }

        fCallProcessor.process(new ProjectCall<Void>()
        {
            @Override
            public Void call(ProjectManager projectManager) throws ProjectException
            {
                FileMetadataManager manager = projectManager.getFileMetadataManagerFor(fApplicationKey);
                manager.setFileMetadata(dataToSet);
                return null;
            }
        });
    }

    @Override
    public void clearDataFor(char[] projectRoot, char[] toConvert) throws MatlabAPIException
    {
        final File converted = new File(new String(toConvert));
        final File canonicalFile = resolveFileWithExistenceCheck(new String(projectRoot), converted, fCallProcessor);
        fCallProcessor.process(new ProjectCall<Void>()
        {
            @Override
            public Void call(ProjectManager projectManager) throws ProjectException
            {
                FileMetadataManager manager = projectManager.getFileMetadataManagerFor(fApplicationKey);
                // Removal takes a collection, so the single resolved file is passed as a
                // one-element set.
                manager.removeFileMetadata(Collections.singleton(canonicalFile));
                return null;
            }
        });
    }
}
