/*
 * Turns each dependency vertex into the UUID of its type, stored under the key "node.type", so a
 * graph writer can record vertex types as strings.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

/**
 * Data transformer for exposing vertex types for data-serialization purposes.
 *
 */
public class VertexTypeData implements DataTransformer<DependencyVertex>
{

    public static final String ID = "node.type";

    //--    --------------------------------------------------------------------
    //--    PUBLIC ACCESS
    //--    ====================================================================

    public VertexTypeData()
    {
    }

    @Override
    public String getID()
    {
        return ID;
    }

    @Override
    public Class<DependencyVertex> getType()
    {
        return DependencyVertex.class;
    }

    @Override
    public String transform(DependencyVertex instance)
    {
        // Emits only the type's UUID; the vertex path is written separately by the "node.path"
        // transformer.
        return instance.getType().getUUID();
    }

}
