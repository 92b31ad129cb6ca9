/*
 * Builds the dependency graph view: createView passes the view set to GraphViewer.newInstance,
 * which constructs the viewer, attaches its listeners, loads the first graph and returns it as the
 * DependencyView.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyView;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;

public class GraphView implements DependencyViewFactory {
    
    public DependencyView createView(final DependencyViewSet viewSet) throws ProjectException {
        final GraphViewer viewer = GraphViewer.newInstance(viewSet);
        return viewer;
    }
}
