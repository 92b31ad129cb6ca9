package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Iterate over a set of directories in a tree structure.
 */

public class TreeDirectoryIterator implements DirectoryIterator {

    private static final long serialVersionUID = 672819377490319611L;

    private ExponentialTreeIterator<String> fTreeIterator;

    /**
     * Constructor
     * 
     * @param pathStructure
     *            Path from the base to the n-th sub-sub-directory.
     */

    public TreeDirectoryIterator(List<String> pathStructure) {
        fTreeIterator = new ExponentialTreeIterator<String>(pathStructure);
    }

    /**
     * Next unique directory in the tree
     * 
     * @return
     */

    @Override
    public File nextDirectory() {
        // Joins the pieces of the next representation with the platform separator. For example,
        // ["a", "b", "c"] gives "a/b/c" on Unix and "a\b\c" on Windows. The result is relative
        // unless the first piece is absolute.
        String path = StringUtils.join(fTreeIterator.nextRepresentation(), File.separator);
        return new File(path);
    }
}
