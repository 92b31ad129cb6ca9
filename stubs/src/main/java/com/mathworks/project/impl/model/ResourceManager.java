package com.mathworks.project.impl.model;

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

    public void createResourceDirectory() {
        fDirectory.mkdirs();
    }
}
