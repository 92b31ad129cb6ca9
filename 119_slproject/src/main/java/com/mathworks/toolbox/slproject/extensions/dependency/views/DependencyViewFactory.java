package com.mathworks.toolbox.slproject.extensions.dependency.views;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

/**
 * Makes one kind of dependency view for a view set.
 */
public interface DependencyViewFactory {
    DependencyView createView(DependencyViewSet viewSet) throws ProjectException;
}
