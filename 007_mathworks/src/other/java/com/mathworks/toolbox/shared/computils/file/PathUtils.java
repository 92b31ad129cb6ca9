/*
 * Converts paths between absolute form and a form where a root folder is replaced by a nominal
 * prefix string; removeRoot and addRoot map in opposite directions.
 */
package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PathUtils {
    private PathUtils() {}

    public static String removeRoot(final File root, File p, String prefixToPutInsteadOfRoot) throws IOException {
        try {
            Path pPath = Paths.get(p.getPath());
            Path rootPath = Paths.get(root.getPath());

            // Paths outside root come back unchanged, with no prefix added.
            if (!pPath.startsWith(rootPath)) {
                return p.getPath();
            }
            else {
                String specialInterpretationOfPrefix = "";
                // With a null prefix only the relative part is returned, e.g. root /r and p /r/a/b
                // give a/b.
                if(prefixToPutInsteadOfRoot != null) {
                    specialInterpretationOfPrefix = prefixToPutInsteadOfRoot + File.separator;
                }
                return specialInterpretationOfPrefix + FileUtil.getRelativePath(root, p);
            }
        } catch (InvalidPathException e){
            throw new IOException(e);
        }
    }

    public static String addRoot(String path, File root, String rootNominalString) throws IOException {
        String absolutePath = path;
        // Only paths beginning with the prefix plus a separator are resolved; e.g. prefix R, path
        // R/x, root /r gives /r/x.
        if (path.startsWith(rootNominalString + File.separator)) {

            try {
                Path relative = Paths.get(path.substring(rootNominalString.length() + File.separator.length()));
                Path rootPath = Paths.get(root.getPath());
                absolutePath = rootPath.resolve(relative).toString();
            } catch (InvalidPathException e){
                throw new IOException(e);
            }

        }
        return absolutePath;
    }

}
