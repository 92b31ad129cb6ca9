package com.mathworks.toolbox.matlab.guide.gridrulerguide;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

/**
 * The layout area's grid and guides: the grid's width in pixels, whether it and the guides are
 * shown, and whether placed objects snap to the grid lines. Targets are told when snapping is turned
 * on or off.
 */
public class LayoutGrid
{
    private static final int DEFAULT_GRID_SIZE = 10;

    private int fGridWidth = DEFAULT_GRID_SIZE;
    private boolean fShowGrid = true;
    private boolean fShowGuides = true;
    private boolean fSnapToGrid;
    private final Vector<RulerGuide> fGuides = new Vector<>();
    private final Vector<LayoutGridTarget> fTargets = new Vector<>();

    public static int getDefaulGridSize()
    {
        return DEFAULT_GRID_SIZE;
    }

    public int getGridWidth()
    {
        return fGridWidth;
    }

    public void setGridWidth(int width)
    {
        if (width > 0)
            fGridWidth = width;
    }

    public boolean getShowGrid()
    {
        return fShowGrid;
    }

    public void setShowGrid(boolean show)
    {
        fShowGrid = show;
    }

    public boolean getShowGuides()
    {
        return fShowGuides;
    }

    public void setShowGuides(boolean show)
    {
        fShowGuides = show;
    }

    public boolean getSnapToGrid()
    {
        return fSnapToGrid;
    }

    public void setSnapToGrid(boolean snap)
    {
        fSnapToGrid = snap;
        for (LayoutGridTarget t : new Vector<>(fTargets))
            t.snapToGridChanged(snap);
    }

    public void addLayoutGridTarget(LayoutGridTarget target)
    {
        fTargets.add(target);
    }

    public void removeLayoutGridTarget(LayoutGridTarget target)
    {
        fTargets.remove(target);
    }

    public void addGuide(RulerGuide guide)
    {
        fGuides.add(guide);
    }

    public void removeGuide(RulerGuide guide)
    {
        fGuides.remove(guide);
    }

    public Vector getGuides()
    {
        return new Vector<>(fGuides);
    }

    /** The point moved to the nearest grid crossing when snapping is on; else the point itself. */
    public Point snap(Point p)
    {
        if (!fSnapToGrid)
            return new Point(p);
        return new Point(Math.round((float)p.x / fGridWidth) * fGridWidth,
                         Math.round((float)p.y / fGridWidth) * fGridWidth);
    }

    /** Draws the grid lines and the guides over an area of the given size. */
    public void paint(Graphics g, int width, int height)
    {
        Color old = g.getColor();
        if (fShowGrid)
        {
            g.setColor(Color.lightGray);
            for (int x = fGridWidth; x < width; x += fGridWidth)
                g.drawLine(x, 0, x, height);
            for (int y = fGridWidth; y < height; y += fGridWidth)
                g.drawLine(0, y, width, y);
        }
        if (fShowGuides)
        {
            g.setColor(Color.blue);
            for (RulerGuide guide : fGuides)
            {
                if (guide.getOrientation() == 0)
                    g.drawLine(guide.getLocation(), 0, guide.getLocation(), height);
                else
                    g.drawLine(0, guide.getLocation(), width, guide.getLocation());
            }
        }
        g.setColor(old);
    }
}
