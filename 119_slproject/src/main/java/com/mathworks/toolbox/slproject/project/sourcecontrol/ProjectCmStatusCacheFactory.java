/*
 * Obtains a source control status cache for a project definition directory by handing a stored
 * interactor and the directory to a cache provider, turning any configuration management failure
 * into a project exception.
 */
package com.mathworks.toolbox.slproject.project.sourcecontrol;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.pool.CmStatusCacheProvider;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;

public class ProjectCmStatusCacheFactory {

    private final CmStatusCacheProvider fCacheProvider;
    private final ProjectCMInteractor fProjectCMInteractor;

    public ProjectCmStatusCacheFactory(CmStatusCacheProvider cacheFactory, ProjectCMInteractor interactor) {
        fCacheProvider = cacheFactory;
        fProjectCMInteractor = interactor;
    }

    /**
     * Each call passes the same interactor given at construction, so only the directory varies
     * between requests.
     */
    public CmStatusCache provideCacheFor(File projectDefDir) throws ProjectException {
        try {
            return fCacheProvider.provideCacheFor(fProjectCMInteractor, projectDefDir);
        } catch (ConfigurationManagementException e) {
            // Wraps e with its user message and a message key, so callers need only handle
            // ProjectException.
            throw new CoreProjectException("cmError.cantGetAdapterForProjectDirectory",
                                       ExceptionUtil.getUserMessage(e),
                                       e);
        }
    }
}
