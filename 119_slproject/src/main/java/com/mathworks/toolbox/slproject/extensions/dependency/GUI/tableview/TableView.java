/*
 * Factory that builds a TableViewer for a given DependencyViewSet; any ProjectException thrown
 * while the viewer is constructed reaches the caller.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.tableview;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyView;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;

public class TableView implements DependencyViewFactory {
    public DependencyView createView(DependencyViewSet dependencyViewSet) throws ProjectException {
        return new TableViewer(dependencyViewSet);
    }
}
