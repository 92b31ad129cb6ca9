/*
 * Wraps a delegate reference manager and answers reads from a snapshot of its references guarded
 * by a read-write lock: a sorted list, a table from canonical location to reference, and a cache
 * of parent folders already resolved to a root. The snapshot is filled by the first getReferences
 * or isReference call and rebuilt by updateCache under the write lock after each add or remove.
 * getRootReferenceFor tries an exact match, then the longest root containing the file's parent
 * folder.
 */
package com.mathworks.toolbox.slproject.project.references;

import com.mathworks.toolbox.cmlinkutils.threads.lock.AcquiredLock;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A decorator for a FolderReferenceManager instance that performs all mutation and read operations under Lock locks.
 * Read operations on parameterized FolderReference instances are cached, write operations refresh the cache on completion.
 * The type of the References managed usually shares a common type with the type of the wrapped instance.
 *
 * @param <T> the type of the {@link FolderReference} instances managed.
 */
public class CachingFolderReferenceManager<T extends FolderReference> extends FolderReferenceManagerDecorator<T> {

    /**
     * Set only after a fill succeeds and read outside any lock, so it is volatile to make the
     * change visible to other threads.
     */
    private volatile boolean fAccessed = false;
    protected final Lock fReadLock;
    protected final Lock fWriteLock;
    private final Map<File, T> fReferenceLut = new HashMap<File, T>();
    /**
     * A concurrent map because searchParentsForReference writes to it while only the shared read
     * lock is held, so several readers may write at once.
     */
    private final Map<File, T> fRootCache = new ConcurrentHashMap<File, T>();
    private final Collection<T> fReferencesList = new ArrayList<T>();

    public CachingFolderReferenceManager(FolderReferenceManager<T> delegate) {
        super(delegate);
        ReadWriteLock lock = new ReentrantReadWriteLock();
        fReadLock = lock.readLock();
        fWriteLock = lock.writeLock();
    }

    public void updateCache() throws ProjectException {
        // The write lock is reentrant, so addReferences, removeReferences and ensureCachePopulated
        // can call this while already holding it.
        try (AcquiredLock writeLock = AcquiredLock.take(fWriteLock)) {
            // All three structures are cleared together so that no cached parent entry can point
            // at a reference that is no longer present.
            fRootCache.clear();
            fReferenceLut.clear();
            fReferencesList.clear();
            fReferencesList.addAll(sort(super.getReferences()));
            fReferenceLut.putAll(createReferenceLut(fReferencesList));
        }
    }

    private Map<File, T> createReferenceLut(Collection<T> references) {
        Map<File, T> lut = new HashMap<File, T>();
        for (T reference : references) {
            lut.put(convert(reference), reference);
        }
        return lut;
    }

    private File convert(T t) {
        final File file = t.getLocation();
        try {
            // Keys are canonical files so that different spellings of one folder collapse to one
            // key; if canonicalisation fails, the raw location is used.
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file;
        }
    }

    private Collection<T> sort(Collection<T> references) {
        final List<T> list = new ArrayList<T>(references);
        // Each path is worked out once per reference before sorting, falling back to the absolute
        // path on failure, so the comparator does no file system work; "/p/a" sorts before "/p/b".
        final Map<FolderReference, String> canonicalPathLookup = new HashMap<FolderReference, String>();
        for (FolderReference reference : references) {
            try {
                canonicalPathLookup.put(reference, reference.getLocation().getCanonicalPath());
            } catch (IOException e) {
                canonicalPathLookup.put(reference, reference.getLocation().getAbsolutePath());
            }
        }
        Collections.sort(list, new Comparator<FolderReference>() {
            @Override
            public int compare(FolderReference o1, FolderReference o2) {
                final String first = canonicalPathLookup.get(o1);
                final String second = canonicalPathLookup.get(o2);
                return first.compareTo(second);
            }
        });
        return list;
    }

    @Override
    public Collection<T> getReferences() throws ProjectException {
        // Filled before the read lock is taken, because a thread holding a ReentrantReadWriteLock
        // read lock cannot then acquire the write lock.
        ensureCachePopulated();
        try (AcquiredLock readLock = AcquiredLock.take(fReadLock)) {
            return new ArrayList<T>(fReferencesList);
        }
    }

    @Override
    public void addReferences(Collection<T> references) throws ProjectException {
        try (AcquiredLock writeLock = AcquiredLock.take(fWriteLock)) {
            super.addReferences(references);
            updateCache();
        }
    }

    @Override
    public void removeReferences(Collection<T> references) throws ProjectException {
        try (AcquiredLock writeLock = AcquiredLock.take(fWriteLock)) {
            super.removeReferences(references);
            updateCache();
        }
    }

    @Override
    public T getRootReferenceFor(File file) {
        try (AcquiredLock readLock = AcquiredLock.take(fReadLock)) {
            // The file is looked up as given while the keys are canonical, and this method does
            // not trigger a fill, so it sees only what an earlier fill loaded.
            T result = fReferenceLut.get(file);
            if (result != null) {
                return result;
            } else if (file.getParentFile() != null) {
                return searchParentsForReference(file);
            }
            return null;
        }
    }

    /**
     * Looks up the direct parent in fRootCache, then takes the longest root whose path is a prefix
     * of the parent's path. Misses are not cached.
     */
    private T searchParentsForReference(File file) {
        File parent = file.getParentFile();
        T result = fRootCache.get(parent);
        if (result == null) {
            File best = null;
            for (File root : fReferenceLut.keySet()) {
                // The trailing separator stops partial name matches: with root /a/b, parent /a/b/c
                // matches because "/a/b/c/" starts with "/a/b/", but /a/bc does not; a parent
                // equal to the root also matches.
                if ((parent.getAbsolutePath() + File.separator).startsWith(root.getAbsolutePath() + File.separator)) {
                    if (best == null || root.getAbsolutePath().length() > best.getAbsolutePath().length()) {
                        best = root;
                    }
                }
            }
            if (best != null) {
                T r = fReferenceLut.get(best);
                fRootCache.put(parent, r);
                return r;
            }
        }
        return result;
    }

    @Override
    public boolean isReference(File file) throws ProjectException {
        ensureCachePopulated();
        try (AcquiredLock readLock = AcquiredLock.take(fReadLock)) {
            // Exact key match only, so a non-canonical spelling of a reference's folder returns
            // false.
            return fReferenceLut.containsKey(file);
        }
    }

    /**
     * fAccessed is set only after updateCache succeeds, so if updateCache throws, later calls retry
     * the fill.
     */
    private void ensureCachePopulated() throws ProjectException {
        if (!fAccessed) {
            try (AcquiredLock writeLock = AcquiredLock.take(fWriteLock)) {
                updateCache();
                fAccessed = true;
            }
        }
    }

}
