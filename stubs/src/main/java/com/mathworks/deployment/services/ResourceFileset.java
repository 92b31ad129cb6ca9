package com.mathworks.deployment.services;

import com.mathworks.project.impl.model.Configuration;
import java.io.File;
import java.util.Set;

/* Stand-in for the host's deployment services (not in any part): the files shipped beside the main file. */
public interface ResourceFileset {
    void addResourceFile(Configuration configuration, String... files);

    void removeResourceFile(Configuration configuration, String... files);

    Set<File> getResourceFiles(Configuration configuration);
}
