package com.mathworks.project.impl.engine;

import com.mathworks.project.api.Command;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.model.Configuration;

/** Stand-in for the host's deployment project framework (DeploymentEngine): makes processes of commands. */
public final class DeploymentEngine {
    private DeploymentEngine() {
    }

    public static DeploymentProcess createProcess(Configuration configuration, Command... commands) {
        return new DeploymentProcess(configuration, null, commands);
    }

    /** A process of the given kind; whether the project is saved first is the host's. */
    public static DeploymentProcess createProcess(Configuration configuration, boolean saveFirst,
                                                  com.mathworks.project.api.SubProcessType type, Command... commands) {
        return new DeploymentProcess(configuration, type, commands);
    }

    /** The packaging of the project: its target's build command (the package type's own steps are the plug-in
     * file's, which defines none here); a target without a build command is refused. */
    public static DeploymentProcess createPackageProcess(com.mathworks.project.impl.model.Project project,
                                                         com.mathworks.project.impl.model.PackageType type,
                                                         java.io.File output, Object unused)
            throws com.mathworks.project.api.InvalidProjectException {
        Configuration configuration = project.getConfiguration();
        Command build = configuration.getTarget() == null ? null : configuration.getTarget().createBuildCommand(configuration);
        if (build == null) {
            throw new com.mathworks.project.api.InvalidProjectException();
        }
        return new DeploymentProcess(configuration, com.mathworks.project.api.SubProcessType.USER_REQUESTED_PACKAGE, build);
    }

    /** The build of the project: its target's build command; a target without one is refused. */
    public static DeploymentProcess createBuildProcess(com.mathworks.project.impl.model.Project project)
            throws com.mathworks.project.api.InvalidProjectException {
        Configuration configuration = project.getConfiguration();
        Command build = configuration.getTarget() == null ? null : configuration.getTarget().createBuildCommand(configuration);
        if (build == null) {
            throw new com.mathworks.project.api.InvalidProjectException();
        }
        return new DeploymentProcess(configuration, com.mathworks.project.api.SubProcessType.USER_REQUESTED_BUILD, build);
    }

    /** A step's process; the host's engine runs the step's script, which no stand-in command does here. */
    public static DeploymentProcess createWorkflowStepProcess(com.mathworks.project.impl.model.Project project,
                                                              com.mathworks.project.impl.model.WorkflowStep step)
            throws com.mathworks.project.api.InvalidProjectException {
        return new DeploymentProcess(project.getConfiguration(), null);
    }
}
