package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.Collection;

/* Stand-in for the host's source-control link library (not in any part): the source-control states of the files under a root, as its adapter last gave them. */
public interface CmStatusCache extends Disposable {
    File getRoot();

    boolean usingCM();

    EventBroadcastingCMAdapter getAdapter();

    /** The file's state, or null when the adapter cannot give it. */
    InternalFileState getFileState(File file);

    /** The changed files under the root; those the cache holds when the adapter cannot list them. */
    Collection<File> getChangeset();

    void refresh() throws ConfigurationManagementException;

    void waitForAllUpdatesToFinish();

    /** Waits until the cache holds its first status of the root's files. */
    default void awaitFirstUpdate() throws InterruptedException {
        waitForAllUpdatesToFinish();
    }

    void refresh(File file) throws ConfigurationManagementException;

    void refresh(Collection<File> files) throws ConfigurationManagementException;

    /** Whether the file is at the repository's latest revision; null when that is not known. */
    Boolean isLatest(File file);

    void refreshRepositoryData() throws ConfigurationManagementException;

    void refreshRepositoryData(Collection<File> files) throws ConfigurationManagementException;

    void addListener(CMStatusCacheListener listener);

    void removeListener(CMStatusCacheListener listener);
}
