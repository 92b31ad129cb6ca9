/*
 * Base class for integrity checks that depend on the CM status cache. It holds the project manager
 * and the cache for subclasses. It also offers helpers to add files to CM, to test whether CM is
 * in use, and to drop folders when the adapter does not store them. By default, a check applies
 * only while CM is in use. The default runCheck fails with an exception when there is no cache or
 * the adapter is not ready, and passes otherwise.
 */
package com.mathworks.toolbox.slproject.project.integrity.checks;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.behaviour.BasicCMActionManager;
import com.mathworks.cmlink.util.behaviour.CMActionManager;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public abstract class CMProjectCheck extends AbstractProjectCheck {

    protected final ProjectManager fProjectManager;
    protected final CmStatusCache fCmStatusCache;

    public CMProjectCheck(final ProjectManager projectManager,
                          final CmStatusCache cmStatusCache) {
        fProjectManager = projectManager;
        fCmStatusCache = cmStatusCache;
    }

    /**
     * Wraps the cache's adapter in a BasicCMActionManager and adds the files relative to the
     * project root. CM errors are rethrown as a CoreProjectException carrying a resource key and
     * the original message.
     */
    protected void addFilesToCM(final Collection<File> unstoredFiles) throws ProjectException {
        final CMActionManager cmManager = new BasicCMActionManager(fCmStatusCache.getAdapter());
        try {
            cmManager.add(unstoredFiles, fProjectManager.getProjectRoot());
        } catch (ConfigurationManagementException e) {
            throw new CoreProjectException("cmError.unableToAddFiles", e.getMessage(), e);
        }
    }

    protected boolean isCMAvailable() {
        return fCmStatusCache.usingCM();
    }

    protected Collection<File> filterOutFoldersIfNotSupported(final Collection<File> files) throws ProjectException {
        // If the adapter supports FOLDERS_NOT_STORED, folders are not versioned and are filtered
        // out. Example: with that feature, {docs folder, a.m} becomes {a.m}.
        final boolean foldersVersioned = !fCmStatusCache.getAdapter().isFeatureSupported(AdapterSupportedFeature.FOLDERS_NOT_STORED);
        return filterFiles(files, new FileFilterPredicate() {
            @Override
            public boolean accept(File file) throws ProjectException {
                // Include anything if folders are versioned
                // or the file is not a folder.
                return foldersVersioned || !fProjectManager.isDirectory(file);
            }
        });
    }

    /**
     * Builds a new list in iteration order and leaves the input unchanged. An exception from the
     * predicate propagates, and the partial result is discarded.
     */
    protected static Collection<File> filterFiles(final Collection<File> files,
                                                 final FileFilterPredicate filter) throws ProjectException {
        final Collection<File> accepted = new ArrayList<>();
        for (File file : files) {
            if (filter.accept(file)) {
                accepted.add(file);
            }
        }
        return accepted;
    }

    @Override
    public boolean isApplicable() {
        return isCMAvailable();
    }

    @Override
    public boolean runCheck() throws ProjectException {
        // The null test comes first, so that getAdapter is never called on a missing cache.
        if (fCmStatusCache == null || !fCmStatusCache.getAdapter().isReady()) {
            throw new CoreProjectException("canvas.projectChecker.cmIntegrationNotReady");
        }
        return true;
    }

    protected File getProjectRoot() {
        return fProjectManager.getProjectRoot();
    }

    /**
     * A file filter whose test may throw the checked ProjectException, which
     * java.util.function.Predicate cannot do.
     */
    protected interface FileFilterPredicate {

        boolean accept(File file) throws ProjectException;
    }
}
