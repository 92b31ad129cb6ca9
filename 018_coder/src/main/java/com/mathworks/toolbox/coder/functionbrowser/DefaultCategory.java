/*
 * A named category whose roots are file artifacts built once from the given files and kept sorted.
 */
package com.mathworks.toolbox.coder.functionbrowser;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

public class DefaultCategory implements FunctionBrowserCategory {

    /**
     * The TreeSet orders entries by File through compareTo and drops files that are already
     * present.
     */
    private final Set<FileArtifact> fFiles = new TreeSet<FileArtifact>();
    private final String fName;

    public DefaultCategory(String name, Set<File> files) {
        fName = name;
        for (File file : files) {
            fFiles.add(new FileArtifact(file));
        }
    }

    public String getName() {
        return fName;
    }

    public Set<Artifact> listRoots() {
        // Each call returns a new set, so callers cannot change fFiles through it.
        return new TreeSet<Artifact>(fFiles);
    }
}
