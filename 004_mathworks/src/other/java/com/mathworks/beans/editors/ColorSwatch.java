/*
 * Canvas that fills itself with one color and draws a black border and a three-pixel shadow on the
 * right and bottom. The color is given as channels on a 0..m scale and stored as a Color.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Color;
import java.awt.Graphics;

class ColorSwatch extends MWCanvas {
    //
    // Constants
    //
    private static final int PREF_WIDTH  = 60;
    private static final int PREF_HEIGHT = 40;
    //
    // Variables
    // 
    private String fLabel;
    private Color fColor;


    ColorSwatch(int r, int g, int b, int m) {
	super(PREF_WIDTH, PREF_HEIGHT);
	
	setColor(r, g, b, m);
    }

    void setColor(int r, int g, int b, int m) 
    {
	// Rescales each channel to 0-255. For example, r 100 with m 100 gives 255.
	int r255 = (255*r)/m;
	int g255 = (255*g)/m;
	int b255 = (255*b)/m;

	fColor = new Color(r255, g255, b255);	
    }

    public void paint(Graphics g) 
    {
	int width = getSize().width;
	int height = getSize().height;

	g.setColor(fColor);
	// The fill is inset by 1 inside a border drawn at width-4 by height-4, leaving the last three
	// pixels on the right and bottom for the shadow.
	g.fillRect(1, 1, width-5,  height-5);

	g.setColor(Color.black);
	g.drawRect(0, 0, width-4, height-4);

	// Drop shadow
	g.setColor(Decorations.getColor(6));
	// The shadow corners and the shadow strips are drawn in different Decorations colors.
	g.fillRect(width-3, 0, 3, 3);  // Shadow corners at top right and bottom left.
	g.fillRect(0, height-3, 3, 3);
	g.setColor(Decorations.getColor(9));
	g.fillRect(width-3, 3, 3, height-3);
	g.fillRect(3, height-3, width-6, 3);
    }
}
