/*
 * Immutable snapshot of one open file: its short name, its path and the blocking statuses that may
 * stop it from closing. toFile uses the path when one is known and falls back to the name.
 */
package com.mathworks.toolbox.slproject.project.filemanagment;

import com.mathworks.toolbox.slproject.project.filemanagment.closablestatus.BlockingStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class LoadedFile
{
    private final String fFileName;
    private final String fFilePath;
    private final Collection<BlockingStatus> fBlockingStatus;

    public LoadedFile(String fileName, String filePath, Collection<BlockingStatus> blockingStatus)
    {
        fFileName = fileName;
        fFilePath = filePath;
        // The statuses are copied, so the caller's collection can change later without affecting
        // this snapshot.
        fBlockingStatus = new ArrayList<>(blockingStatus);
    }

    public String getFileName()
    {
        return fFileName;
    }

    public String getFilePath()
    {
        return fFilePath;
    }

    public Collection<BlockingStatus> getBlockingStatus()
    {
        return Collections.unmodifiableCollection(fBlockingStatus);
    }

    public File toFile()
    {
        // Example: name "untitled" with path "" gives File("untitled"); a null path throws
        // NullPointerException here.
        if(fFilePath.isEmpty())
        {
            return new File(fFileName);
        }
        else
        {
            return new File(fFilePath);
        }
    }
}
