/*
 * Extends the caching folder manager with a cache of whether each reference has a stored snapshot,
 * keyed by reference type and stored path and guarded by the inherited read-write lock. Snapshot
 * reads and generator requests go straight to the delegate, while storing a snapshot and each
 * rebuild of the reference cache empty the snapshot cache.
 */
package com.mathworks.toolbox.slproject.project.references;

import com.mathworks.toolbox.cmlinkutils.threads.lock.AcquiredLock;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshotGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The {@link CachingProjectReferenceManager} stores snapshots and queries whether a snapshot exists under a Lock lock.
 * Caches {@link Boolean} values based on the stored path and {@link FolderReference} type.
 */
public class CachingProjectReferenceManager extends CachingFolderReferenceManager<ProjectReference> implements ProjectReferenceManager {

    /**
     * Kept with its ProjectReferenceManager type so that the delegate's snapshot methods can be
     * called.
     */
    private final ProjectReferenceManager fDelegate;
    private final Map<Key, Boolean> fCachedStoredSnaphot = new HashMap<Key, Boolean>();

    public CachingProjectReferenceManager(ProjectReferenceManager delegate) {
        super(delegate);
        fDelegate = delegate;
    }

    @Override
    public ProjectSnapshot getSnapshotFor(FolderReference reference) throws ProjectException {
        return fDelegate.getSnapshotFor(reference);
    }

    @Override
    public void storeSnapshot(ProjectReference reference, ProjectSnapshot snapshot) throws ProjectException {
        try (AcquiredLock writeLock= AcquiredLock.take(fWriteLock)) {
            fDelegate.storeSnapshot(reference, snapshot);
            // Cleared after storing so that the next hasSnapshotFor call asks the delegate again.
            clearSnapshotCache();
        }
    }

    private void clearSnapshotCache() {
        fCachedStoredSnaphot.clear();
    }

    @Override
    public boolean hasSnapshotFor(FolderReference reference) throws ProjectException {
        final Key key = new Key(reference);

        try (AcquiredLock readLock = AcquiredLock.take(fReadLock)) {
            final Boolean hasSnapshotFor = fCachedStoredSnaphot.get(key);
            if (hasSnapshotFor != null) {
                return hasSnapshotFor;
            }
        }

        // The read lock is released before the write lock is taken, since a read lock cannot be
        // upgraded; two threads that both miss may each query the delegate, and the later put
        // replaces the earlier one.
        try (AcquiredLock writeLock = AcquiredLock.take(fWriteLock)) {
            final boolean hasSnapshot = fDelegate.hasSnapshotFor(reference);
            fCachedStoredSnaphot.put(key, hasSnapshot);
            return hasSnapshot;
        }
    }

    @Override
    public ProjectSnapshotGenerator getSnapshotGenerator(ProjectManager projectManager) {
        return fDelegate.getSnapshotGenerator(projectManager);
    }

    @Override
    public void updateCache() throws ProjectException {
        try (AcquiredLock writeLock = AcquiredLock.take(fWriteLock)) {
            super.updateCache();
            clearSnapshotCache();
        }
    }

    private final class Key {
        private final String fEntry;

        private Key(FolderReference reference) {
            // Equal type-plus-stored-path strings give equal keys, so two reference objects for
            // the same stored path share one cached answer.
            fEntry = reference.getType() + reference.getStoredPath();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final Key key = (Key) o;
            return Objects.equals(fEntry, key.fEntry);
        }

        @Override
        public int hashCode() {
            return Objects.hash(fEntry);
        }
    }
}
