/*
 * Stacks left as the numerator over right as the denominator, with a dashed bar between, and
 * writes them back as \frac{left}{right}. setSize stores mySize and sizes both children.
 * setPosition and draw then use mySize to recompute the same offsets, inc and thinF.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Font;
import java.awt.Graphics;

class FracNode extends Node {

    FracNode(Node left, Node right) {
	this.left = left;
	this.right = right;
    }

    protected void setSize(int mySize) {
	int inc, thinF;
	this.mySize = mySize;

	left.setSize(this.mySize);
	right.setSize(this.mySize);
	inc = this.mySize/3;
	// Example: mySize 30 gives inc 10 and thinF 9, and any mySize below 4 still gets a thinF of 1.
	thinF = max((int)(0.3*this.mySize), 1);
	width = max(left.width, right.width) + this.mySize/8;
	ascent = left.ascent + left.descent + inc + thinF;
	descent = right.descent + right.ascent - inc + thinF; 
    }


    protected void setPosition(int x, int y) {
	int rightDiff, leftDiff, inc, thinF;
	rightDiff = leftDiff = 0;

	// Only the narrower part is shifted right, by half the width difference, so the two centre on
	// each other.
	if(right.width>left.width)
	    rightDiff = (right.width-left.width)/2;
	else
	    leftDiff = (left.width-right.width)/2;
	
	inc = mySize/3;
	thinF = max((int)(0.3*mySize), 1);
	xPosition = x;
	yPosition = y;
	left.setPosition(xPosition+rightDiff, yPosition-inc-left.descent-thinF-1);
	right.setPosition(xPosition+leftDiff, yPosition-inc+right.ascent+thinF);
    }

    public void draw(Graphics g) {
       int inc, thinFs, size, i, x;
       Font font;

       inc = mySize/3;
       super.draw(g);

       font = g.getFont();
       g.setFont(new Font(font.getName(), font.getStyle(), max(inc, 5)));
       thinFs = max(mySize/15, 1);
       // The bar is a row of "-" strings, one every thinFs pixels from xPosition+thinFs, enough to
       // span the wider child. For example, mySize 30 gives thinFs 2, and a width of 25 gives 13
       // dashes.
       size = (int) Math.ceil(max(left.width, right.width)/(double)thinFs);

       for(i=0, x=xPosition+thinFs; i < size; i++, x+=thinFs)
	   g.drawString("-", x, yPosition-inc + (int)(mySize/10));
       g.setFont(font);
    }
    
    public String generateCode(){
	return new StringBuffer().append("\\frac{").append(left.generateCode()).append("}{").append(right.generateCode()).append("}").toString();
    }

}
