/*
 * Lets the mouse resize a component by dragging its border insets. mouseMoved picks a resize
 * cursor from where the pointer sits, and mousePressed records the starting point and bounds.
 * mouseDragged moves the grabbed edges by the pointer's offset while keeping the minimum size, and
 * mouseReleased clears the drag state and redoes layout. The handlers share the cursor type held
 * in fCurrentCursor: 0, which is Cursor.DEFAULT_CURSOR, means no border is grabbed, and then drags
 * change nothing.
 */
package com.mathworks.mwswing.desk;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

class DTComponentResizer extends MouseInputAdapter
{
    /**
     * The no-argument constructor leaves this null, in which case only an override of
     * getComponentToResize supplies a component.
     */
    Component fComponentToResize;

    /**
     * The cursor type chosen by getCursorType on the last move; 0 equals Cursor.DEFAULT_CURSOR and
     * means no edge is grabbed.
     */
    int     fCurrentCursor   = 0;
    /**
     * The press point and the bounds, in the parent's coordinates, and null between drags. The
     * parent is used because the component's own origin moves while its west or north edge is
     * dragged.
     */
    Point   fInitialPoint;
    Rectangle fInitialBounds;
    /**
     * The largest x the west edge may reach, and the largest y the north edge may reach for
     * fYLimit, so the opposite edge stays put once the minimum size is hit. Each is computed only
     * for the cursors that move that edge.
     */
    int     fXLimit;
    int     fYLimit;
    boolean fButtonDown;
    /**
     * Set once a drag has applied new bounds, so that mouseReleased redoes layout only after an
     * actual resize.
     */
    boolean fChangedBounds;
    
    //  Allow the mouse to resize the component within 16 pixels from the 
    //  corner. Otherwise it is considered a resize on that side.
    
    public static final int CORNER_THRESHOLD = 16;

    DTComponentResizer()
    {
    }
    
    DTComponentResizer(Component componentToResize)
    {
        fComponentToResize = componentToResize;
    }

    //  Override the following two methods to change the component that is
    //  resized or the insets used as resize borders (insets are only
    //  available by default when the component is a JComponent).
    
    protected Component getComponentToResize()
    {
        return fComponentToResize;
    }
    
    protected Insets getResizeInsets()
    {
        if (getComponentToResize() instanceof JComponent)
        {
            return ((JComponent)getComponentToResize()).getInsets();
        }
        
        return null;
    }
    
    //  We can't resize below this size
    
    protected Dimension getMinimumSize()
    {
        return getComponentToResize().getMinimumSize();
    }

    //  Handle the mouse input
    
    public void mousePressed(MouseEvent event) 
    {
        fButtonDown = true;
        prepareForDrag(event);
    }

    public void mouseReleased(MouseEvent event) 
    {
        fButtonDown = false;
        fInitialPoint = null;
        fInitialBounds = null;
        
        if (fChangedBounds)
        {
            getComponentToResize().invalidate();
            getComponentToResize().validate();
            getComponentToResize().repaint();
            
            fChangedBounds = false;
        }
    }

    public void mouseExited(MouseEvent event)
    {
        // The cursor is kept while a button is down, so a drag that leaves the component still
        // shows the resize cursor.
        if (!fButtonDown && fCurrentCursor != 0)
        {
            getComponentToResize().setCursor(null);
            fCurrentCursor = 0;
        }
    }
    
    //  Determine what resize function we are performing and set the new size
    //  of the component.

    public void mouseDragged(MouseEvent event)
    {
        // Zero means the press was not on a border, so the drag moves nothing.
        if (fCurrentCursor == 0)
            return;

        // With no press baseline recorded, this event only becomes the baseline and moves nothing.
        if (fInitialPoint == null)
        {
            prepareForDrag(event);
            return;
        }

        Rectangle r = getComponentToResize().getBounds();
    	Point end = SwingUtilities.convertPoint(
    		event.getComponent(), event.getPoint(), 
    		getComponentToResize().getParent());
        
        int dx = end.x - fInitialPoint.x;
        int dy = end.y - fInitialPoint.y;
                
        if (fCurrentCursor == Cursor.W_RESIZE_CURSOR
        ||  fCurrentCursor == Cursor.NW_RESIZE_CURSOR
        ||  fCurrentCursor == Cursor.SW_RESIZE_CURSOR)
        {
            // Example: initial x 100, width 200 and minimum width 50 give fXLimit 250. A drag with
            // dx 180 yields x 280 and width 20; x is clamped to 250 here and width is raised to 50
            // below, so the right edge stays at 300.
            r.x = fInitialBounds.x + dx;
            r.width = fInitialBounds.width - dx;
            
            if (r.x > fXLimit)
            {
            	r.x = fXLimit;
            }
        }

        if (fCurrentCursor == Cursor.N_RESIZE_CURSOR
        ||  fCurrentCursor == Cursor.NW_RESIZE_CURSOR
        ||  fCurrentCursor == Cursor.NE_RESIZE_CURSOR)
        {
            r.y = fInitialBounds.y + dy;
            r.height = fInitialBounds.height - dy;
            
            if (r.y > fYLimit)
            {
            	r.y = fYLimit;
            }
        }

        if (fCurrentCursor == Cursor.E_RESIZE_CURSOR
        ||  fCurrentCursor == Cursor.NE_RESIZE_CURSOR
        ||  fCurrentCursor == Cursor.SE_RESIZE_CURSOR)
        {
            // East and south drags change only the size, because the origin stays fixed.
            r.width = fInitialBounds.width + dx;
        }

        if (fCurrentCursor == Cursor.S_RESIZE_CURSOR
        ||  fCurrentCursor == Cursor.SE_RESIZE_CURSOR
        ||  fCurrentCursor == Cursor.SW_RESIZE_CURSOR)
        {
            r.height = fInitialBounds.height + dy;
        }
        
        // The minimum clamp comes after all edges are set, so it completes the west and north
        // limits applied above.
        Dimension min = getMinimumSize();
        
        if (r.width < min.width)
        {
            r.width = min.width;
        }
        
        if (r.height < min.height)
        {
            r.height = min.height;
        }
        
        // Layout is redone on every drag step so the contents follow the live size.
        getComponentToResize().setBounds(r);
        getComponentToResize().invalidate();
        getComponentToResize().validate();
        getComponentToResize().repaint(); 
        
        fChangedBounds = true;
    }

