package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

import java.io.File;
import java.io.IOException;

/**
 * Vertex transformer that generates the relative file path for a given node.
 * 
 *
 */
public class FilePathData implements DataTransformer<DependencyVertex> {
    
    /**
     * The stable transformer identifier.
     * <p>
     * Do not change the value as it is used in saved files.
     * </p>
     */
    public static final String ID = "file";

    /**
     * The project root to be used for computing absolute paths outside the
     * root.
     */
    private final File fProjectRoot;

    /**
     * Constructs a new vertex transformer that will be using the given project
     * root as its root path.
     * 
     * @param projectRoot 
     *        The project root; must not be {@code null}.
     */
    public FilePathData(File projectRoot) {
        // Paths under this root are stored relative to it.
        fProjectRoot = projectRoot;
    }

    public String getID() {
        return ID;
    }

    public Class<DependencyVertex> getType() {
        return DependencyVertex.class;
    }

    /**
     * Serializes the given vertex's file path into a string-based
     * context dependent format using:
     * {@link SerializerUtils#removeProjectRoot(File, File)} and
     * {@link SerializerUtils#serializeFilePath(String)}.
     * 
     * @param vertex 
     *        The dependency vertex; must not be {@code null}.
     * 
     * @return A string representation of the vertex.
     */
    public String transform(DependencyVertex vertex) {
        // The vertex is expected to carry a file.
        File file = vertex.getFile();
        
        // The root is removed first, then the path is encoded; deserialize undoes these steps in
        // reverse.
        return SerializerUtils.serializeFilePath(
                SerializerUtils.removeProjectRoot(fProjectRoot, file));
    }
    
    /**
     * Deserializes the given string into a file path by undoing the operations
     * performed by {@link #transform(DependencyVertex)} and adding an absolute
     * path to the given {@code projectRoot} via 
     * {@link SerializerUtils#addProjectRoot(String, File)}.
     * 
     * @throws IOException
     *             If the project root is missing but required.
     */
    public static String deserialize(String value, File projectRoot) throws IOException {
        // Decoding comes before adding the root, the reverse of the order used in transform.
        return SerializerUtils.addProjectRoot(
                SerializerUtils.deserializeFilePath(value),
                projectRoot);
    }
}
