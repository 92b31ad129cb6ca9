/*
 * Forwards each of the three SelectionModel calls unchanged to the wrapped model, handing back its
 * results and letting any ProjectException pass through.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.Collection;

public class SelectionModelDecorator<T> implements SelectionModel<T>
{
    private final SelectionModel<T> fDelegate;

    /**
     * The delegate is stored as given, with no null check, so a null delegate fails only on the
     * first forwarded call.
     */
    public SelectionModelDecorator( final SelectionModel<T> delegate )
    {
        fDelegate = delegate;
    }

    @Override public void setSelectedEntities( final Collection<T> files )
        throws ProjectException
    {
        fDelegate.setSelectedEntities( files );
    }

    @Override public T getRootEntity()
    {
        return fDelegate.getRootEntity();
    }

    @Override public Collection<T> getSelectedEntities()
    {
        return fDelegate.getSelectedEntities();
    }

}