    //  Show the Cursor as the appropriate resize cursor
    
    public void mouseMoved(MouseEvent event)
    {
        int cursor = getCursorType(event.getPoint());
        
        if (cursor != fCurrentCursor)
        {
            fCurrentCursor = cursor;
            
            // A null cursor makes the component use its parent's cursor again.
            Cursor c = (cursor == 0) ? null : Cursor.getPredefinedCursor(cursor);
            getComponentToResize().setCursor(c);
        }
    }
    
    /*
     *  Setup for dragging
     */
    private void prepareForDrag(MouseEvent event)
    {
        // This is recorded even when no border is grabbed; mouseDragged then ignores it.
        fInitialPoint = SwingUtilities.convertPoint(
                event.getComponent(), event.getPoint(),
                getComponentToResize().getParent());

        fInitialBounds = getComponentToResize().getBounds();
        
        Dimension min = getMinimumSize();
        
        if (fCurrentCursor == Cursor.W_RESIZE_CURSOR
        ||  fCurrentCursor == Cursor.NW_RESIZE_CURSOR
        ||  fCurrentCursor == Cursor.SW_RESIZE_CURSOR)
        {
        	// The right edge minus the minimum width; the west edge may not pass this point.
        	fXLimit = fInitialBounds.x + fInitialBounds.width - min.width;
        }

        if (fCurrentCursor == Cursor.N_RESIZE_CURSOR
        ||  fCurrentCursor == Cursor.NW_RESIZE_CURSOR
        ||  fCurrentCursor == Cursor.NE_RESIZE_CURSOR)
        {
        	fYLimit = fInitialBounds.y + fInitialBounds.height - min.height;
        }
    }
    
    /*
     *  Determine the correct cursor type (represented by region) for the
     *  current cursor location.
     */
    int getCursorType(Point p)
    {
        Insets i = getResizeInsets();
        Dimension d = getComponentToResize().getSize();

        // Sides are tested west, north, east, then south, so a point in both the left and top
        // insets is settled by the west test. Within a side, being fewer than CORNER_THRESHOLD
        // pixels from either end gives the diagonal cursor. Example: with left inset 4 and height
        // 300, (2,10) gives NW, (2,290) gives SW and (2,150) gives W.
        if (p.x <= i.left)
        {
            if (p.y < CORNER_THRESHOLD)
                return Cursor.NW_RESIZE_CURSOR;
            if (p.y + CORNER_THRESHOLD > d.height)
                return Cursor.SW_RESIZE_CURSOR;
            
            return Cursor.W_RESIZE_CURSOR;
        }

        if (p.y <= i.top)
        {
            if (p.x < CORNER_THRESHOLD)
                return Cursor.NW_RESIZE_CURSOR;
            if (p.x + CORNER_THRESHOLD > d.width)
                return Cursor.NE_RESIZE_CURSOR;
            
            return Cursor.N_RESIZE_CURSOR;
        }
        
        if (p.x + i.right >= d.width)
        {
            if (p.y < CORNER_THRESHOLD)
                return Cursor.NE_RESIZE_CURSOR;
            if (p.y + CORNER_THRESHOLD > d.height)
                return Cursor.SE_RESIZE_CURSOR;
            
            return Cursor.E_RESIZE_CURSOR;
        }

        if (p.y + i.bottom >= d.height)
        {
            if (p.x < CORNER_THRESHOLD)
                return Cursor.SW_RESIZE_CURSOR;
            if (p.x + CORNER_THRESHOLD > d.width)
                return Cursor.SE_RESIZE_CURSOR;
            
            return Cursor.S_RESIZE_CURSOR;
        }

        // Cursor.DEFAULT_CURSOR is 0, which the handlers treat as no resize.
        return Cursor.DEFAULT_CURSOR;
    }
}
