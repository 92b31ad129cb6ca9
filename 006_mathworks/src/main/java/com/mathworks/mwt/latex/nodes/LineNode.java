/*
 * Draws a line of "-" glyphs below the wrapped node for "underline" and above it for any other
 * linetype.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Font;
import java.awt.Graphics;

class LineNode extends Node {

	String linetype;

	LineNode(Node r, String line) {
		right = r;
		linetype = line;
	}
	protected void setSize(int mySize) {
		super.setSize(mySize);
		int lineThick;
		// The underline room can be 0 below mySize 13, while the other type reserves at least 2
		// pixels; at mySize 12, an underline adds 1 pixel each way.
		if (linetype.equals("underline")) {
			lineThick = (int)(0.08 * this.mySize);
		} else {
			lineThick = max((int)(0.08 * this.mySize),2);
		}
		width = right.width;
		ascent = right.ascent + lineThick + 1;
		descent = right.descent + lineThick + 1;
	}
	protected void setPosition(int x, int y) {
		xPosition = x;
		yPosition = y;
		right.setPosition(xPosition, yPosition);
	}
	public void draw(Graphics g) {
		super.draw(g);
		// now draw line...
		Font fsave = g.getFont();
		g.setFont(new Font(fsave.getName(), fsave.getStyle(), max(mySize/3,5)));
		int dashWidth = max(mySize/15,1);
		int numDashes = (int)Math.ceil((double)right.width/dashWidth);
		int yPos;
		if (linetype.equals("underline")) {
			// Offsets are relative to the baseline, below the descent for underline and above the
			// ascent otherwise.
			yPos = right.descent + mySize/5;
		} else {
			yPos = - right.ascent - mySize/10;
		}
		for (int i=0;i<numDashes;i++) {
			g.drawString("-", xPosition + dashWidth * i, yPosition + yPos);
		}

		g.setFont(fsave);
	}
	public String generateCode() {
		return("\\"+linetype+"{"+right.generateCode()+"}");
	}
}
