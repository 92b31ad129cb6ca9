/*
 * Tells registered FileChangeRequestListeners before and after the metadata file is written,
 * calling high-priority listeners before ordinary ones in each pass. The pre-write pass records
 * whether the file exists, and both passes report it from that record. An existing file goes in
 * the first collection, a missing one in the second, and the third is always empty. The post-write
 * pass therefore depends on a pre-write pass having run first.
 */
package com.mathworks.toolbox.slproject.project.metadata.monolithic;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.FileChangeRequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

class FileChangeRequestDispatcher {
    private final Collection<FileChangeRequestListener> fHighPriorityListeners;
    private final Collection<FileChangeRequestListener> fListeners;
    private final Collection<File> fNoFiles;
    private final File fMetadataFile;
    private final Collection<File> fMetadataFileList;
    /**
     * Set only by firePreWriteHook; until then it is false, so the file is reported in the second
     * collection.
     */
    private boolean fExists;

    FileChangeRequestDispatcher(File metadataFile) {
        // Shared, unmodifiable empty collection passed to listeners in every call.
        this.fNoFiles = Collections.unmodifiableCollection(new ArrayList<File>());
        // Copy-on-write lists let the firing loops iterate a snapshot, so a listener that
        // registers or removes listeners while being notified does not disturb the loop.
        this.fListeners = new CopyOnWriteArrayList<FileChangeRequestListener>();
        this.fHighPriorityListeners = new CopyOnWriteArrayList<FileChangeRequestListener>();

        this.fMetadataFile = metadataFile;
        fMetadataFileList = Collections.singletonList(fMetadataFile);
    }

    synchronized void firePostWriteHook() throws ProjectException {
        // An exception from any listener stops the pass, and the remaining listeners are not
        // called.
        for (final FileChangeRequestListener highListener : fHighPriorityListeners) {
            firePostWriteHook(highListener);
        }
        for (final FileChangeRequestListener listener : fListeners) {
            firePostWriteHook(listener);
        }
    }

    synchronized void firePreWriteHook() throws ProjectException {
        fExists = fMetadataFile.exists();
        for (FileChangeRequestListener highListener : fHighPriorityListeners) {
            firePreWriteHook(highListener);
        }
        for (FileChangeRequestListener listener : fListeners) {
            firePreWriteHook(listener);
        }
    }

    private void firePreWriteHook(FileChangeRequestListener listener) throws ProjectException {
        listener.preWriteHook(fExists ? fMetadataFileList : fNoFiles,
                fExists ? fNoFiles : fMetadataFileList,
                fNoFiles);
    }

    private void firePostWriteHook(FileChangeRequestListener listener) throws ProjectException {
        listener.postWriteHook(fExists ? fMetadataFileList : fNoFiles,
                fExists ? fNoFiles : fMetadataFileList,
                fNoFiles);
    }

    synchronized void add(FileChangeRequestListener fileChangeRequestListener) {
        // The listener's priority decides its list, so remove must see the same isHighPriority
        // value as add to find it.
        if (fileChangeRequestListener.isHighPriority()) {
            fHighPriorityListeners.add(fileChangeRequestListener);
        } else {
            fListeners.add(fileChangeRequestListener);
        }
    }

    synchronized void remove(FileChangeRequestListener fileChangeRequestListener) {
        if (fileChangeRequestListener.isHighPriority()) {
            fHighPriorityListeners.remove(fileChangeRequestListener);
        } else {
            fListeners.remove(fileChangeRequestListener);
        }
    }

    synchronized void dispose() {
        fListeners.clear();
        fHighPriorityListeners.clear();
    }
}
