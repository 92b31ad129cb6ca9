/*
 * Resolves files to canonical Paths, falling back to absolute ones. It uses them to test whether a
 * file lies under a directory and to build a RelativeUrl from that directory to the file. In
 * getPath and isFileUnderPath, a name that toPath rejects gives null or a File-based parent walk
 * instead of an exception.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.FileUrl;
import com.mathworks.html.RelativeUrl;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HelpPathUtils {

    // Utility class
    private HelpPathUtils() { }

    /**
     * No query parameters and no fragment.
     */
    public static RelativeUrl getRelativeUrlFromPath(FileUrl fileUrl, Path pathParent) {
        return getRelativeUrlFromPath(fileUrl, pathParent, Collections.<String, List<String>>emptyMap(), null);
    }

    public static RelativeUrl getRelativeUrlFromPath(FileUrl fileUrl,
                                                     Path pathParent,
                                                     Map<String, List<String>> queryParameters,
                                                     String urlFragment) {
       // Returns null when the file is outside pathParent or its Path cannot be formed. Example:
       // parent /docs and file /docs/a/b.html give a RelativeUrl for a/b.html.
       if (isFileUnderPath(fileUrl.getFile(), pathParent)) {
            Path pathChild = getPath(fileUrl.getFile());
            if (pathChild != null) {
                Path relativePath = pathParent.relativize(pathChild);
                return new RelativeUrl(relativePath.toString(), queryParameters, urlFragment);
            }
        }
        return null;
    }

    public static Path getPath(File file) {
        try {
            return getPathFromFile(file);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    public static Path getPathFromFile(File file) throws InvalidPathException {
        Path path = null;
        if (file != null) {
            try {
                // The canonical form resolves links and dot segments; on an IOException, the
                // absolute path is used instead.
                path = file.getCanonicalFile().toPath();
            } catch (IOException ioe) {
                path = file.getAbsoluteFile().toPath();
            }
        }
        return path;
    }

    public static String getPathStringFromFile(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException ioe) {
            return file.getAbsolutePath();
        }
    }

    /**
     * The file's canonical path is compared with parentPath as given, so the parent should already
     * be canonical. Path.startsWith matches whole name elements: /docs/ab is not under /docs/a,
     * while /docs/a itself counts as under /docs/a.
     */
    public static boolean isFileUnderPath(File file, Path parentPath) {
        if (parentPath == null) {
            return false;
        }

        try {
            return getPathFromFile(file).startsWith(parentPath);
        } catch (InvalidPathException pathException) {
            // When toPath rejects the name, both sides are compared as File objects instead.
            File parentPathFile = parentPath.toFile();

            try {
                File fullFile = file.getCanonicalFile();
                parentPathFile = parentPathFile.getCanonicalFile();

                return isChildFile(parentPathFile, fullFile);

            } catch (IOException ioe) {
                File fullFile = file.getAbsoluteFile();
                parentPathFile = parentPathFile.getAbsoluteFile();

                return isChildFile(parentPathFile, fullFile);
            }
        }
    }

    private static boolean isChildFile(File parent, File child) {
        if (parent == null ||
            child == null) {
            return false;
        }

        // Walks up from the child; a match with the parent at any level, including the child
        // itself, gives true.
        while (child != null) {
            if (child.equals(parent)) {
                return true;
            }

           child = child.getParentFile();
        }

        return false;
    }
}
