package com.mathworks.deployment.services;

import java.io.File;
import java.util.Set;

/* Stand-in for the host's deployment framework (not in any part): takes the files that the file analysis found. */
public interface FileConsumer {
    void provideFiles(Set<File> files);
}
