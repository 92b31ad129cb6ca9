package com.mathworks.toolbox.slproject.project.util.file;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * <p>
 * <code>PathUtils</code> is a set of static utilities that include: (1) a
 * token for use in project file paths and (2) methods for vivifying and devivifying
 * project file paths.
 * </p>
 */
public class PathUtils {

    /**
     * The token text comes from the project resources, not a literal. Paths made with it must be
     * converted back using the same token.
     */
    public static final String PROJECT_ROOT_TOKEN =
        SlProjectResources.getString("explorer.column.path.rootToken");


    /** This class provides only static utilities and is not instantiated. */
    private PathUtils() { }


    /**
     * Removes a leading portion of a project file's path and replaces it with the
     * {@linkplain #PROJECT_ROOT_TOKEN project root token}.
     *
     * @param file The project file.
     * @param projectRoot The project root.
     * @return A path to the project file with the project root replaced with the
     *         project root token.
     *
     * @throws IOException Thrown if the path of the project file does not start with
     *                     the path of the project root.
     */
    public static String removeProjectRoot(File file, File projectRoot) throws IOException {
        // The shared utility class has the same simple name, hence the fully qualified call.
        return com.mathworks.toolbox.shared.computils.file.PathUtils.removeRoot(file, projectRoot, PROJECT_ROOT_TOKEN);
    }


    /**
     * Removes a leading portion (i.e., the project root) of a collection of project
     * files' paths and replaces them with the {@linkplain #PROJECT_ROOT_TOKEN project
     * root token}.
     *
     * @param projectFiles The project files.
     * @param projectRoot The project root.
     * @return A collection of paths to the project files with the project root replaced
     *         with the project root token.
     *
     * @throws IOException Thrown if the path of any of the project files does not start
     *                     with the path of the project root.
     */
    public static Collection<String> removeProjectRoot(final File projectRoot, Collection<File> projectFiles)
        throws IOException {
        // The root comes first here, unlike the single-file overload. The first file outside the
        // root throws, and no partial result is returned.
        return ListTransformer.transform(projectFiles, new Transformer<File,String,IOException>() {
            public String transform(File file) throws IOException {
                return removeProjectRoot(file, projectRoot);
            }
        });
    }

    /**
     * <p>
     * Replaces a root of a project file with a new project root.
     * </p>
     *
     * @param projectFile The project file.
     * @param newRoot     The new root.
     * @param oldRoot     The old root.
     *
     * @return A path to the project file with the old root replaced with the new root.
     *
     * @throws IOException If the original root doesn't match the beginning of the
     *                     project file.
     */
    public static File replaceRoot(File projectFile, File newRoot, File oldRoot) throws IOException {
        // Strips oldRoot into a token-prefixed path, then swaps the token for newRoot. For
        // example, the file /a/p/m/x.m under old root /a/p with new root /b/q becomes /b/q/m/x.m.
        String relative = com.mathworks.toolbox.shared.computils.file.PathUtils.removeRoot(projectFile, oldRoot, PROJECT_ROOT_TOKEN);

        return new File(com.mathworks.toolbox.shared.computils.file.PathUtils.addRoot(relative, newRoot, PROJECT_ROOT_TOKEN));
    }
}
