package com.mathworks.widgets.find;

import java.awt.Component;

/**
 * Represents a find/replace client -- an entity that can receive find/replace requests and is
 * identified by the instance of <code>FindClientInterface</code>.
 *
 * <p>Client identity (instance of the <code>FindClientInterface</code> object) is used to
 * maintain unique registration with attributes that might change (such as look-in string) as well
 * as a client to the find/replace framework.</p>
 */
public interface FindClientInterface
{
    /**
     * Add a find parent listener for move from one parent to another.
     */
    public void addFindParentListener( FindParentListener listener );

    /**
     * Remove a find parent listener for move from one parent to another.
     */
    public void removeFindParentListener( FindParentListener listener );

    /**
     * Handles any find forward request.
     */
    public void findForward( FindEvent event );

    /**
     * Handles any find back request.
     */
    public void findBack( FindEvent event );

    /**
     * Handles a replace request.
     */
    public void replace( FindEvent event );

    /**
     * Handles a replace all request.
     */
    public void replaceAll( FindEvent event );

    /**
     * Returns the component which is to receive focus and options for a find operation, i.e. the
     * text component that has the selection being searched.
     */
    public Component getInvoker();

    /**
     * Brings the invoker for a find operation to front.
     */
    public void bringForward();
}
