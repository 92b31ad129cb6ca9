/*
 * Blank gap for toolbars, fWidth pixels wide and a fixed 20 pixels high. When
 * PlatformInfo.getAppearance() returns 1, it paints its own background with a two-pixel vertical
 * line in the middle; otherwise MWCanvas paints it.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Graphics;

/**
   Spacer to be used in MWToolbars to create a gap between icons.

   @see MWToolbar
    */
public class MWToolbarSpacer
	extends MWCanvas
{
	public static final int DEFAULT_WIDTH = 10;

	/** Width, in pixels, of a single Toolbar "band". */
	public static final int BAND_WIDTH = 16;

	private int fWidth;
    private boolean fIsBandMarker;


    public MWToolbarSpacer(int width)
    {
        this(width, false);
    }


	public MWToolbarSpacer()
	{
		this(DEFAULT_WIDTH, false);
	}


	public MWToolbarSpacer(int width, boolean isBandMarker)
	{
		super();
		fWidth = width;
        fIsBandMarker = isBandMarker;
	}


	public Dimension getPreferredSize()
	{
		return new Dimension( fWidth, 20 );
	}


    public void paint(Graphics g)
    {
        if (PlatformInfo.getAppearance() == 1)
        {
            int w = getSize().width;
            int h = getSize().height;
            // For width 10, mid is 4: x 0..3 and 6..9 are filled, the 2x2 corners at x 4..5 are
            // filled, and lines are drawn at x 4 and 5 from y 2 to h-3.
            int mid = (w / 2) - 1;

            g.setColor(Decorations.getColor(6));
            g.fillRect(0, 0, mid , h);
            g.fillRect(mid, 0, 2, 2);
            g.fillRect(mid, h - 2, 2, 2);
            g.fillRect(mid + 2, 0, w - mid - 2, h);

            g.setColor(Decorations.getColor(9));
            g.drawLine(mid, 2, mid, h - 3);

            g.setColor(Decorations.getColor(7));
            g.drawLine(mid + 1, 2, mid + 1, h - 3);
        }
        else
        {
            super.paint(g);
        }
    }
}
