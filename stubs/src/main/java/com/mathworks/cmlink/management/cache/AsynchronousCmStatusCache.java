package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.events.CMEventListener;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the host's source-control link library (not in any part): keeps the states its adapter gave for the files of a sandbox, asks the adapter only for
   files it does not hold yet, and reads them again when the adapter reports a change or a refresh is
   asked for; listeners hear of each refresh. */
public class AsynchronousCmStatusCache implements CmStatusCache {

    private static final Set<LocalStatus> CHANGED = EnumSet.of(LocalStatus.ADDED, LocalStatus.MODIFIED,
            LocalStatus.DELETED, LocalStatus.MISSING, LocalStatus.CONFLICTED);

    private final EventBroadcastingCMAdapter fAdapter;
    private final File fRoot;
    private final Map<File, InternalFileState> fStates = new ConcurrentHashMap<>();
    private final Collection<CMStatusCacheListener> fListeners = new CopyOnWriteArrayList<>();
    private final CMEventListener fAdapterListener = new CMEventListener() {
        @Override
        public void fileStatusChanged(Collection<File> files) {
            refreshQuietly(files);
        }

        @Override
        public void fileContentChanged(Collection<File> files) {
            refreshQuietly(files);
        }

        @Override
        public void allFileStatusAndContentChanged() {
            fStates.clear();
            notifyListeners();
        }
    };

    /**
     * A cache of the sandbox at the root; this cache reads states on the caller's thread, so the
     * interactor and the executor the callers hand are not needed.
     */
    public static AsynchronousCmStatusCache newInstance(EventBroadcastingCMAdapter adapter,
                                                        com.mathworks.cmlink.api.ApplicationInteractor interactor,
                                                        File root, java.util.concurrent.Executor executor) {
        return new AsynchronousCmStatusCache(adapter, root);
    }

    public AsynchronousCmStatusCache(EventBroadcastingCMAdapter adapter, File root) {
        fAdapter = adapter;
        fRoot = root;
        fAdapter.addListener(fAdapterListener);
    }

    @Override
    public File getRoot() {
        return fRoot;
    }

    @Override
    public boolean usingCM() {
        return true;
    }

    @Override
    public EventBroadcastingCMAdapter getAdapter() {
        return fAdapter;
    }

    @Override
    public InternalFileState getFileState(File file) throws ConfigurationManagementException {
        InternalFileState state = fStates.get(file);
        if (state == null) {
            state = fAdapter.getFileState(Collections.singleton(file)).get(file);
            if (state != null) {
                fStates.put(file, state);
            }
        }
        return state;
    }

    @Override
    public Collection<File> getChangeset() throws ConfigurationManagementException {
        Collection<File> changed = new ArrayList<>();
        for (Map.Entry<File, InternalFileState> entry : fAdapter.getStateForAllKnownFilesRecursively(fRoot).entrySet()) {
            fStates.put(entry.getKey(), entry.getValue());
            if (CHANGED.contains(entry.getValue().getLocalStatus())) {
                changed.add(entry.getKey());
            }
        }
        return changed;
    }

    @Override
    public void refresh() throws ConfigurationManagementException {
        Map<File, InternalFileState> states = fAdapter.getStateForAllKnownFilesRecursively(fRoot);
        fStates.clear();
        fStates.putAll(states);
        notifyListeners();
    }

    /**
     * Every refresh here runs on the caller's thread, so none is pending once it returned.
     */
    @Override
    public void waitForAllUpdatesToFinish() {
    }

    @Override
    public void refresh(File file) throws ConfigurationManagementException {
        refresh(Collections.singleton(file));
    }

    @Override
    public void refresh(Collection<File> files) throws ConfigurationManagementException {
        Map<File, InternalFileState> states = fAdapter.getFileState(files);
        for (File file : files) {
            InternalFileState state = states.get(file);
            if (state == null) {
                fStates.remove(file);
            } else {
                fStates.put(file, state);
            }
        }
        notifyListeners();
    }

    /**
     * The adapter reports no repository revisions newer than the sandbox's, so only a file whose
     * state is known is known to be at the latest revision.
     */
    @Override
    public Boolean isLatest(File file) {
        return fStates.containsKey(file) ? Boolean.TRUE : null;
    }

    /** The repository's data is read again with the sandbox's: the adapter gives both at once. */
    @Override
    public void refreshRepositoryData() throws ConfigurationManagementException {
        refresh();
    }

    @Override
    public void refreshRepositoryData(Collection<File> files) throws ConfigurationManagementException {
        refresh(files);
    }

    private void refreshQuietly(Collection<File> files) {
        try {
            refresh(files);
        } catch (ConfigurationManagementException e) {
            fStates.keySet().removeAll(files);
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (CMStatusCacheListener listener : fListeners) {
            listener.update();
        }
    }

    @Override
    public void addListener(CMStatusCacheListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(CMStatusCacheListener listener) {
        fListeners.remove(listener);
    }

    @Override
    public void dispose() {
        fAdapter.removeListener(fAdapterListener);
        fListeners.clear();
        fStates.clear();
    }
}
