package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ImmutableFileTree implements FileTree {
    private final Map<File, Collection<File>> fChildFileMap;
    private final File fRootLimit;

    public ImmutableFileTree(Iterable<File> files, File rootLimit) {
        // Maps each parent folder to its children
        fChildFileMap = new HashMap<File, Collection<File>>();
        fRootLimit = rootLimit;
        for (File file : files) {
            addFile(file);
        }
    }

    /**
     * @return A Collection of all the folders in the file set e.g. ("/foo", "/foo/bar")
     */
    @Override
    public Collection<File> getFolders() {
        // The map is not changed after construction, so this key view stays fixed.
        return fChildFileMap.keySet();
    }

    /**
     * A filename is any file which has no children
     * Note:The set of files is a subtree of the canonical tree ie ("/home/foo", "/home/foo.a" is valid on Unix but not on Windows)
     *      Therefore filenames (not folders) contain the canonical unique identifier of that file
     *
     * @param path The file to get the children for
     * @return the children of the file path
     *
     */
    public Collection<File> getChildren(File path) {
        // Lookup uses File.equals on the path as given, so the argument must match the stored form
        // exactly.
        Collection<File> children = fChildFileMap.get(path);
        // Return an empty collection rather than null for a missing entry
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    private void addFile(File file) {
        // Adds the file to its parent, then works up the tree towards the root limit
        File parent = getParent(file);
        if (parent == null) {
            return;
        }
        Collection<File> children = fChildFileMap.get(parent);
        if (children == null) {
            children = new HashSet<File>();
        }
        // Add the file being processed as a shallow reference to the parent
        children.add(file);
        fChildFileMap.put(parent, children);
        // Recursively process entry
        addFile(parent);
    }

    private File getParent(File file){
        // The walk up stops at the root limit. The limit can be a key but is never added as a
        // child. If it is not an ancestor, the walk goes up to the file system root.
        if (file.equals(fRootLimit)){
            return null;
        }
        return file.getParentFile();
    }

}
