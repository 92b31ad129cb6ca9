package com.mathworks.deployment.services;

import com.mathworks.project.impl.model.Configuration;
import java.io.File;

/* Stand-in for the host's deployment services (not in any part): a project's main file, in its file set. */
public interface MainFileset {
    void addMainFile(Configuration configuration, String path);

    void removeMainFile(Configuration configuration);

    File getMainFile(Configuration configuration);
}
