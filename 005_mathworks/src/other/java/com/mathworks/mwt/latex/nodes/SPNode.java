/*
 * Lays out a large operator Symbol at 125% size, with left as the upper limit and right as the
 * lower, each at 72% and centred on the symbol. generateCode turns the symbol char into a command
 * name.
 */
package com.mathworks.mwt.latex.nodes;

class SPNode extends Node {
	char symbolType;

	SPNode(Node left, Node right, char symbolType) {
		this.left = left;
		this.right = right;
		s = new Symbol(symbolType);
		this.symbolType = symbolType;
	}


	void setSize(int mySize) {
		this.mySize = mySize;
		s.setSize((int)(1.25*mySize));
		left.setSize((int)(mySize * 0.72));
		right.setSize((int)(mySize * 0.72));
		width = max(s.width, max(left.width, right.width));
		ascent = s.ascent + left.ascent + left.descent ;
		descent = s.descent + right.ascent + right.descent;

	}

	protected void setPosition(int x, int y) {
		int tmp = 0;
		xPosition = x;
		yPosition = y;
		// When a limit is wider than the symbol, the symbol and both limits move right by half the
		// excess, so the widest part starts at x.
		if(max(left.width, right.width) > s.width)
			tmp = (max(left.width, right.width)-s.width)/2; 
		s.setPosition(xPosition+tmp, yPosition);
		left.setPosition(xPosition+tmp+(s.width-left.width)/2, yPosition
				- s.ascent - left.descent - s.ascent/10);
		right.setPosition(xPosition+tmp+(s.width-right.width)/2, yPosition
				+ s.descent + right.ascent + s.ascent/10);
	}

	public String generateCode(){

		String code = "";
		// A char other than these three leaves code empty, so only the backslash comes before the
		// limits.
		switch(symbolType){
		case 'P':
			code = "sum";
			break;
		case 'Q':
			code = "prod";
			break;
		case '`':
			code = "coprod";
			break;
		}

		return new StringBuffer().append("\\").append(code).append("_{").append(right.generateCode()).
		append("}^{").append(left.generateCode()).append("}").toString();
	}

}
