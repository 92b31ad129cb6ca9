package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.util.DependencyPathUtils;

import java.io.File;

import org.apache.commons.collections15.Transformer;

/**
 * Generates tooltips for dependency components. Tooltips
 * display the path to the component relative to the project root.
 */
public class ComponentTooltipTransformer implements Transformer<DependencyComponent, String> {
    private final File fProjectRoot;
    
    public ComponentTooltipTransformer(File projectRoot) {
        fProjectRoot = projectRoot;
    }
    
    @Override
    public String transform(DependencyComponent component) {
        // The tooltip shows the component path with the project root removed, so components inside
        // the project appear as relative paths.
        return DependencyPathUtils.removeProjectRoot(fProjectRoot, component.getPath());
    }
}
