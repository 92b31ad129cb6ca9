/*
 * Lightweight canvas that paints a button look-alike: a two-pixel bevel whose light and dark edges
 * swap when the state flag is set, a filled face, and a label placed left, right or centred. Bevel
 * colors are averaged from the background toward white or black. When PlatformInfo.getAppearance()
 * returns 1, the outer bevel uses pure black and white instead. Preferred and minimum sizes are
 * both the label size plus 8 pixels each way. The setters only store values and do not repaint.
 */
package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class ButtonProxy extends MWCanvas {

	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	private String fLabel;
	private int fAlignment;
	private boolean	fState;

	public ButtonProxy(String label) {
	    fLabel = label;
	    fAlignment = CENTER;
	    fState = false;

		setForeground(Decorations.getColor(14));
		setBackground(Decorations.getColor(6));

		setFont(Decorations.getFont(0));
	}

	public void setLabel(String label) {
	    fLabel = label;
	}

    public String getLabel() {
		return fLabel;
	}

	public void setAlignment(int alignment) {
	    fAlignment = alignment;
	}

	public void setState(boolean state) {
	    fState = state;
	}

	public void paint(Graphics g) {
		Color bkgnd = getBackground();

	    Color lbkg = avgColor(bkgnd, Color.white);
	    Color dbkg = avgColor(bkgnd, Color.black);

		Color topLeftColor, bottomRightColor, topLeftInset, bottomRightInset;
		Dimension d = getSize();
		int w = d.width;
		int h = d.height;

		// Appearance 1 changes only the outer bevel; the inner bevel always uses the averaged
		// colors.
		if (PlatformInfo.getAppearance() == 1) {
			topLeftColor = (fState) ? Color.black : Color.white;
			bottomRightColor = (fState) ? Color.white : Color.black;
		}
		else {
			// The outer "bevel"
			topLeftColor = (fState) ? dbkg : lbkg;
			bottomRightColor = (fState) ? lbkg : dbkg;
		}
			// The inner "bevel"
			topLeftInset = (fState) ? dbkg : lbkg;
			bottomRightInset = (fState) ? lbkg : dbkg;

		// Paint the bevel rectangle
		g.setColor(topLeftColor);
		g.drawLine(0, h-2, 0, 0);
		g.drawLine(1,0,w-1, 0);

		g.setColor(bottomRightColor);
		g.drawLine(w-1,1,w-1, h-1);
		g.drawLine(w-2,h-1, 0, h-1);

		// Paint the inner border of the button
		g.setColor(topLeftInset);
		g.drawLine(1, h-3, 1, 1);
		g.drawLine(2, 1, w-2, 1);

		g.setColor(bottomRightInset);
		g.drawLine(w-2, 2, w-2, h-2);
		g.drawLine(w-3, h-2, 1, h-2);

		g.setColor(bkgnd);
		g.fillRect(2, 2, w-4, h-4);

		// Draw the text
		g.setColor(getForeground());
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();

		// Clip any pixels outside rectangle for buttons of small sizes
		g.clipRect(2, 2, w-4, h-4);

		// Centres the text vertically. For h 20, font height 14 and ascent 11, the baseline is 3 +
		// 11 = 14.
		int baseline = ((h-fm.getHeight())/2) + fm.getAscent();
		// LEFT starts the label 4 pixels in and RIGHT ends it 4 pixels from the edge. Any other
		// value centres it.
		int x = (fAlignment == LEFT)
						? 4
						: ((fAlignment == RIGHT)
							? w-4 - fm.stringWidth(fLabel)
							: (w - fm.stringWidth(fLabel))/2);
		g.drawString(fLabel, x, baseline);
	}
	
	public Dimension getPreferredSize() {
		Dimension d = new Dimension(8,8);
		FontMetrics fm = getFontMetrics(getFont());

		d.width += fm.stringWidth(fLabel);
		d.height += fm.getHeight();

		return d;
	}
	
	public Dimension getMinimumSize() {
		Dimension d = new Dimension(8,8);
		FontMetrics fm = getFontMetrics(getFont());

		d.width += fm.stringWidth(fLabel);
		d.height += fm.getHeight();

		return d;
	}

	/**
	 * Takes the integer mean of each channel, so white with black gives 127, 127, 127.
	 */
	private static final Color avgColor(Color c1, Color c2) {
        int r = (c1.getRed() + c2.getRed())/2;
        int g = (c1.getGreen() + c2.getGreen())/2;
        int b = (c1.getBlue() + c2.getBlue())/2;

        return new Color(r,g,b);
    }

}
