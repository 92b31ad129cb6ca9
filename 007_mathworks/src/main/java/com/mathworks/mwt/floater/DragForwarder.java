package com.mathworks.mwt.floater;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Listens for mouse-drag events and forwards them to the Floater,
 * translated into the Floater's coordinates, once a drag has started
 * inside the Floater.
 */
public class DragForwarder implements MouseListener, MouseMotionListener
{
    private Floater fFloater;
    private boolean fDragging;

    public DragForwarder(Floater floater)
    {
	fFloater = floater;
	fDragging = false;
    }

    /**
     * Whether events are forwarded is decided on the first drag event, since mousePressed does
     * nothing.
     */
    public void mouseDragged(MouseEvent e)
    {
        // The floater must be a Component, since we must have something
        // to dispatch events to.

        if (fFloater instanceof Component)
        {
            Component target = (Component)fFloater;

            if (target.isShowing())
            {
                Dimension tSize = target.getSize();
                Point eventDelta = getDelta(e.getComponent(), target);
                Point p0 = e.getPoint();

		// Set fDragging only if the drag starts inside the floater, so only
		// the floater being dragged gets the mouse-release events.

                if (!fDragging && 
		     ((p0.x >= -eventDelta.x) &&
		      (p0.x < (-eventDelta.x + tSize.width)) &&
		      (p0.y >= -eventDelta.y) &&
		      (p0.y < (-eventDelta.y + tSize.height)) ))
                {
                    // The test moves the floater's bounds into the source component's coordinates.
                    // With the floater 10 right and 20 below the source on screen, eventDelta is
                    // (-10,-20), so p0 must lie in [10, 10+width) by [20, 20+height).
                    fDragging = true;
                }

                if (fDragging)
                {
                    // translatePoint changes this event in place, and the same event object is
                    // then dispatched to the floater.
                    e.translatePoint(eventDelta.x, eventDelta.y);
                    target.dispatchEvent(e);
                }
            }
        }
    }

     /**
      * The drag state is cleared on every release, even when nothing was forwarded, so each drag
      * is tested again from scratch.
      */
     public void mouseReleased(MouseEvent e)
    {
        // The floater must be a Component, since we must have something
        // to dispatch events to.

	if (fDragging && (fFloater instanceof Component))
	{
	    Component target = (Component)fFloater;

	    if (target.isShowing())
	    {
		Point eventDelta;

		eventDelta = getDelta(e.getComponent(), target);
		e.translatePoint(eventDelta.x, eventDelta.y);
		target.dispatchEvent(e);
	    }
	}

	// We are no longer dragging.

	fDragging = false;
    }

    // Gets the delta coordinates between two components.  The coordinates
    // returned are coordinates relative to comp2 of comp1 (0,0 on comp1), 
    // and can be added to 0,0 on comp2 to get to the origin of comp1.

    private Point getDelta(Component comp1, Component comp2)
    {
	// Both components must be showing on screen, as getLocationOnScreen requires.
	Point p1 = comp1.getLocationOnScreen();
	Point pfoo = comp2.getLocationOnScreen();
	Point p2 = new Point();

	// Example: comp1 at screen (110,50) and comp2 at (100,80) give (10,-30).
	p2.x = p1.x - pfoo.x;
	p2.y = p1.y - pfoo.y;

	return p2;
    }

    // ************************************************************
    // Following are unused MouseListener and MouseMotionListener methods
    // which have to be implemented in order to satisfy the interface.
    // ************************************************************

    public void mouseClicked(MouseEvent e) 
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e) 
    {
    }

    public void mouseMoved(MouseEvent e)
    {
    }
}
