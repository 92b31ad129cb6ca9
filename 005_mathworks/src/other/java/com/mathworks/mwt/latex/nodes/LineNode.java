/*
 * Draws a dashed line below the right subtree when linetype is "underline" and above it for any
 * other value. generateCode writes the node back as \linetype{code}.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Font;
import java.awt.Graphics;

class LineNode extends Node {

	String linetype;

	LineNode(Node right, String linetype){
		this.right = right;
		this.linetype = linetype;
	}

	protected void setSize(int mySize) {

		int thinF= 0;

		super.setSize(mySize);
		// An underline's thickness can round to 0 at small sizes, while other lines get at least
		// 2. For example, mySize 20 gives 1 for an underline and 2 otherwise.
		if(linetype.equals("underline"))
			thinF = (int)(0.08 * this.mySize);
		else
			thinF = max((int)(0.08 * this.mySize), 2);

		width = right.width;
		ascent = right.ascent + thinF + 1;
		descent = right.descent + thinF + 1;
	}

	protected void setPosition(int x, int y) {
		xPosition = x;
		yPosition = y;

		right.setPosition(xPosition, yPosition);
	}

	public void draw(Graphics g){

		int i;
		super.draw(g);

		Font font = g.getFont();
		g.setFont(new Font(font.getName(), font.getStyle(), max(mySize/3, 5)));
		int thinFs = max(mySize/15, 1);
		int size = (int)Math.ceil(right.width/(double)thinFs);

		int x = 0;
		// x is the vertical offset from the baseline: below the descent for an underline, above
		// the ascent otherwise.
		if(linetype.equals("underline"))
			x = right.descent+mySize/5;
		else
			x = -right.ascent-mySize/10;

		for(i=0;i < size;i++)
			g.drawString("-", xPosition+i*thinFs, yPosition + x);

		g.setFont(font);
	}

	public String generateCode(){
		return new StringBuffer().append("\\").append(linetype).append("{").append(right.generateCode()).append("}").toString();
	}
}
