package com.mathworks.mwt.window;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 *
 * Constrains the window to a specified minimum and maximum size.
 */
public class MWWindowResizer extends ComponentAdapter
{
    /**
     * Sentinel meaning no maximum. Sizes above it are still clamped down to it.
     */
    public static final int NO_LIMIT = 30000;

    private int fMinWidth;
    private int fMinHeight;

    private int fMaxWidth;
    private int fMaxHeight;

    private boolean fErase;

    /**
     *
     * @param minWidth The minimum width.
     * @param minHeight The minimum height.
     * @param maxWidth The maximum width.
     * @param maxHeight The maximum height.
     * @param erase True to erase the window when it is resized, false
     *              otherwise.
     */
    public MWWindowResizer(int minWidth, int minHeight,
                           int maxWidth, int maxHeight,
                           boolean erase)

    {
        fMinWidth = minWidth;
        fMinHeight = minHeight;

        fMaxWidth = maxWidth;
        fMaxHeight = maxHeight;

        fErase = erase;
    }

    public MWWindowResizer(int minWidth, int minHeight, int maxWidth, int maxHeight)
    {
        this(minWidth, minHeight, maxWidth, maxHeight, false);
    }

    public MWWindowResizer(int minWidth, int minHeight)
    {
        this(minWidth, minHeight, NO_LIMIT, NO_LIMIT, false);
    }

    public MWWindowResizer(int minWidth, int minHeight, boolean erase)
    {
        this(minWidth, minHeight, NO_LIMIT, NO_LIMIT, erase);
    }

    public MWWindowResizer()
    {
        // The default limits are a 100 by 100 minimum and no practical maximum.
        this(100, 100, NO_LIMIT, NO_LIMIT, false);
    }

    public void setEraseOnResize(boolean erase)
    {
        fErase = erase;
    }

    //--------------------------------------------------------------------------
    // Keeps the window's size within the minimum and maximum limits.
    //==========================================================================
    public void componentResized(ComponentEvent e)
    {
        boolean changed = false;
        Rectangle r = e.getComponent().getBounds();

        // Each dimension is clamped independently and the minimum is checked first. If the minimum
        // exceeds the maximum, for example min 100 and max 50, width 30 becomes 100 and width 200
        // becomes 50.
        if (r.width < fMinWidth)
        {
            r.width = fMinWidth;
            changed = true;
        }
        else if (r.width > fMaxWidth)
        {
            r.width = fMaxWidth;
            changed = true;
        }
        if (r.height < fMinHeight)
        {
            r.height = fMinHeight;
            changed = true;
        }
        else if (r.height > fMaxHeight)
        {
            r.height = fMaxHeight;
            changed = true;
        }

        // Clear the drawing area.
        if (fErase)
        {
            // getGraphics may return null when the component is not displayable, and erasing is
            // then skipped. The erase uses the clamped size and runs even when nothing changed.
            Graphics g =  e.getComponent().getGraphics();
            if (g != null)
            {
                g.clearRect(0, 0, r.width, r.height);
                g.dispose();
            }
        }

        // Resize the window.
        if (changed)
        {
            // Bounds are set only when clamped. The resize event this causes finds the size within
            // limits, so it does not loop.
            e.getComponent().setBounds(r.x, r.y, r.width, r.height);
        }
    }
}
