package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

/* Stand-in for the host's source-control link library (not in any part): the cache of a folder under no source control: it knows no state. */
public class NullCmStatusCache implements CmStatusCache {

    @Override
    public File getRoot() {
        return null;
    }

    @Override
    public boolean usingCM() {
        return false;
    }

    @Override
    public EventBroadcastingCMAdapter getAdapter() {
        return null;
    }

    @Override
    public InternalFileState getFileState(File file) {
        return null;
    }

    @Override
    public Collection<File> getChangeset() {
        return Collections.emptyList();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void waitForAllUpdatesToFinish() {
    }

    @Override
    public void refresh(File file) {
    }

    @Override
    public void refresh(Collection<File> files) {
    }

    @Override
    public Boolean isLatest(File file) {
        return null;
    }

    @Override
    public void refreshRepositoryData() {
    }

    @Override
    public void refreshRepositoryData(Collection<File> files) {
    }

    @Override
    public void addListener(CMStatusCacheListener listener) {
    }

    @Override
    public void removeListener(CMStatusCacheListener listener) {
    }

    @Override
    public void dispose() {
    }
}
