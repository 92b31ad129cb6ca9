/*
 * Panel that imitates an edit box in the layout editor: a label sits in the north of a
 * BorderLayout, inside 3-pixel insets, over a sunken two-pixel bevel. bufferedPaint draws the
 * bevel in colors averaged from the background, then calls the superclass to paint the contents.
 * setText invalidates the label and validates the panel so the layout reflects the new text.
 */
package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

public class EditProxy extends MWPanel {

	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

    private MWLabel fLabel;
    
	public EditProxy(String label) {
	    setLayout(new BorderLayout());
	    
		setInsets(new Insets(3, 3, 3, 3));
		
		setOpaqueInsets(false);

	    fLabel = new MWLabel(label);
	    fLabel.setAlignment(CENTER);
	    fLabel.setOpaque(false);
	    add(fLabel, BorderLayout.NORTH);
	}

	public void setText(String s) {
		fLabel.setText(s);
		fLabel.invalidate();
		validate();
	}

	public void setAlignment(int a) {
	    fLabel.setAlignment(a);
	}
	
	/**
	 * The minimum size is a fixed 8 by 8, whatever the text.
	 */
	public Dimension getMinimumSize() {
		return new Dimension(8, 8);
	}
	
	public void bufferedPaint(Graphics g) {
	    Color bkgnd = getBackground();

	    Color lbkg = avgColor(bkgnd, Color.white);
	    Color dbkg = avgColor(bkgnd, Color.black);

		Dimension d = getSize();
		int w = d.width;
		int h = d.height;

		// Draw the border bevel
		g.setColor(bkgnd);

		// A background-colored ring just inside the two bevel lines fills the gap between the
		// border and the label area.
		g.drawRect(2, 2, w-5, h-5);

		Color topLeftColor, bottomRightColor;
		// For a sunken look, the top-left edge is dark and the bottom-right edge is light.
		// Appearance 1 uses pure black and white for the outer edge only.
		if (PlatformInfo.getAppearance() == 1) {
			topLeftColor = Color.black;
			bottomRightColor = Color.white;
		}
		else {
			// The outer "bevel"
			topLeftColor = dbkg;
			bottomRightColor = lbkg;
		}

		// Paint the bevel rectangle
		g.setColor(topLeftColor);
		g.drawLine(0, h-2, 0, 0);
		g.drawLine(1,0,w-1, 0);

		g.setColor(bottomRightColor);
		g.drawLine(w-1,1,w-1, h-1);
		g.drawLine(w-2,h-1, 0, h-1);
	    Color topLeftInsetColor, bottomRightInsetColor;
		    // The inner "bevel"
			topLeftInsetColor = dbkg;
			bottomRightInsetColor = lbkg;

		g.setColor(topLeftInsetColor);
		g.drawLine(1, h-3, 1, 1);
		g.drawLine(2, 1, w-2, 1);

		g.setColor(bottomRightInsetColor);
		g.drawLine(w-2, 2, w-2, h-2);
		g.drawLine(w-3, h-2, 1, h-2);

		super.bufferedPaint(g);
	}

	private static final Color avgColor(Color c1, Color c2) {
        int r = (c1.getRed() + c2.getRed())/2;
        int g = (c1.getGreen() + c2.getGreen())/2;
        int b = (c1.getBlue() + c2.getBlue())/2;

        return new Color(r,g,b);
    }
}
