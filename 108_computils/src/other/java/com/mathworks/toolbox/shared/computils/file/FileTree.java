/*
 * Builds a parent-to-children map from a set of files, adding every ancestor of each file up to a
 * root limit. All folders between that root and the files therefore appear as keys.
 */
package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class FileTree
{
    private final Map<File, Collection<File>> fChildFileMap = new HashMap<File, Collection<File>>();

    private final File fRootLimit;


    public FileTree(final Iterable<File> files, final File rootAbsoluteLeaf)
    {
        fRootLimit = rootAbsoluteLeaf;
        for (final File file : files)
        {
            addFile(file);
        }

    }

    /**
     * @return The folders in this file tree that have children
     */

    public Collection<File> getFolders()
    {
        return fChildFileMap.keySet();
    }


    public Collection<File> getChildren(final File file)
    {
        Collection<File> children = fChildFileMap.get(file);
        if (children == null)
        {
            // A folder with no recorded children gets a fresh empty list, and that list is not
            // stored in the map.
            children = new ArrayList<File>();
        }
        return children;
    }


    private void addFile(final File file)
    {
        final File parent = getParent(file);
        if (parent == null)
        {
            return;
        }
        Collection<File> children = fChildFileMap.get(parent);
        if (children == null)
        {
            children = new HashSet<File>();
        }
        children.add(file);
        fChildFileMap.put(parent, children);
        // Recurses upward so that intermediate folders are linked to their own parents, stopping
        // at the root limit or where getParentFile returns null; for example, root /a with file
        // /a/b/c.txt gives /a/b mapped to c.txt and /a mapped to b.
        addFile(parent);
    }

    private File getParent(final File f)
    {
        if (f.equals(fRootLimit))
        {
            return null;
        }
        return f.getParentFile();

    }

}
