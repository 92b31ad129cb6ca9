package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

import org.apache.commons.collections15.Transformer;

/**
 * Uses the name of a dependency vertex as its label.
 */
public class VertexLabelTransformer implements Transformer<DependencyVertex, String> {
    
    @Override
    public String transform(DependencyVertex vertex) {
        // The label is the vertex name exactly as returned, with nothing shortened or added.
        return vertex.getName();
    }
}
