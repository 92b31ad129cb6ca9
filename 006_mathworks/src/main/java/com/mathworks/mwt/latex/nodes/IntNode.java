package com.mathworks.mwt.latex.nodes;

class IntNode extends Node {
	/**
	 * left is the upper limit and right the lower limit, matching the ^ and _ order in
	 * generateCode.
	 */
	IntNode(Node r, Node l, char symbolType) {
		s = new Symbol(symbolType);
		left = l;
		right = r;
	}
	void setSize(int mySize) {
		this.mySize = mySize;
		// With mySize 20 the symbol is drawn at 18 and both limits at 14.
		s.setSize((int)(0.9*mySize));
                left.setSize((int)(mySize * 0.72));
                right.setSize((int)(mySize * 0.72));
		width = (int)(1.2*s.width) + max(left.width, right.width);

		// height depends on whether upper and lower limits are present
		if (!(left instanceof EmptyNode) ){
			// The upper limit overlaps the symbol's top by 0.32 of the size, so only the rest adds
			// to the ascent.
			ascent = s.ascent + (left.ascent - (int)(0.32 * this.mySize));
		} else {
			ascent = s.ascent;
		}
		if (!(right instanceof EmptyNode) ){
			// The lower limit adds its descent plus a 0.18-size gap below the symbol.
			descent = s.descent + (right.descent + (int)(0.18 * this.mySize));
		} else {
			descent = s.descent;
		}

	}
	protected void setPosition(int x, int y) {
		xPosition = x;
		yPosition = y;
		// place the upper limit at the top right and the lower limit at the bottom of the symbol
		// TO DO - if either of these are null, the symbol should be centered
		left.setPosition(xPosition + (int)(1.1*s.width), yPosition - s.ascent + (int)(0.32*mySize));
		right.setPosition(xPosition + (int)(0.55*s.width), yPosition + s.descent + (int)(0.18*mySize));

		s.setPosition(xPosition, yPosition);
	}
	public String generateCode() {
		return("\\int"+"_{"+right.generateCode()+"}"+"^{"+left.generateCode()+"}");
	}
}
