package com.mathworks.toolbox.slproject.extensions.dependency.graph.vertices;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

import java.util.Arrays;
import java.util.Collection;

/**
 * A factory responsible for choosing the actual DependencyVertex
 * implementation type given a dependency type and another string representing it's location.
 */
public class VertexCreator {
    /**
     * Order matters: the first factory whose canCreate accepts the uuid wins.
     */
    private static final Collection<VertexFactory> FACTORIES = Arrays.asList(
            new FileVertex.Factory(),
            new ToolboxVertex.Factory(),
            new BaseWorkspaceVertex.Factory()
    );

    private VertexCreator() {}

    /**
     * Creates a new DependencyVertex.
     *
     * @param locations the dependency name parts to be converted into a vertex.
     * @param uuid the UUID of the return value.
     * @return the created DependencyVertex.
     *
     * @see DependencyVertex
     */
    public static DependencyVertex create(String[] locations, String uuid) {
        for(VertexFactory factory : FACTORIES) {
            if(factory.canCreate(uuid)) {
                return factory.create(uuid, locations);
            }
        }

        // Types no factory accepts get a DefaultVertex, so every uuid yields a vertex.
        return new DefaultVertex(uuid, locations);
    }
}
