/*
 * Shows "lim" with an optional subscript, held in left, set at 72% size below it.
 */
package com.mathworks.mwt.latex.nodes;

class LimNode extends Node {

	LimNode(Node l) {
		left = l;
		right = new Terminal("lim", 4, true, false, "lim");
	}
	void setSize(int mySize) {
		this.mySize = mySize;
		right.setSize((int)(1.1*mySize));
		left.setSize((int)(mySize * 0.72));
		int subDescent;
		// The extra gap below "lim" applies only when a subscript exists; at mySize 10, it is 2
		// pixels.
		if (!(left instanceof EmptyNode)) {
			subDescent = (int)(0.2*this.mySize);
		} else {
			subDescent = 0;
		}
			width = max((int)(1.1*right.width), left.width);
			ascent = (int)(1.1 * right.ascent);
			descent = left.ascent + left.descent + (subDescent);

	}
	protected void setPosition(int x, int y) {
		xPosition = x;
		yPosition = y;
		int dx = 0;
		// center under/over limit/argument
		if (left.width > right.width) {
			dx = (left.width - right.width) / 2;
		}

		int subDescent;
		if (!(left instanceof EmptyNode)) {
			subDescent = (int)(0.2*mySize);
		} else {
			subDescent = 0;
		}
		right.setPosition(xPosition+dx, yPosition);
		left.setPosition(xPosition+dx+(right.width - left.width)/2, yPosition + left.ascent + (subDescent));
	}
	public String generateCode() {
		if (!(left instanceof EmptyNode)) {
			return("\\lim{"+left.generateCode()+"}");
		} else {
			return("\\lim");
		}
	}
}
