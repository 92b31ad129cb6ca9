package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;

import org.apache.commons.collections15.Transformer;

/**
 * Uses the name of a dependency component as its label.
 */
public class ComponentLabelTransformer implements Transformer<DependencyComponent, String> {

    /**
     * The label is the component name exactly as returned, with no path or project root added.
     */
    @Override
    public String transform(DependencyComponent component) {
        return component.getName();
    }
}
