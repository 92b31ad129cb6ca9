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

    /** Whether the file is no project file of this framework's own format (a {@code deployment-project} document):
     * an older format that loading converts. */
    public boolean isNonStandardProjectFormat(java.io.File file) {
        try {
            return !"deployment-project".equals(javax.xml.parsers.DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().parse(file).getDocumentElement().getTagName());
        } catch (Exception e) {
            return true;
        }
    }

    /** The package of the project of the kind under the key, into the output (the caller confirms an overwrite):
     * as the engine makes it. */
    public DeploymentProcess createPackageProcess(Configuration configuration, java.io.File projectFile, String typeKey,
                                                  java.io.File output, java.util.concurrent.Callable<Boolean> overwrite)
            throws InvalidProjectException {
        com.mathworks.project.impl.model.PackageType type = null;
        if (configuration.getTarget() != null) {
            for (com.mathworks.project.impl.model.PackageType candidate
                    : configuration.getTarget().getSupportedPackageTypes(configuration.getProject())) {
                if (candidate.getKey().equals(typeKey)) {
                    type = candidate;
                }
            }
        }
        return com.mathworks.project.impl.engine.DeploymentEngine.createPackageProcess(configuration.getProject(), type,
                output, null);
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
