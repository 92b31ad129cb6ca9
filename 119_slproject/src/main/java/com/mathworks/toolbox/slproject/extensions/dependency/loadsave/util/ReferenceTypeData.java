package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;

/**
 * Edge transformer used to identify the type of a reference.
 * 
 *
 */
public class ReferenceTypeData implements DataTransformer<DependencyEdge> {
    
    /**
     * The stable transformer identifier.
     * <p>
     * Do not change the value as it is used in saved files.
     * </p>
     */
    public static final String ID = "type";
    
    public String getID() {
        return ID;
    }

    public Class<DependencyEdge> getType() {
        return DependencyEdge.class;
    }

    public String transform(DependencyEdge edge) {
        // Saved as the type's UUID; the edge must have a reference type.
        return edge.getReferenceType().getUUID();
    }

}
