/*
 * Declares a generic selection: callers read the root and the selected entities, or replace the
 * selection, which may throw ProjectException.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.Collection;

public interface SelectionModel<T> {
    void setSelectedEntities(Collection<T> files) throws ProjectException;

    T getRootEntity();

    Collection<T> getSelectedEntities();
}
