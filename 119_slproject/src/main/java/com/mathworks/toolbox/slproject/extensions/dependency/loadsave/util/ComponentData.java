package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyType;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

/**
 * Component path data.
 * <p>
 * Contains one per edge. Provides the ability to identify where a component is
 * stored on the file system, regardless of file extension.
 * </p>
 * 
 *
 */
public abstract class ComponentData implements DataTransformer<DependencyEdge> {
    
    /**
     * Only references whose base type is a MATLAB file get file-path encoding; all other paths are
     * stored only relative to the root.
     */
    private static final Collection<DependencyType> FILE_REF_TYPES = Arrays.asList(new DependencyType[]{Types.MATLAB_FILE});
    
    /**
     * The root folder for the project.
     */
    private final File fProjectRoot;

    
    /**
     * Constructs a data instance that uses the given root-folder as its 
     * reference point for computing relative/absolute paths.
     * 
     * @param projectRoot
     *        The project root folder; must not be {@code null}.
     */
    private ComponentData(File projectRoot) {
        // Root stripped from component paths on save and added back in deserialize.
        fProjectRoot = projectRoot;
    }
    
    public Class<DependencyEdge> getType() {
        return DependencyEdge.class;
    }
    
    /**
     * Returns null when the edge has no component on this side.
     */
    public String transform(DependencyEdge edge) {
        DependencyComponent component = getPath(edge);
        
        if (component == null) {
            return null;
        }
        
        // The root is removed before file-path encoding; deserialize reverses these steps in the
        // opposite order.
        String path = SerializerUtils.removeProjectRoot(fProjectRoot, component.getPath());
        
        // If necessary, use file path serialization
        if (isFileType(edge.getReferenceType())) {
            path = SerializerUtils.serializeFilePath(path);
        }
        
        return path;
    }

    
    /**
     * The actual component, as provided by the subclasses.
     */
    protected abstract DependencyComponent getPath(DependencyEdge edge);
    
    //
    //  Utilities
    //

    /**
     * Determines whether the given component type is a file type,
     * as defined by the collection {@link #FILE_REF_TYPES}.
     * @param type
     *     the component type to check
     */
    private static boolean isFileType(DependencyType type) {
        // Compares base types, so subtypes of a file type also count as file types.
        type = type.getBaseType();
        for (DependencyType fileType : FILE_REF_TYPES) {
            if (type.equals(fileType)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Deserializes the upstream path data string generated
     * by {@link SerializerUtils#removeProjectRoot(File, String)} into
     * an absolute path.
     * 
     * @param upstreamPath
     *            the path to a component upstream of an edge (file)
     * @param referenceType
     *            the reference type to use for determining the
     *            deserialization method
     * @param projectRoot
     *            the root of the project
     *            
     * @return an absolute representation of the upstream file path
     *         based on the data stored in an edge
     * 
     * @throws IOException
     *             If an I/O error occurs
     * @see SerializerUtils#addProjectRoot(String, File)
     */
    public static String deserialize(String upstreamPath, String referenceType, File projectRoot)
                throws IOException {
        
        // Null passes through unchanged, matching the null that transform writes for a missing
        // component.
        if (upstreamPath == null) {
            
            return null;
            
        } else if (isFileType(DependencyType.getType(referenceType))) {
            
            upstreamPath = SerializerUtils.deserializeFilePath(upstreamPath);
            
        }
        
        // IOException from adding the root propagates to the caller.
        return SerializerUtils.addProjectRoot(upstreamPath, projectRoot);
    }

    
    //
    //  Sub-classes
    //
    
    
    /**
     * Data identifying the upstream component of an edge.
     */
    public static class Upstream extends ComponentData {
        
        /**
         * The stable transformer identifier.
         * <p>
         * Do not change the value as it is used in saved files.
         * </p>
         */
        public static final String ID = "component";
        
        /**
         * The ID "component" marks values taken from the upstream side of an edge.
         */
        public Upstream(File projectRoot) {
            super(projectRoot);
        }
        
        public String getID() {
            return ID;
        }
        
        protected DependencyComponent getPath(DependencyEdge edge) {
            return edge.getUpstreamComponent();
        }
    }
    
    /**
     * Data identifying the downstream component of an edge.
     */
    public static class Downstream extends ComponentData {
        
        /**
         * The stable transformer identifier.
         * <p>
         * Do not change the value as it is used in saved files.
         * </p>
         */
        public static final String ID = "reference";
        
        /**
         * The ID "reference" marks values taken from the downstream side of an edge.
         */
        public Downstream(File projectRoot) {
            super(projectRoot);
        }
        
        public String getID() {
            return ID;
        }
        
        protected DependencyComponent getPath(DependencyEdge edge) {
            return edge.getDownstreamComponent();
        }
    }
}
