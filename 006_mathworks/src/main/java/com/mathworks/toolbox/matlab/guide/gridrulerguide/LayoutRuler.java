package com.mathworks.toolbox.matlab.guide.gridrulerguide;

import com.mathworks.mwt.MWScrollTarget;
import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.toolbox.matlab.guide.dragdrop.RulerGuideDrag;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A ruler beside the layout area: orientation 1 runs along the top (x), 0 along the left side (y);
 * a label start other than 0 makes the numbers count down from it (a figure's y runs up). It marks the grid's width and the mouse position, scrolls
 * with the area, and a drag out of it places a guide on the area. Hidden rulers keep their place
 * and draw nothing.
 */
public class LayoutRuler extends Component implements MWScrollTarget
{
    private static final int THICKNESS = 16;

    private final LayoutArea fLayoutArea;
    private final int fOrientation;
    private int fGridWidth = LayoutGrid.getDefaulGridSize();
    private boolean fRulerState = true;
    private int fScroll;
    private int fMouse = -1;
    private boolean fShowTracker = true;
    private int fLabelStart;

    public LayoutRuler(LayoutArea area, int orientation, int labelStart)
    {
        fLayoutArea = area;
        fOrientation = orientation;
        fLabelStart = labelStart;
        MouseAdapter drag = new MouseAdapter()
        {
            private RulerGuideDrag fDrag;

            public void mousePressed(MouseEvent e)
            {
                if (!fRulerState)
                    return;
                fDrag = new RulerGuideDrag(fLayoutArea, fOrientation);
                fDrag.mousePressed(e);
            }

            public void mouseDragged(MouseEvent e)
            {
                if (fDrag != null)
                    fDrag.mouseDragged(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                if (fDrag != null)
                    fDrag.mouseReleased(e);
                fDrag = null;
            }
        };
        addMouseListener(drag);
        addMouseMotionListener(drag);
    }

    /** The square that fills the corner where the two rulers meet. */
    public static Component buildMitre()
    {
        return new Component()
        {
            public Dimension getPreferredSize()
            {
                return new Dimension(THICKNESS, THICKNESS);
            }
        };
    }

    public int getOrientation()
    {
        return fOrientation;
    }

    public int getGridWidth()
    {
        return fGridWidth;
    }

    public void setGridWidth(int width)
    {
        if (width > 0)
            fGridWidth = width;
        repaint();
    }

    public boolean getRulerState()
    {
        return fRulerState;
    }

    public void setRulerState(boolean show)
    {
        fRulerState = show;
        repaint();
    }

    public void scrollTo(int x, int y)
    {
        fScroll = fOrientation == 1 ? x : y;
        repaint();
    }

    /** Whether the mouse's position is marked (off in run mode). */
    public void setShowTracker(boolean show)
    {
        fShowTracker = show;
        if (!show)
            fMouse = -1;
        repaint();
    }

    /** The number the labels count down from; 0 counts up from the top. */
    public void setLabelStart(int start)
    {
        fLabelStart = start;
        repaint();
    }

    /** Marks the mouse's position, in the layout area's coordinates, on the ruler. */
    public void doMouseTrackMouseMoved(Point p)
    {
        if (!fShowTracker)
            return;
        fMouse = fOrientation == 1 ? p.x : p.y;
        repaint();
    }

    public Dimension getPreferredSize()
    {
        // the side ruler is as wide as a four-figure label beside its short marks, in the font that
        // the window gives (before it does, the window's default font)
        if (fOrientation == 0)
        {
            Font font = getFont() != null ? getFont() : new Font(Font.DIALOG, Font.PLAIN, 12);
            return new Dimension(getFontMetrics(font).stringWidth("0000") + THICKNESS / 2, THICKNESS);
        }
        return new Dimension(THICKNESS, THICKNESS);
    }

    public void paint(Graphics g)
    {
        Dimension d = getSize();
        g.setColor(Color.white);
        g.fillRect(0, 0, d.width, d.height);
        if (!fRulerState)
            return;
        g.setColor(Color.black);
        int length = fOrientation == 1 ? d.width : d.height;
        int tick = fGridWidth;
        for (int pos = 0; pos - fScroll < length; pos += tick)
        {
            int at = pos - fScroll;
            boolean major = (pos / tick) % 10 == 0;
            int size = major ? THICKNESS : THICKNESS / 3;
            if (fOrientation == 1)
            {
                g.drawLine(at, THICKNESS - size, at, THICKNESS);
                if (major)
                    g.drawString(Integer.toString(pos), at + 2, THICKNESS - 4);
            }
            else
            {
                g.drawLine(major ? 0 : d.width - size, at, d.width, at);
                if (major)
                    g.drawString(Integer.toString(fLabelStart == 0 ? pos : fLabelStart - pos), 1, at + 12);
            }
        }
        if (fMouse >= 0)
        {
            g.setColor(Color.red);
            int at = fMouse - fScroll;
            if (fOrientation == 1)
                g.drawLine(at, 0, at, THICKNESS);
            else
                g.drawLine(0, at, d.width, at);
        }
    }
}
