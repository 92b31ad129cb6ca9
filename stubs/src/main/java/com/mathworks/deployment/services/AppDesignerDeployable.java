package com.mathworks.deployment.services;

/* Stand-in for the host's deployment services (not in any part): a scripting service that the app designer asks
 * about the deployment projects of an app. */
public interface AppDesignerDeployable {
    boolean doesProjectContainMainFile(String projectFilePath, String mainFilePath);

    void openProjectInGUIandRunAnalysis(String projectFilePath);
}
