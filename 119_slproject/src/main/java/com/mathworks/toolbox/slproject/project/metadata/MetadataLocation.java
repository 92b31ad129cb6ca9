/*
 * The directory and core file of a project's metadata store.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import java.io.File;

public interface MetadataLocation {
    File getDirectory();

    File getCoreFile();

    boolean hasCoreFile();
}
