/*
 * Presents a vertex filter container as a file filter container. Each file filter set here is
 * wrapped in a FileFilterAdapter before it reaches the delegate. Listener registration and
 * disposal go straight through to the delegate.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.filtering;

import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;

public class FileFilterContainerAdapter implements FilterContainer<File, ProjectManager, ProjectException> {

    private final FilterContainer<DependencyVertex, ProjectManager, ProjectException> fDelegate;

    public FileFilterContainerAdapter(FilterContainer<DependencyVertex, ProjectManager, ProjectException> delegateContainer) {
        fDelegate = delegateContainer;
    }

    public Filter<File, ProjectManager, ProjectException> getFilter() {
        // Always null. The file filter passed to setFilter is not kept here, so it cannot be read
        // back.
        return null;
    }

    public void setFilter(Filter<File, ProjectManager, ProjectException> fileFilter) {
        // Null stays null, so clearing the filter here also clears it on the delegate.
        fDelegate.setFilter(fileFilter == null ? null : new FileFilterAdapter(fileFilter));
    }

    /**
     * Listeners are attached to the delegate itself, so they receive the delegate's notifications
     * directly.
     */
    public void add(Listener listener) {
        fDelegate.add(listener);
    }

    public void remove(Listener listener) {
        fDelegate.remove(listener);
    }

    public void dispose() {
        fDelegate.dispose();
    }
}
