/*
 * Draws a fraction with the numerator in left above a dashed rule and the denominator in right
 * below it, and regenerates it as a frac command.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Font;
import java.awt.Graphics;

class FracNode extends Node {
	FracNode(Node n, Node d) {
		left = n;
		right = d;
	}
	protected void setSize(int mySize) {
		this.mySize = mySize;
		left.setSize(mySize);
		right.setSize(mySize);
		// At mySize 12, fontHeight is 4 and lineThick is 3, giving width = wider part + 1, ascent
		// = numerator height + 7 and descent = denominator height - 1.
		int fontHeight = (this.mySize/3); // the height of the  associated '-'
		int lineThick = max((int)(0.3*this.mySize),1);
		// no correction is made to ensure that lineThick < fontHeight
		width = max(left.width, right.width) + this.mySize/8;
		ascent = left.ascent + left.descent + fontHeight + lineThick;
		descent = right.descent + right.ascent - fontHeight + lineThick;
	}
	protected void setPosition(int x, int y) {
		xPosition = x;
		yPosition = y;
		int dx = 0, dx2 = 0;
		// center top and bottom
		if (right.width > left.width) {
			dx = (right.width - left.width) / 2;
		} else {
			dx2 = (left.width - right.width) / 2;
		}
		int fontHeight = (mySize/3);
		int lineThick = max((int)(0.3*mySize),1);
		// The numerator's baseline sits above the rule by its own descent plus rule spacing; the
		// denominator hangs below by its ascent.
		left.setPosition(xPosition+dx, yPosition - fontHeight - left.descent - lineThick - 1);
		right.setPosition(xPosition+dx2, yPosition - fontHeight + right.ascent+lineThick);
	}
	public void draw(Graphics g) {
		int fontHeight = (mySize/3);
		super.draw(g);
		// now draw line...
		Font fsave = g.getFont();
		// The rule is drawn as repeated "-" glyphs, each advanced by dashWidth before drawing,
		// enough to span the wider part.
		g.setFont(new Font(fsave.getName(), fsave.getStyle(), max(fontHeight,5)));
		int dashWidth = max(mySize/15,1);
		int numDashes = (int)Math.ceil(max(left.width, right.width)/(double)dashWidth);
		int xOffset = xPosition;
		for (int i=0;i<numDashes;i++) {
			xOffset += dashWidth;
			g.drawString("-", xOffset, yPosition - fontHeight + mySize/10);
		}
		g.setFont(fsave);
	}
	public String generateCode() {
		return("\\frac{"+left.generateCode()+"}{"+right.generateCode()+"}");
	}
}
