package com.mathworks.deployment.services;

import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.impl.model.Configuration;

/* Stand-in for the host's deployment services (not in any part): building and packaging a project. */
public interface PackagingActions {
    void buildProject(Configuration configuration);

    void packageProject(Configuration configuration) throws InvalidProjectException, PackagingException;

    BuildProcessMonitor packageProjectAsync(Configuration configuration) throws InvalidProjectException;

    boolean isPackagingFinished(Configuration configuration);

    boolean isBuildOutdated(Configuration configuration);
}
