package com.mathworks.toolbox.matlab.guide.dragdrop;

import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.toolbox.matlab.guide.gridrulerguide.LayoutGrid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * What the drags on the layout area share: XOR graphics to draw outlines that a second drawing
 * erases, points kept inside the area, and rectangles snapped to its grid.
 */
public abstract class LayoutDragSupport
{
    protected LayoutArea fLayoutArea;

    protected LayoutDragSupport(LayoutArea area)
    {
        fLayoutArea = area;
    }

    /** XOR graphics on the layout area. */
    protected Graphics getXORGraphics()
    {
        return getXORGraphics(false);
    }

    /** XOR graphics on the layout area; clipped to its visible size when clip is set. */
    protected Graphics getXORGraphics(boolean clip)
    {
        Graphics g = fLayoutArea.getGraphics();
        if (clip)
        {
            Dimension d = fLayoutArea.getSize();
            g.clipRect(0, 0, d.width, d.height);
        }
        g.setXORMode(fLayoutArea.getBackground() == null ? Color.white : fLayoutArea.getBackground());
        g.setColor(Color.black);
        return g;
    }

    /** XOR graphics on a whole window, for a drag that starts outside the layout area. */
    protected Graphics getXORGraphics(Window window)
    {
        Graphics g = window.getGraphics();
        g.setXORMode(Color.white);
        g.setColor(Color.black);
        return g;
    }

    /** Moves the point inside the layout area. */
    protected void constrainBounds(Point p)
    {
        Dimension d = fLayoutArea.getSize();
        p.x = Math.max(0, Math.min(p.x, d.width - 1));
        p.y = Math.max(0, Math.min(p.y, d.height - 1));
    }

    /**
     * Moves the rectangle's corner onto the grid when snapping is on, and returns the shift made
     * (0, 0 when none).
     */
    protected Point getSnapRect(Rectangle r)
    {
        LayoutGrid grid = fLayoutArea.getGrid();
        if (grid == null || !grid.getSnapToGrid())
            return new Point(0, 0);
        Point snapped = grid.snap(r.getLocation());
        Point shift = new Point(snapped.x - r.x, snapped.y - r.y);
        r.translate(shift.x, shift.y);
        return shift;
    }

    /** Outlines the whole layout area, the drop target when no container encloses the drop. */
    protected void drawDropOutline(Graphics g)
    {
        Dimension d = fLayoutArea.getSize();
        g.drawRect(0, 0, d.width - 1, d.height - 1);
        g.drawRect(1, 1, d.width - 3, d.height - 3);
    }
}
