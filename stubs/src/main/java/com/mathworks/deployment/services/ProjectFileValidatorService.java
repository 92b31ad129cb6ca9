package com.mathworks.deployment.services;

import java.io.File;
import java.io.FileNotFoundException;

/* Stand-in for the host's deployment services (not in any part): where a project file goes, and whether one is
 * there to open. */
public class ProjectFileValidatorService {
    /** The project file of the name in the folder (".prj" added where the name lacks it); the folder must exist. */
    public static String getValidProjectFileLocation(String location, String projectName) throws FileNotFoundException {
        File folder = new File(location);
        if (!folder.isDirectory()) {
            throw new FileNotFoundException(folder.getAbsolutePath());
        }
        String name = projectName.endsWith(".prj") ? projectName : projectName + ".prj";
        return new File(folder, name).getAbsolutePath();
    }

    public static void validateExistenceOfProjectBeforeOpen(String location) throws FileNotFoundException {
        if (!new File(location).isFile()) {
            throw new FileNotFoundException(new File(location).getAbsolutePath());
        }
    }
}
