/*
 * Turns each dependency edge into the UUID of its relationship type, stored under the key
 * "relationship", so a graph writer can record edge types as plain strings.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;

/**
 * Data transformer for exposing dependency types info for data-serialization purposes.
 *
 */
public class RelationshipTypeData implements DataTransformer<DependencyEdge>
{

    /**
     * Key under which this transformer's output is stored and looked up; it must match whatever
     * reader looks the data up.
     */
    public static final String ID = "relationship";

    //--    --------------------------------------------------------------------
    //--    PUBLIC ACCESS
    //--    ====================================================================

    public RelationshipTypeData()
    {
    }

    @Override
    public String getID()
    {
        return ID;
    }

    @Override
    public Class<DependencyEdge> getType()
    {
        return DependencyEdge.class;
    }

    @Override
    public String transform(DependencyEdge instance)
    {
        // Only the type's UUID is emitted; nothing about the edge's endpoints goes into this
        // value.
        return instance.getRelationshipType().getUUID();
    }

}
