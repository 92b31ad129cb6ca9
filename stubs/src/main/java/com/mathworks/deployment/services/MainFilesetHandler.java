package com.mathworks.deployment.services;

import com.mathworks.project.impl.model.Configuration;
import java.io.File;
import java.util.Iterator;

/* Stand-in for the host's deployment services (not in any part): the main file kept in the project's
 * "fileset.main". */
public class MainFilesetHandler implements MainFileset {
    private static final String MAIN = "fileset.main";

    public void addMainFile(Configuration configuration, String path) {
        configuration.getFileSet(MAIN).add(new File(path));
    }

    public void removeMainFile(Configuration configuration) {
        configuration.getFileSet(MAIN).remove(configuration.getFileSet(MAIN).getFiles());
    }

    /** The main file, or null while the project has none. */
    public File getMainFile(Configuration configuration) {
        Iterator<File> files = configuration.getFileSet(MAIN).getFiles().iterator();
        return files.hasNext() ? files.next() : null;
    }
}
