/*
 * Looks up the revision of a file under source control. Revisions found by listing are kept in a
 * map that is cleared whenever the CM status cache reports an update. createActiveInstance builds
 * the cache and registers its listener, and dispose unregisters it.
 */
package com.mathworks.toolbox.slproject.project.sourcecontrol;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.management.cache.CMStatusCacheListener;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RevisionCache implements Disposable {

    private final CmStatusCache fCMStatusCache;
    private final CMStatusCacheListener fListener;
    private final Map<File, Revision> fRevisions = new ConcurrentHashMap<File, Revision>();


    /**
     * The constructor does not register the listener; without createActiveInstance, cached
     * revisions are never cleared.
     */
    RevisionCache(final CmStatusCache adapter) {
        fCMStatusCache = adapter;
        fListener = new CMStatusCacheListener() {
            public void update() {
                // when the CM status cache has been updated, it should
                // be safe to discard all possibly out-dated revisions.
                fRevisions.clear();
            }
        };
    }

    private void start() {
        fCMStatusCache.addListener(fListener);
    }

    public void dispose() {
        fCMStatusCache.removeListener(fListener);
    }

    /**
     * Lookup order: no file state gives null; then the cached revision; then the file state's own
     * revision, returned without being stored; then the first element of the adapter's revision
     * list, which is stored. An empty list gives null and stores nothing, so the list is asked for
     * again on the next call.
     */
    public Revision getRevision(final File file) throws ConfigurationManagementException {
        final InternalFileState fileState = fCMStatusCache.getFileState(file);
        if (fileState == null) {
            return null;
        }

        final Revision cachedRevision = fRevisions.get(file);
        if (cachedRevision != null) {
            return cachedRevision;
        }

        final Revision stateRevision = fileState.getRevision();
        if (stateRevision != null) {
            return stateRevision;
        }

        final Collection<Revision> allRevisions = fCMStatusCache.getAdapter().listRevisions(file);
        if (allRevisions.isEmpty()) {
            return null;
        } else {
            final Revision firstRevision = allRevisions.iterator().next();
            fRevisions.put(file, firstRevision);
            return firstRevision;
        }
    }

    public static RevisionCache createActiveInstance(final CmStatusCache adapter) {
        final RevisionCache revisionCache = new RevisionCache(adapter);
        revisionCache.start();
        return revisionCache;
    }
}
