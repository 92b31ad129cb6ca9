package com.mathworks.toolbox.javabuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the component archive from a folder.
 */
public class MWCtfDirectorySource extends MWCtfSource {
    private final File fDirectory;

    public MWCtfDirectorySource(String path) {
        fDirectory = new File(path);
    }

    public InputStream getInputStream(String componentName) throws IOException {
        File archive = new File(fDirectory, archiveName(componentName));
        return archive.isFile() ? new FileInputStream(archive) : null;
    }

    public String toString() {
        return "the folder " + fDirectory.getPath();
    }
}
