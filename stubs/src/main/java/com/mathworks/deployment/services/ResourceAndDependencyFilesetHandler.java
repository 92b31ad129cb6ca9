package com.mathworks.deployment.services;

import com.mathworks.project.impl.model.Configuration;
import java.io.File;
import java.util.Set;

/* Stand-in for the host's deployment services (not in any part): the shared resources kept in the project's
 * "fileset.resources", each by its absolute path. */
public class ResourceAndDependencyFilesetHandler implements ResourceFileset {
    private static final String RESOURCES = "fileset.resources";

    public void addResourceFile(Configuration configuration, String... files) {
        for (String file : files) {
            configuration.getFileSet(RESOURCES).add(new File(file).getAbsoluteFile());
        }
    }

    public void removeResourceFile(Configuration configuration, String... files) {
        for (String file : files) {
            configuration.getFileSet(RESOURCES).remove(new File(file).getAbsoluteFile());
        }
    }

    public Set<File> getResourceFiles(Configuration configuration) {
        return configuration.getFileSet(RESOURCES).getFiles();
    }
}
