/*
 * A category backed by a project file set: its name comes from the set's definition, and each
 * listRoots call wraps the set's current files in new file artifacts.
 */
package com.mathworks.toolbox.coder.functionbrowser;

import com.mathworks.project.impl.model.FileSetInstance;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class FileSetCategory implements FunctionBrowserCategory {

    private final FileSetInstance fFileSet;

    public FileSetCategory(FileSetInstance fileSet) {
        fFileSet = fileSet;
    }

    public String getName() {
        return fFileSet.getDefinition().getName();
    }

    public Set<Artifact> listRoots() {
        // Unlike DefaultCategory, these roots come back in a HashSet with no defined order.
        Set<Artifact> roots = new HashSet<Artifact>();
        for (File file : (Set<File>) (Set) fFileSet.getFiles()) {
            Artifact a = new FileArtifact(file);
            roots.add(a);
        }
        return roots;
    }

}
