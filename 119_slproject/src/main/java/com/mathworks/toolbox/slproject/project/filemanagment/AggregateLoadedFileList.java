/*
 * Combines the editor file list and any lists supplied by the OSGi provider into one loaded file
 * list. It answers queries by merging the results of every underlying list or by checking each
 * one. All underlying lists share one listener, which re-broadcasts their updates to this object's
 * listeners. Listener registration on the underlying lists is reference-counted through start and
 * stop: the first start registers them, and the stop that brings the count back to zero disposes
 * them.
 */
package com.mathworks.toolbox.slproject.project.filemanagment;

import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiLoadedFileListProvider;
import com.mathworks.toolbox.slproject.project.filemanagment.filechangedlistener.AbstractLoadedFileList;
import com.mathworks.toolbox.slproject.project.filemanagment.filechangedlistener.FileListUpdatedListener;
import com.mathworks.toolbox.slproject.project.filemanagment.filechangedlistener.LoadedFileList;
import com.mathworks.toolbox.slproject.project.filemanagment.filechangedlistener.MatlabEditorFileList;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A loaded file list which asks for information from other loaded file lists
 * without needing to understand the way that they work. Aggregates data from
 * the MatlabEditorFileList and the lists provided by OsgiLoadedFileListProvider.
 */
public class AggregateLoadedFileList implements LoadedFileList {
    private final Collection<AbstractLoadedFileList> fFileManagers;
    private final Collection<FileListUpdatedListener> fFileListUpdatedListeners = //
        new CopyOnWriteArrayList<FileListUpdatedListener>();
    
    /**
     * Counts outstanding start calls, not file-list listeners; it is atomic so that concurrent
     * start and stop calls see consistent counts.
     */
    private final AtomicInteger fListeners = new AtomicInteger(0);
    
    public AggregateLoadedFileList() {
        final FileListUpdatedListener underlyingFileManagerEvents = //
            new FileListUpdatedListener() {
                @Override
                public void fileListUpdated() throws ProjectException {
                    broadcastFileListUpdated();
                }
            };
        fFileManagers = new ArrayList<AbstractLoadedFileList>();
        // The editor file list always comes first; the provider may add zero or more further
        // lists.
        fFileManagers.add(new MatlabEditorFileList(underlyingFileManagerEvents));
        fFileManagers.addAll(OsgiLoadedFileListProvider //
            .getInstance().provide(underlyingFileManagerEvents));
    }
    
    private void broadcastFileListUpdated() throws ProjectException {
        for (final FileListUpdatedListener listener : fFileListUpdatedListeners) {
            listener.fileListUpdated();
        }
    }
    
    /**
     *  Registers the listeners of the underlying lists when the first client starts.
     */
    public void start() throws ProjectException {
        // getAndIncrement returns the previous count, so only the call that moves it from 0 to 1
        // registers listeners; later starts only raise the count.
        final int listeners = fListeners.getAndIncrement();
        
        if (listeners==0) {
            // Registration runs through CurrentMatlab once MATLAB is idle, and this call waits for
            // it to finish.
            CurrentMatlab.invokeAndWaitWhenMatlabIdle(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (final AbstractLoadedFileList fileManager : //
                        fFileManagers) {
                        
                        fileManager.registerListeners();
                    }
                    
                    return null;
                }
            });
        }
    }
    
    public void stop() throws ProjectException {
        
        final int listeners = fListeners.decrementAndGet();
        
        // Only the stop that returns the count to zero disposes, so each start should be paired
        // with exactly one stop.
        if (listeners==0) {
            
            dispose();
        }
    }
    
    @Override
    public void addListener(final FileListUpdatedListener listener) {
        fFileListUpdatedListeners.add(listener);
    }
    
    @Override
    public void removeListener(final FileListUpdatedListener listener) {
        fFileListUpdatedListeners.remove(listener);
    }
    
    @Override
    public boolean isEmpty() {
        // True only when every underlying list is empty; it returns false as soon as one list has
        // files.
        for (final LoadedFileList underlyingFileManager : fFileManagers) {
            if (!underlyingFileManager.isEmpty()) {
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    public Collection<LoadedFile> getManagedFiles() {
        return (getManagedFilesFromLoadedFileLists(//
            new SafeTransformer<LoadedFileList, Collection<LoadedFile>>() {
                @Override
                public Collection<LoadedFile> transform( //
                    final LoadedFileList loadedFileList) {
                    return loadedFileList.getManagedFiles();
                }
            }));
    }
    
    @Override
    public Collection<LoadedFile> refreshManagedFilesAndWait() {
        return (getManagedFilesFromLoadedFileLists(//
            new SafeTransformer<LoadedFileList, Collection<LoadedFile>>() {
                @Override
                public Collection<LoadedFile> transform(
                    final LoadedFileList loadedFileList) {
                    return loadedFileList.refreshManagedFilesAndWait();
                }
            }));
    }
    
    @Override
    public void refreshManagedFiles() {
        // Asks each list to refresh without waiting or collecting results, unlike
        // refreshManagedFilesAndWait.
        for (final LoadedFileList underlyingFileManager : fFileManagers) {
            underlyingFileManager.refreshManagedFiles();
        }
    }
    
    private Collection<LoadedFile> getManagedFilesFromLoadedFileLists(
        final SafeTransformer<LoadedFileList, //
            Collection<LoadedFile>> transformer) {
        
        // Files from all lists are merged into a set, so a file reported by two lists appears
        // once, judged by LoadedFile equality; the caller receives a read-only view.
        final Collection<LoadedFile> loadedFiles = new HashSet<LoadedFile>();
        
        for (final LoadedFileList underlyingFileManager : fFileManagers) {
            loadedFiles.addAll(transformer.transform(underlyingFileManager));
        }
        return Collections.unmodifiableCollection(loadedFiles);
    }
    
    @Override
    public void dispose() {
        try {
            // The underlying lists are disposed through the same idle-MATLAB call used for
            // registration. A failure is logged rather than thrown, because dispose declares no
            // checked exception.
            CurrentMatlab.invokeAndWaitWhenMatlabIdle(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (final LoadedFileList underlyingFileManager : fFileManagers) {
                        underlyingFileManager.dispose();
                    }
                    
                    return null;
                }
            });
        }
        catch (final ProjectException e) {
            ProjectExceptionHandler.logException(e);
        }
    }
}
