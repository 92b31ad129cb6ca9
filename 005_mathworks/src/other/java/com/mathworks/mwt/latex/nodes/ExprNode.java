/*
 * Lays out two nodes side by side on a shared baseline: widths add, ascent and descent take the
 * larger value, and generateCode joins left's code then right's.
 */
package com.mathworks.mwt.latex.nodes;

class ExprNode extends Node {

    ExprNode(Node left, Node right) {
	this.left = left;
	this.right = right;
    }

    protected void setSize(int mySize) {
	super.setSize(mySize);
	width = right.width + left.width;
	ascent = max(right.ascent, left.ascent);
	descent = max(right.descent, left.descent);
    }

    protected void setPosition(int x, int y) {
	xPosition = x;
	yPosition = y;

	left.setPosition(xPosition, yPosition);
	// right starts where left ends, so setSize must have set left.width first.
	right.setPosition(xPosition + left.width, yPosition);
    }
    
    public String generateCode() {
	return new StringBuffer().append(left.generateCode()).append(right.generateCode()).toString();
    }

}
