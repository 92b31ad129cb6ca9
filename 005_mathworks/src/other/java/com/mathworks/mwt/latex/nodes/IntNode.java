/*
 * Lays out an integral sign Symbol at 90% size, with the upper limit in left and the lower limit
 * in right, both at 72%. generateCode writes these back as \int_{right}^{left}.
 */
package com.mathworks.mwt.latex.nodes;

class IntNode extends Node {
    IntNode(Node right, Node left, char c) {
	s = new Symbol(c);
	this.left = left;
	this.right = right;
    }


    void setSize(int mySize) {
	this.mySize = mySize;
	s.setSize((int)(0.9*mySize));
	left.setSize((int)(mySize * 0.72));
	right.setSize((int)(mySize * 0.72));
	width = (int)(1.2*s.width) + max(left.width, right.width);

	// An EmptyNode limit adds no height, so an integral without limits takes just the symbol's
	// box.
	if(!(left instanceof EmptyNode))
	    ascent = s.ascent + (left.ascent - (int)(0.32*this.mySize)) ;
	else
	    ascent = s.ascent;
	if(!(right instanceof EmptyNode))
	    descent = s.descent + (right.descent + (int)(0.18*this.mySize)) ;
	else
	    descent = s.descent;
    }

    protected void setPosition(int x, int y) {
	xPosition = x;
	yPosition = y;

	// Both limits sit to the right of the sign: the upper one starts 1.1 symbol widths across and
	// the lower one 0.55 widths.
	left.setPosition(xPosition +(int)(1.1*s.width), yPosition - s.ascent + (int)(0.32*mySize));
	right.setPosition(xPosition +(int)(0.55*s.width), yPosition +s.descent + (int)(0.18*mySize));
	s.setPosition(xPosition, yPosition);
    }
    
    public String generateCode(){
	return new StringBuffer().append("\\int_{").append(right.generateCode()).append("}^{").append(left.generateCode()).append("}").toString();
    }

}
