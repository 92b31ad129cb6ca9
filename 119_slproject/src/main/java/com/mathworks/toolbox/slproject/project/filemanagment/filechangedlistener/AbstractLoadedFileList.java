/*
 * Keeps an atomically swapped snapshot of the loaded files and tells one fixed listener when that
 * snapshot changes. A refresh asks the subclass's getLoadedFiles for a fresh list, swaps it in and
 * compares it with the old one. If the two differ, the notification is handed to a background
 * executor. refreshManagedFiles runs the same refresh on its own executor so callers need not
 * wait, and readers only ever see the latest snapshot.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.filechangedlistener;

import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.filemanagment.LoadedFile;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections15.CollectionUtils;

public abstract class AbstractLoadedFileList implements LoadedFileList
{
    private FileListUpdatedListener fListener;
    /**
     * The snapshot starts as an empty list, so getManagedFiles and isEmpty work before the first
     * refresh.
     */
    private AtomicReference<Collection<LoadedFile>> fLoadedFiles;

    private final UpdateExecutor fRefreshExecutor;
    private final UpdateExecutor fBroadcastExecutor;

    protected AbstractLoadedFileList(FileListUpdatedListener listener)
    {
        fListener = listener;
        fLoadedFiles = new AtomicReference<>(Collections.<LoadedFile>emptyList());
        fRefreshExecutor = new UpdateExecutor(ProjectExecutor.getInstance());
        fBroadcastExecutor = new UpdateExecutor(ProjectExecutor.getInstance());
    }

    public void addListener(FileListUpdatedListener listener)
    {
    }

    public void removeListener(FileListUpdatedListener listener)
    {
    }

    abstract public void registerListeners();

    public Collection<LoadedFile> refreshManagedFilesAndWait()
    {
        Collection<LoadedFile> newLoadedFiles = getLoadedFiles();
        // getAndSet swaps atomically, so each concurrent refresh compares against the exact
        // snapshot it replaced, and no change goes unannounced.
        Collection<LoadedFile> oldLoadedFiles = fLoadedFiles.getAndSet(newLoadedFiles);

        // Only notify the listener when the set of loaded files has changed.
        if (!CollectionUtils.isEqualCollection(oldLoadedFiles, newLoadedFiles))
        {
            asynchronouslyBroadcastFileListUpdated();
        }

        return newLoadedFiles;
    }

    public void refreshManagedFiles()
    {
        fRefreshExecutor.execute(new Runnable()
        {
            public void run()
            {
                refreshManagedFilesAndWait();
            }
        });
    }

    abstract protected Collection<LoadedFile> getLoadedFiles();

    public Collection<LoadedFile> getManagedFiles()
    {
        // This is a read-only view of the snapshot current at the time of the call; a later
        // refresh replaces the reference rather than changing this list.
        return Collections.unmodifiableCollection(fLoadedFiles.get());
    }

    public void dispose()
    {
        // Only the snapshot is reset; the listener is kept and no broadcast is triggered.
        fLoadedFiles.set(Collections.<LoadedFile>emptyList());
    }

    public boolean isEmpty()
    {
        return fLoadedFiles.get().isEmpty();
    }

    private void asynchronouslyBroadcastFileListUpdated()
    {
        fBroadcastExecutor.execute(new Runnable()
                                   {
                                       public void run()
                                       {
                                           try
                                           {
                                               // This runs on the broadcast executor, and a
                                               // ProjectException is logged rather than returned to
                                               // the caller that refreshed.
                                               fListener.fileListUpdated();
                                           }
                                           catch (ProjectException e)
                                           {
                                               ProjectExceptionHandler.logException(e);
                                           }
                                       }
                                   }
        );
    }
}
