package com.mathworks.project.impl.settingsui;

import java.io.File;

/** Stand-in for the host's deployment project framework (ResourceManager): the folder of a project's resources. */
public class ResourceManager {
    private final File fDirectory;

    public ResourceManager(File directory) {
        fDirectory = directory;
    }

    public File getResourceDirectory() {
        return fDirectory;
    }

    /** The folder is read from the project's file each time it is asked for, so nothing is held to refresh. */
    public void refreshResourceDirectory() {
    }

    /** Makes the folder; false where it could not be made. */
    public boolean createResourceDirectory() {
        return fDirectory.mkdirs();
    }
}
