/*
 * Panel with fixed insets that, after its normal buffered paint, draws a one-pixel bevel:
 * decoration colour 7 on the left and top edges, and colour 9 on the right and bottom.
 */
package com.mathworks.beans.editors.iconeditor;

import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Graphics;
import java.awt.Insets;

class BevelPanel extends MWPanel
{
    private Insets fInsets;

    BevelPanel(int top, int left, int right, int bottom)
    {
        // Insets takes bottom before right, so the arguments are reordered here to keep each side
        // matched.
        fInsets = new Insets(top, left, bottom, right);
    }

    BevelPanel()
    {
        this(1, 1, 1, 1);
    }

    public Insets getInsets()
    {
        return fInsets;
    }

    public void bufferedPaint(Graphics g)
    {
        int w = getSize().width;
        int h = getSize().height;
        super.bufferedPaint(g);


        g.setColor(Decorations.getColor(7));
        g.drawLine(0, h-2, 0, 0);
        g.drawLine(1, 0, w-1, 0);

        g.setColor(Decorations.getColor(9));
        g.drawLine(w-1, 1, w-1, h-1);
        g.drawLine(w-2, h-1, 0, h-1);
    }
}
