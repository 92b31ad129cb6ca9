package com.mathworks.beans.editors;

import com.mathworks.mwswing.MJComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

/**
 * Make the color swatches that show the color you are working with. Two
 * color swatches exist - the original color and the selected color.
 */
class ColorSwatch extends MJComponent
{ 
	private Color fColor;
	private static final int PREF_WIDTH = 60;
	private static final int PREF_HEIGHT = 40;

	ColorSwatch(int r, int g, int b, int maxValue)
	{
		// Preferred size is 60 by 40.
		setPreferredSize(new Dimension(PREF_WIDTH, PREF_HEIGHT));
    setColor(r, g, b, maxValue);
	}

/**
 * Set the color. Assumes all components of color passed
 * range between zero and maxValue.
 *
 * @param red red element; &gt;=0 and &lt;=maxValue
 * @param green green element; &gt;=0 and &lt;=maxValue
 * @param blue blue element; &gt;=0 and &lt;=maxValue
 * @param maxValue maximum allowable intensity 
 */
void setColor( int red, int green, int blue, int maxValue )
{
	// Components must lie in 0..maxValue. maxValue 0 throws ArithmeticException, and results
	// outside 0-255 make the Color constructor throw IllegalArgumentException. Division truncates:
	// 50 of 100 gives 127.
	int r=255*red/maxValue;
	int g=255*green/maxValue;
	int b=255*blue/maxValue;
    	fColor = new Color( r, g, b );
}
	
	public void paint( Graphics g )
{
	// The black frame ends 4 pixels short of the right and bottom edges. The remaining 3-pixel
	// strips form a drop shadow offset by 3, with its outer corners filled in the control color.
	// For example, at width 60 the frame spans x 0-56 and the shadow spans x 57-59.
	int width = getSize().width;
	int height = getSize().height;

	g.setColor( fColor );
	g.fillRect( 1, 1, width-5, height-5 );

	g.setColor( Color.black );
	g.drawRect( 0, 0, width-4, height-4 );

	g.setColor( SystemColor.control );
	g.fillRect(	width-3, 0, 3, 3 );
	g.fillRect(	0, height-3, 3, 3 );

	g.setColor( SystemColor.controlShadow );
	g.fillRect(	width-3, 3, 3, height-3 );
	g.fillRect(	3, height-3, width-6, 3 );
}
}
