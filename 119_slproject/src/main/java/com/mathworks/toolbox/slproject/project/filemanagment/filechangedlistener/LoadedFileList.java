/*
 * Disposable list of loaded files that can be read, refreshed synchronously or asynchronously, and
 * observed by listeners.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.filechangedlistener;

import com.mathworks.toolbox.slproject.project.filemanagment.LoadedFile;
import com.mathworks.util.Disposable;

import java.util.Collection;

public interface LoadedFileList extends Disposable
{
    public Collection<LoadedFile> getManagedFiles();

    /**
     * Returns the freshly loaded list, unlike refreshManagedFiles, which returns before its
     * refresh runs.
     */
    public Collection<LoadedFile> refreshManagedFilesAndWait();

    public void refreshManagedFiles();

    public void addListener(FileListUpdatedListener listener);

    public void removeListener(FileListUpdatedListener listener);

    public boolean isEmpty();
}
