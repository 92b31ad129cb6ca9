package com.mathworks.widgets.find;

import java.awt.Frame;

/**
 * A find/replace client: a component that receives the requests of <code>FindDialog</code>.
 * The dialog is placed over the client's parent frame.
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
     * Returns the frame that holds the client; the dialog is placed over it.
     */
    /** The frame the find dialog belongs to: by default the frame that holds the invoker. */
    public default Frame getParentFrame() {
        return (Frame) javax.swing.SwingUtilities.getAncestorOfClass(Frame.class, getInvoker());
    }

    /** The component the find dialog searches, for clients that name it rather than their frame. */
    public default java.awt.Component getInvoker() {
        return null;
    }

    /**
     * Brings the client to front.
     */
    public void bringForward();
}
