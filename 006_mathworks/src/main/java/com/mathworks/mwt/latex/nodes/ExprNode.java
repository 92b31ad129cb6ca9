/*
 * Sets two nodes side by side on one baseline; width adds up, while ascent and descent take the
 * larger child's value.
 */
package com.mathworks.mwt.latex.nodes;

class ExprNode extends Node {
	ExprNode(Node l, Node r) {
		left = l;
		right = r;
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
		// The right child starts where the left one ends, so setSize must have run first.
		right.setPosition(xPosition+left.width, yPosition);
	}
	public String generateCode() {
		return(left.generateCode() + right.generateCode());
	}
}
