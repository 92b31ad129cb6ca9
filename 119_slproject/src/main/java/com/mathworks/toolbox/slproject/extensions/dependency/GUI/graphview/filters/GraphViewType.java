package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.filters;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.project.util.graph.graph.GraphFilter;

/**
 * A graph view that is identified by its UUID and supplies the filter used to build its graph.
 */
public interface GraphViewType extends Unique
{

    /**
     * @return the graph filter applied for this graph view
     */
    public GraphFilter<DependencyGraph> getFilter();

}
