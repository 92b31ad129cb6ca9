package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.project.util.graph.GraphConstants;

import java.awt.Stroke;

import org.apache.commons.collections15.Transformer;

/**
 * Choose an edge line style for dependency edges based upon whether the
 * edge represents a derived relationship or not.
 */
public class EdgeStrokeTransformer implements
Transformer<DependencyEdge, Stroke> {

    @Override 
    public Stroke transform(DependencyEdge edge) {
        // Derived edges are dashed and all others use the highlighted stroke. This matches
        // DependencyEdgeShapeFactory, which draws derived edges as straight lines.
        if (edge.getRelationshipType().equals(Types.DERIVED)) {
            return GraphConstants.EDGE_STROKE_DASHED;
        } else {
            return GraphConstants.EDGE_STROKE_HIGHLIGHTED;
        }
    }
}
