package com.mathworks.deployment.services;

import com.mathworks.project.impl.model.Configuration;
import java.io.File;

/* Stand-in for the host's deployment services (not in any part): questions the app designer asks of a project
 * file. */
public class AppDesignerDeployableProjectService {
    /** Whether the project file, of the target, has the file as its main file (false where it cannot be opened). */
    public static boolean doesProjectContainMainFile(String projectFile, String mainFile, String targetKey,
                                                     MainFileset mainFileset) {
        try {
            Configuration configuration = ProjectConfigurationFactory.openProject(new File(projectFile).getAbsolutePath(), targetKey);
            File main = mainFileset.getMainFile(configuration);
            return main != null && main.getAbsoluteFile().equals(new File(mainFile).getAbsoluteFile());
        } catch (Exception e) {
            return false;
        }
    }

    /** Opening a project in the host's window: the window is the host's, so this prints the refusal. */
    public static void openProjectInGUIandRunAnalysis(String projectName) {
        System.err.println("The deployment window is the host's: " + projectName + " is not opened.");
    }
}
