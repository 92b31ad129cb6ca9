package com.mathworks.deployment.services;

import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.api.UnavailableTargetException;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.ProjectManager;

/* Stand-in for the host's deployment services (not in any part): opens a project file of a target. */
public class ProjectConfigurationFactory {
    /** The configuration of the project file; a file of another target is refused. */
    public static Configuration openProject(String location, String targetKey)
            throws InvalidFormatException, UnavailableTargetException, InvalidProjectException {
        Configuration configuration = ProjectManager.load(new java.io.File(location), null, null).getConfiguration();
        if (!targetKey.equals(configuration.getTargetKey())) {
            throw new UnavailableTargetException();
        }
        return configuration;
    }
}
