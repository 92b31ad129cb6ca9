package com.mathworks.toolbox.matlab.guide.palette;

import java.awt.Color;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * What the layout canvas shows for a figure's panel: a container drawn with its border and its
 * title. Border type 0 draws none, any other a frame of the border width in the highlight colour
 * (top and left) and shadow colour (bottom and right). Title positions 0-2 put the title on the
 * top edge (left, centre, right), 3-5 on the bottom edge.
 */
public class PanelProxy extends Container
{
    private String fTitle = "";
    private int fTitlePosition;
    private int fBorderType;
    private int fBorderWidth;
    private Color fHighlight;
    private Color fShadow;

    public void setTitle(String title)
    {
        fTitle = title == null ? "" : title;
        repaint();
    }

    public void setTitlePosition(int position)
    {
        fTitlePosition = position;
        repaint();
    }

    public void setBorder(int type, int width, Color highlight, Color shadow)
    {
        fBorderType = type;
        fBorderWidth = width;
        fHighlight = highlight;
        fShadow = shadow;
        repaint();
    }

    public void paint(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        if (getBackground() != null)
        {
            g.setColor(getBackground());
            g.fillRect(0, 0, w, h);
        }
        FontMetrics fm = g.getFontMetrics();
        int titleHeight = fTitle.isEmpty() ? 0 : fm.getHeight();
        int top = fTitlePosition < 3 ? titleHeight / 2 : 0;
        int bottom = h - 1 - (fTitlePosition < 3 ? 0 : titleHeight / 2);
        if (fBorderType != 0)
        {
            for (int i = 0; i < Math.max(1, fBorderWidth); i++)
            {
                g.setColor(fHighlight == null ? Color.white : fHighlight);
                g.drawLine(i, top + i, w - 1 - i, top + i);
                g.drawLine(i, top + i, i, bottom - i);
                g.setColor(fShadow == null ? Color.gray : fShadow);
                g.drawLine(i, bottom - i, w - 1 - i, bottom - i);
                g.drawLine(w - 1 - i, top + i, w - 1 - i, bottom - i);
            }
        }
        if (titleHeight > 0)
        {
            int tw = fm.stringWidth(fTitle);
            int column = fTitlePosition % 3;
            int x = column == 0 ? 8 : column == 1 ? (w - tw) / 2 : w - tw - 8;
            int y = fTitlePosition < 3 ? fm.getAscent() : h - fm.getDescent();
            if (getBackground() != null)
            {
                g.setColor(getBackground());
                g.fillRect(x - 2, fTitlePosition < 3 ? 0 : h - titleHeight, tw + 4, titleHeight);
            }
            g.setColor(getForeground() == null ? Color.black : getForeground());
            g.drawString(fTitle, x, y);
        }
        super.paint(g);
    }
}
