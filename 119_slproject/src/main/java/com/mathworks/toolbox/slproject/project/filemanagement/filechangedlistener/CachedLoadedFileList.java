package com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener;

import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFile;

import java.util.Collection;

public interface CachedLoadedFileList extends LoadedFileList {

    /**
     * Start caching files. Stop when the returned polling is closed.<br><br>
     * Should always be stopped when not in transient use (i.e when the files need to be retrieved), to avoid
     * unnecessary computation cycles.
     */
    Polling start();

    /**
     * Recomputes now, whether or not polling is running, updates the cache and returns the new
     * snapshot.
     */
    Collection<LoadedFile> refresh();

    void addListener(FileListUpdatedListener listener);

    void removeListener(FileListUpdatedListener listener);

    interface Polling extends AutoCloseable {
        /**
         * Narrowed to throw no checked exception, so try-with-resources needs no catch.
         */
        @Override void close();
    }
}
