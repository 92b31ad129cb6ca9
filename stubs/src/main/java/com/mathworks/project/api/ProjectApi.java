package com.mathworks.project.api;

import com.mathworks.project.impl.model.Configuration;

/** Stand-in for the host's deployment project framework (ProjectApi): makes a project's processes; called members
 * only. */
public class ProjectApi {
    private static final ProjectApi INSTANCE = new ProjectApi();

    public static ProjectApi getInstance() {
        return INSTANCE;
    }

    public static boolean hasInstance() {
        return true;
    }

    /** The build of the project: its target's build command, run on a thread of its own when started. */
    public DeploymentProcess createBuildProcess(Configuration configuration, java.io.File projectFile)
            throws InvalidProjectException {
        Command build = configuration.getTarget() == null ? null : configuration.getTarget().createBuildCommand(configuration);
        if (build == null) {
            throw new InvalidProjectException();
        }
        return new DeploymentProcess(configuration, SubProcessType.USER_REQUESTED_BUILD, build);
    }
}
