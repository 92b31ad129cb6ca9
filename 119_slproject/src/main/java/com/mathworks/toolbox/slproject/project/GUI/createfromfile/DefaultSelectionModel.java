package com.mathworks.toolbox.slproject.project.GUI.createfromfile;

import com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets.SelectionModel;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class DefaultSelectionModel<T> implements SelectionModel<T>
{
    private final T fRootEntity;
    private final AtomicReference<Collection<T>> fSelection =
            new AtomicReference<Collection<T>>(Collections.<T>emptySet());

    public DefaultSelectionModel(T rootEntity)
    {
        fRootEntity = rootEntity;
    }

    @Override
    public void setSelectedEntities(Collection<T> selection)
    {
        // The collection is stored as given, without copying, and null is accepted.
        fSelection.set(selection);
    }

    @Override
    public T getRootEntity()
    {
        return fRootEntity;
    }

    @Override
    public Collection<T> getSelectedEntities()
    {
        return fSelection.get();
    }
}
