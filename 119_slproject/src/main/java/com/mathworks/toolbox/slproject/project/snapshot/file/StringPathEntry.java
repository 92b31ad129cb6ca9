/*
 * A slash-separated path used as a comparison tree node. Whether it is a folder is fixed once, by
 * a DirLookup call in the constructor.
 */
package com.mathworks.toolbox.slproject.project.snapshot.file;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;

public class StringPathEntry implements PathEntry<String> {
    private final String fPath;
    private final boolean fIsDir;
    private final DirLookup fDirLookup;

    public StringPathEntry(final String rawPath, final DirLookup dirLookup) {
        fPath = rawPath;
        fDirLookup = dirLookup;
        // Evaluated once here, so later changes to the lookup do not affect this entry.
        fIsDir = fDirLookup.isDir(rawPath);
    }

    public String getRawPath() {
        return fPath;
    }

    public String getUUID() {
        // Appends the folder flag, so a folder and a file with the same path get different ids,
        // e.g. "a/b" as a folder gives "a/btrue".
        return fPath + isParent();
    }

    public PathEntry<String> getParent() {
        // The empty path is the root and has no parent.
        if (fPath.isEmpty()) {
            return null;
        }

        final int i = fPath.lastIndexOf('/');
        if (i == -1) {
            // A top-level path such as "c" gets the root "" as its parent, built with IsDir so it
            // always counts as a folder.
            return new StringPathEntry("", new IsDir());
        }

        // For "a/b/c" this gives "a/b", which shares this entry's lookup.
        return new StringPathEntry(fPath.substring(0, i), fDirLookup);
    }

    public String getName() {
        final int i = fPath.lastIndexOf('/');
        if (i == -1) {
            return fPath;
        }

        // For "a/b/c" this returns "c"; a path with no slash is returned unchanged.
        return fPath.substring(i + 1);
    }

    public String getFullPath() {
        return fPath;
    }

    public boolean isParent() {
        return fIsDir;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final StringPathEntry that = (StringPathEntry) o;

        // Both the path and the folder flag must match, which is consistent with getUUID and
        // hashCode.
        return fIsDir == that.fIsDir
            && (fPath != null ? fPath.equals(that.fPath) : that.fPath == null);
    }

    public int hashCode() {
        return 31 * (fPath != null ? fPath.hashCode() : 0) + (fIsDir ? 1 : 0);
    }
}
