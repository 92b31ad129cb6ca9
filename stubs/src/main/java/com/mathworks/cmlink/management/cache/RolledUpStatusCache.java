package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/* Stand-in for the host's source-control link library (not in any part): for each folder, the changed files below it grouped by status, worked out from a status
   cache on an executor each time the cache refreshes. */
public class RolledUpStatusCache implements Disposable {

    private final CmStatusCache fCache;
    private final File fRoot;
    private final Executor fExecutor;
    private final Map<File, Map<LocalStatus, Collection<File>>> fRolledUp = new ConcurrentHashMap<>();
    private final CMStatusCacheListener fListener = this::rollUpLater;

    private RolledUpStatusCache(CmStatusCache cache, File root, Executor executor) {
        fCache = cache;
        fRoot = root;
        fExecutor = executor;
    }

    public static RolledUpStatusCache createActiveInstance(CmStatusCache cache, File root, Executor executor) {
        RolledUpStatusCache rolledUp = new RolledUpStatusCache(cache, root, executor);
        cache.addListener(rolledUp.fListener);
        rolledUp.rollUpLater();
        return rolledUp;
    }

    private void rollUpLater() {
        if (fCache.usingCM()) {
            fExecutor.execute(this::rollUp);
        }
    }

    private void rollUp() {
        Map<File, Map<LocalStatus, Collection<File>>> rolledUp = new ConcurrentHashMap<>();
        for (File file : fCache.getChangeset()) {
            InternalFileState state = fCache.getFileState(file);
            if (state == null) {
                continue;
            }
            for (File dir = file.getParentFile(); dir != null; dir = dir.getParentFile()) {
                rolledUp.computeIfAbsent(dir, d -> new EnumMap<>(LocalStatus.class))
                        .computeIfAbsent(state.getLocalStatus(), s -> new HashSet<>()).add(file);
                if (dir.equals(fRoot)) {
                    break;
                }
            }
        }
        fRolledUp.clear();
        fRolledUp.putAll(rolledUp);
    }

    public boolean hasRolledUpStatus(File folder) {
        return fRolledUp.containsKey(folder);
    }

    public Map<LocalStatus, ? extends Collection<File>> getCachedRolledUpStatus(File folder) {
        Map<LocalStatus, Collection<File>> status = fRolledUp.get(folder);
        return status == null ? new EnumMap<>(LocalStatus.class) : status;
    }

    @Override
    public void dispose() {
        fCache.removeListener(fListener);
    }
}
