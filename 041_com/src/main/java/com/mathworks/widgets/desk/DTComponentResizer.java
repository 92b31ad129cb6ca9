/*
 * Resizes a component by dragging its border. Mouse moves pick a resize cursor from the inset band
 * and corner zone under the pointer. A press records the pointer in parent coordinates, the
 * starting bounds, and the allowed range for a moving left or top edge. Each drag then rebuilds
 * the bounds from the pointer's offset, clamps them to the minimum and maximum sizes, and lays the
 * component out again. The current cursor type is the shared state telling drags which edges move,
 * and setDragPermitted can switch individual edges off.
 */
package com.mathworks.widgets.desk;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/*
 * Class that handles mouse events for resizing a rectangular component.
 */

class DTComponentResizer extends MouseInputAdapter
{
    Component   fComponentToResize;
    int         fCurrentCursor  = Cursor.DEFAULT_CURSOR;
    Point       fInitialPoint;
    Rectangle   fInitialBounds;
    /**
     * Allowed range of x and y for a moving left or top edge: past the limit the width or height
     * would fall below the minimum, and below the lower value it would exceed the maximum.
     */
    int         fXLimit, fYLimit, fXLower, fYLower;
    boolean     fButtonDown;
    boolean     fChangedBounds;
    /**
     * Indexed by the SwingConstants edge values and sized to the largest of them plus one; true
     * means that edge cannot be grabbed.
     */
    boolean[]   fExcludeEdge    = new boolean[1 + Math.max(Math.max(SwingConstants.NORTH, SwingConstants.SOUTH), Math.max(SwingConstants.EAST, SwingConstants.WEST))];

    /**
     * Length in pixels, measured along an edge from each end, within which a grab resizes two
     * edges at once.
     */
    public static final int CORNER_THRESHOLD    = 16;

    DTComponentResizer()
    {
    }

    DTComponentResizer(Component ctr)
    {
        fComponentToResize = ctr;
    }

    protected Component getComponentToResize()
    {
        return fComponentToResize;
    }

    /**
     * The insets set the width of each grab band on the four sides.
     */
    protected Insets getResizeInsets()
    {
        if (getComponentToResize() instanceof JComponent)
            return ((JComponent) getComponentToResize()).getInsets();
        return null;
    }

    protected Dimension getMinimumSize()
    {
        return getComponentToResize().getMinimumSize();
    }

