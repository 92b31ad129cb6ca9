package com.mathworks.toolbox.simulink.lookuptable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

/**
 * <Code>LUTBreakPointBorder</Code> is a border implementation for a border of
 * the first row or column in the <code>LUT</code> block.
 * 
 */
public class LUTBreakPointBorder extends LineBorder {

	/**
	 * Static, so every constructor and setColor call overwrites it for all borders. Painting uses
	 * the inherited lineColor, not this field.
	 */
	private static Color sBorderColor;
	/**
	 * Static: the mode from the most recent three-argument constructor applies to every instance
	 * at paint time, and the two-argument constructor leaves it unchanged. The thickness passed to
	 * LineBorder still sets the insets.
	 */
	private static int sDrawingMode = 0; //0 - no drawing, 1 - vertical line, 2 - horizontal line, 3 - diagonal line
	/**
	  * Constructor of <code>LUTBreakPointBorder</code>  
	  * @param color specify the color for the border
	  * @param thickness specify the drawing thickness
	  * @see javax.swing.border.LineBorder
	  */
	public LUTBreakPointBorder(Color color, int thickness) {
		super(color, thickness);
		sBorderColor = color;
	}

	public LUTBreakPointBorder(Color color, int thickness, int mode) {
		this(color, thickness);
		sDrawingMode =mode;
	}


	/**
	 * Paints the border for the specified component with the specified
	 * position and size. Depending on the drawing mode this draws a double
	 * vertical line on the right side, a double horizontal line at the
	 * bottom, or a diagonal line across the cell, in the line color.
	 * 
	 * @param c
	 *            the component for which this border is being painted
	 * @param gr
	 *            the paint graphics
	 * @param x
	 *            the x position of the painted border
	 * @param y
	 *            the y position of the painted border
	 * @param w
	 *            the width of the painted border
	 * @param h
	 *            the height of the painted border
	 * @see javax.swing.border.LineBorder
	 */
	public void paintBorder(Component c, Graphics gr, int x, int y, int w, int h) {
		// Restores the caller's color afterwards so later painting is not tinted.
		Color oldColor = gr.getColor();
		gr.setColor(lineColor);  
		if(sDrawingMode == 1){
			//Vertical
			drawVerticalLine(gr, x+w-2, y, y+ h);
			// Two adjacent lines form the double line; with x=0 and w=80 they fall on x=78 and
			// x=79.
			drawVerticalLine(gr, x+w-1, y, y + h-1);
		}
		else if(sDrawingMode == 2){
			 //Horizontal Line
			drawHorizontalLine(gr, x, y+h-2, x+w);
			// Two adjacent lines form the double line at the bottom edge.
			drawHorizontalLine(gr, x, y+h-1, x+w);
		}else if(sDrawingMode == 3){
			//Draw the line
			gr.drawLine(x+1, y, x+w, y+h-1);
			// Three parallel diagonals one pixel apart, from top-left to bottom-right, make a
			// thicker line.
			gr.drawLine(x, y, x+w, y+h);
			gr.drawLine(x, y+1, x+w-1, y+h);
		}
		gr.setColor(oldColor);
	}
	/**	
	 * setColor sets the color of this object
	 * @param c the <code>Color</code>color to set Border heading
	 */

	public void setColor(Color c){
		 sBorderColor = c;
		 lineColor = c;
	}
	private void drawVerticalLine(Graphics g, int x, int topY, int botY){
		g.drawLine(x, topY, x, botY);
	}
	private void drawHorizontalLine(Graphics g, int leftX, int y, int rightX){
		g.drawLine(leftX,y,rightX,y);
	}
}
