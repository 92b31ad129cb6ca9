/*
 * Implements the source-control status facade on a CmStatusCache, with revisions read from a
 * separate RevisionCache. Each method runs its work as a lambda through
 * MatlabAPIUtils.processMatlabAPIJavaCall. Inside the lambda, ConfigurationManagementException is
 * rethrown as CoreProjectException, which the lambda is allowed to throw.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.project.sourcecontrol.RevisionCache;

import java.io.File;
import java.util.Collection;

public class MatlabAPICMStatusCacheFacade implements CMStatusCacheFacade {

    private final CmStatusCache fCMStatusCache;
    private final RevisionCache fRevisionCache;

    public MatlabAPICMStatusCacheFacade(CmStatusCache cache, RevisionCache revCache) {
        fCMStatusCache = cache;
        fRevisionCache = revCache;
    }

    @Override
    public Collection<File> getChangeset() throws MatlabAPIException {
        return MatlabAPIUtils.processMatlabAPIJavaCall(() -> {
            try {
                // The cache is refreshed before it is read, so the changeset reflects the current
                // state rather than the last refresh.
                fCMStatusCache.refresh();
                return fCMStatusCache.getChangeset();
            } catch (ConfigurationManagementException e) {
                throw new CoreProjectException(e);
            }
        });
    }

    @Override
    public void refresh() throws MatlabAPIException {
        MatlabAPIUtils.processMatlabAPIJavaCall(() -> {
            try {
                fCMStatusCache.refresh();
            } catch (ConfigurationManagementException e) {
                throw new CoreProjectException(e);
            }
            // Returns null only to fit the value-returning call; a refresh has no result.
            return null;
        });
    }

    @Override
    public InternalFileState getFileState(final File queriedFile) throws MatlabAPIException {
        // There is no refresh here: the state comes from whatever the cache last loaded.
        return MatlabAPIUtils.processMatlabAPIJavaCall(() -> fCMStatusCache.getFileState(queriedFile));
    }

    @Override
    public Revision getRevision(final File queriedFile) throws MatlabAPIException {
        return MatlabAPIUtils.processMatlabAPIJavaCall(() -> {
            try {
                // Revisions come from the RevisionCache, not from the status cache.
                return fRevisionCache.getRevision(queriedFile);
            } catch (ConfigurationManagementException e) {
                throw new CoreProjectException(e);
            }
        });
    }

    @Override
    public boolean usingCM() throws MatlabAPIException {
        return MatlabAPIUtils.processMatlabAPIJavaCall(() -> fCMStatusCache.usingCM());
    }

    @Override
    public String getRepositorySpecifier(final File queriedFile) throws MatlabAPIException {
        return MatlabAPIUtils.processMatlabAPIJavaCall(() -> {
            try {
                final InternalCMAdapter adapter = fCMStatusCache.getAdapter();
                // With no adapter, the specifier is the empty string rather than an error;
                // getSystemName below does the same.
                return adapter == null ? "" : adapter.getRepositorySpecifier(queriedFile);
            } catch (ConfigurationManagementException e) {
                throw new CoreProjectException(e);
            }
        });
    }

    @Override
    public String getSystemName() throws MatlabAPIException {
        return MatlabAPIUtils.processMatlabAPIJavaCall(() -> {
            final InternalCMAdapter adapter = fCMStatusCache.getAdapter();
            return adapter != null ? adapter.getSystemName() : "";
        });
    }
}
