/*
 * Converts between file paths and marker-prefixed references: removeRoot swaps a root directory
 * prefix for a marker, and addRoot resolves such a reference back under a root. Both wrap a
 * malformed path's InvalidPathException in an IOException.
 */
package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PathUtils
{
    private PathUtils()
    {
    }

    public static String removeRoot(File root, File file, String marker)
        throws IOException
    {
        Path child;
        Path start;

        try {
            child = Paths.get(file.getPath());
            start = Paths.get(root.getPath());
        } catch (InvalidPathException e) {
            throw new IOException(e);
        }

        // The test compares whole name elements without touching the disk, so with root /a the
        // file /ab/x is not under it and comes back unchanged.
        if (!child.startsWith(start)) {
            return file.getPath();
        }

        final String ref = FileUtil.getRelativePath(root, file);

        return marker == null ? ref : marker + File.separator + ref;
    }

    public static String addRoot(String ref, File root, String marker)
        throws IOException
    {
        if (!ref.startsWith(marker + File.separator)) {
            return ref;
        }

        Path relativePath;
        Path rootPath;

        try {
            // With marker $R and ref $R/b/c.m, this skips the marker plus one separator, leaving
            // b/c.m to resolve against root.
            relativePath = Paths.get(ref.substring(marker.length() + File.separator.length()));
            rootPath = Paths.get(root.getPath());
        } catch (InvalidPathException e) {
            throw new IOException(e);
        }

        return rootPath.resolve(relativePath).toString();
    }
}
