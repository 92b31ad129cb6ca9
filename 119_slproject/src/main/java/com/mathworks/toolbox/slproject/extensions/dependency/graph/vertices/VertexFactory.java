package com.mathworks.toolbox.slproject.extensions.dependency.graph.vertices;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

/**
 * This class defines a contract for the internal VertexFactory instances.
 *
 * @see VertexCreator
 * @see FileVertex.Factory
 * @see ToolboxVertex.Factory
 */
public interface VertexFactory {
    /**
     * @param type the DependencyType UUID.
     * @return true if this factory can make a DependencyVertex for the given type.
     * @see DependencyType#getUUID()
     */
    boolean canCreate(String type);

    /**
     * Creates a new DependencyVertex given its type and its path.
     *
     * @param type the type of the new vertex.
     * @param path the path of the new vertex.
     *
     * @return the newly created vertex.
     */
    DependencyVertex create(String type, String... path);
}