    protected Dimension getMaximumSize()
    {
        // No upper limit by default; subclasses may override.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    void setDragPermitted(int edge, boolean allowed)
    {
        // edge must be one of NORTH, SOUTH, EAST or WEST from SwingConstants.
        assert edge < fExcludeEdge.length; 
        fExcludeEdge[edge] = !allowed;
    }

    public void mousePressed(MouseEvent e)
    {
        fButtonDown = true;
        prepareForDrag(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        fButtonDown = false;
        fInitialPoint = null;
        fInitialBounds = null;
        // Final layout only if a drag actually changed the bounds.
        if (fChangedBounds) {
            getComponentToResize().invalidate();
            getComponentToResize().validate();
            getComponentToResize().repaint();
            fChangedBounds = false;
        }
    }

    public void mouseExited(MouseEvent e)
    {
        // Leave cursor unchanged while the button is down.
        if (!fButtonDown && fCurrentCursor != Cursor.DEFAULT_CURSOR) {
            // A null cursor makes the component inherit its parent's cursor again.
            getComponentToResize().setCursor(null);
            fCurrentCursor = Cursor.DEFAULT_CURSOR;
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        // The default cursor means the press was not on a resize band, so nothing resizes.
        if (fCurrentCursor == Cursor.DEFAULT_CURSOR)
            return;

        if (fInitialPoint == null) {
            // Somehow missed a mousePressed event.
            prepareForDrag(e);
            return;
        }

        Rectangle bounds = getComponentToResize().getBounds();

        // Convert to the parent's coordinate space.
        Point convertedPoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), getComponentToResize().getParent());
        int dx = convertedPoint.x - fInitialPoint.x;
        int dy = convertedPoint.y - fInitialPoint.y;

        // Change X and width.
        if (fCurrentCursor == Cursor.W_RESIZE_CURSOR
                || fCurrentCursor == Cursor.NW_RESIZE_CURSOR || fCurrentCursor == Cursor.SW_RESIZE_CURSOR)
        {
            // WEST or NORTHWEST or SOUTHWEST
            bounds.x = fInitialBounds.x + dx;
            // The right edge stays fixed. Example: x 100, width 300, min width 100 gives fXLimit
            // 300; dx 250 makes x 350, clamped to 300, and width 50, which the minimum clamp below
            // raises to 100.
            bounds.width = fInitialBounds.width - dx;
            if (bounds.x > fXLimit)
                bounds.x = fXLimit;
            if (bounds.x < fXLower)
                bounds.x = fXLower;
        }

        // Change Y and height.
        if (fCurrentCursor == Cursor.N_RESIZE_CURSOR
                || fCurrentCursor == Cursor.NW_RESIZE_CURSOR || fCurrentCursor == Cursor.NE_RESIZE_CURSOR)
        {
            // NORTH or NORTHWEST or NORTHEAST
            bounds.y = fInitialBounds.y + dy;
            // Same as for x: the bottom edge stays fixed and y is kept within fYLower..fYLimit.
            bounds.height = fInitialBounds.height - dy;
            if (bounds.y > fYLimit)
                bounds.y = fYLimit;
            if (bounds.y < fYLower)
                bounds.y = fYLower;
        }

        // Change width.
        if (fCurrentCursor == Cursor.E_RESIZE_CURSOR || fCurrentCursor == Cursor.NE_RESIZE_CURSOR
                || fCurrentCursor == Cursor.SE_RESIZE_CURSOR)
        {
            // EAST or NORTHEAST or SOUTHEAST
            bounds.width = fInitialBounds.width + dx;
        }

        // Change height.
        if (fCurrentCursor == Cursor.S_RESIZE_CURSOR || fCurrentCursor == Cursor.SE_RESIZE_CURSOR
                || fCurrentCursor == Cursor.SW_RESIZE_CURSOR)
        {
            // SOUTH or SOUTHEAST or SOUTHWEST
            bounds.height = fInitialBounds.height + dy;
        }

        // For east and south edges this clamp is the only size limit.
        Dimension minSize = getMinimumSize();
        if (bounds.width < minSize.width)
            bounds.width = minSize.width;
        if (bounds.height < minSize.height)
            bounds.height = minSize.height;

        Dimension maxSize = getMaximumSize();
        if (bounds.width > maxSize.width)
            bounds.width = maxSize.width;
        if (bounds.height > maxSize.height)
            bounds.height = maxSize.height;

        getComponentToResize().setBounds(bounds);

        // Laying out on every drag keeps the children in step while the user drags.
        getComponentToResize().invalidate();
        getComponentToResize().validate();
        getComponentToResize().repaint();

        fChangedBounds = true;
    }

    public void mouseMoved(MouseEvent e)
    {
        // The pointer point is in component coordinates here and is compared with the component's
        // own size.
        int cursor = getCursorType(e.getPoint());

        // Only change cursor when necessary.
        if (cursor != fCurrentCursor) {
            fCurrentCursor = cursor;
            getComponentToResize().setCursor(cursor == Cursor.DEFAULT_CURSOR ? null : Cursor.getPredefinedCursor(cursor));
        }
    }

    private void prepareForDrag(MouseEvent e)
    {
        // Parent coordinates, so the reference point does not shift as the component's own origin
        // moves.
        fInitialPoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), getComponentToResize().getParent());
        fInitialBounds = getComponentToResize().getBounds();
        Dimension minSize = getMinimumSize();
        Dimension maxSize = getMaximumSize();
        if (fCurrentCursor == Cursor.W_RESIZE_CURSOR
                || fCurrentCursor == Cursor.NW_RESIZE_CURSOR || fCurrentCursor == Cursor.SW_RESIZE_CURSOR)
        {
            // Example: x 100, width 300, min width 100 gives fXLimit 300, so the left edge can
            // move right at most 200 pixels.
            fXLimit = fInitialBounds.x + fInitialBounds.width - minSize.width;
            fXLower = fInitialBounds.x + fInitialBounds.width - maxSize.width;
        }
        if (fCurrentCursor == Cursor.N_RESIZE_CURSOR
                || fCurrentCursor == Cursor.NW_RESIZE_CURSOR || fCurrentCursor == Cursor.NE_RESIZE_CURSOR)
        {
            fYLimit = fInitialBounds.y + fInitialBounds.height - minSize.height;
            fYLower = fInitialBounds.y + fInitialBounds.height - maxSize.height;
        }
    }

    /**
     * Edges are tested west, north, east, south in that order, so a point in two bands takes the
     * first one tested. Within a band, the 16-pixel corner zone picks a diagonal cursor. Example:
     * size 200x100 with 4-pixel insets; (2,90) gives SW because 90+16 > 100, (150,2) gives N, and
     * (190,2) gives NE. An excluded edge is skipped and the next test applies.
     */
    int getCursorType(Point point)
    {
        Insets insets = getResizeInsets();
        Dimension size = getComponentToResize().getSize();
        if (point.x < insets.left && !fExcludeEdge[SwingConstants.WEST])
        {
            // WEST, NORTHWEST, SOUTHWEST
            if (point.y < CORNER_THRESHOLD && !fExcludeEdge[SwingConstants.NORTH])
                return Cursor.NW_RESIZE_CURSOR;
            else if (point.y + CORNER_THRESHOLD > size.height
                     && !fExcludeEdge[SwingConstants.SOUTH])
                return Cursor.SW_RESIZE_CURSOR;
            else
                return Cursor.W_RESIZE_CURSOR;
        }
        else if (point.y < insets.top && !fExcludeEdge[SwingConstants.NORTH])
        {
            // NORTH, NORTHWEST, NORTHEAST
            if (point.x < CORNER_THRESHOLD && !fExcludeEdge[SwingConstants.WEST])
                return Cursor.NW_RESIZE_CURSOR;
            else if (point.x + CORNER_THRESHOLD > size.width
                     && !fExcludeEdge[SwingConstants.EAST])
                return Cursor.NE_RESIZE_CURSOR;
            else
                return Cursor.N_RESIZE_CURSOR;
        }
        else if (point.x + insets.right >= size.width && !fExcludeEdge[SwingConstants.EAST])
        {
            // EAST, NORTHEAST, SOUTHEAST
            if (point.y < CORNER_THRESHOLD && !fExcludeEdge[SwingConstants.NORTH])
                return Cursor.NE_RESIZE_CURSOR;
            else if (point.y + CORNER_THRESHOLD > size.height
                     && !fExcludeEdge[SwingConstants.SOUTH])
                return Cursor.SE_RESIZE_CURSOR;
            else
                return Cursor.E_RESIZE_CURSOR;
        }
        else if (point.y + insets.bottom >= size.height && !fExcludeEdge[SwingConstants.SOUTH])
        {
            // SOUTH, SOUTHWEST, SOUTHEAST
            if (point.x < CORNER_THRESHOLD && !fExcludeEdge[SwingConstants.WEST])
                return Cursor.SW_RESIZE_CURSOR;
            else if (point.x + CORNER_THRESHOLD > size.width
                     && !fExcludeEdge[SwingConstants.EAST])
                return Cursor.SE_RESIZE_CURSOR;
            else
                return Cursor.S_RESIZE_CURSOR;
        }
        else
            return Cursor.DEFAULT_CURSOR;
    }
}
