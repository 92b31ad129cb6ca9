/*
 * Draws a large operator symbol with an upper limit, held in left, above it and a lower limit,
 * held in right, below it, both at 72% size.
 */
package com.mathworks.mwt.latex.nodes;

class SPNode extends Node {
	char symbolType;
	SPNode(Node l, Node r, char symbolType) {
		left = l;
		right = r;
		s = new Symbol(symbolType);
		this.symbolType = symbolType;
	}
	void setSize(int mySize) {
		this.mySize = mySize;
		s.setSize((int)(1.25*mySize));
                left.setSize((int)(mySize * 0.72));
                right.setSize((int)(mySize * 0.72));
		// The width of the widest part is used; ascent stacks the symbol and the whole upper
		// limit, and descent does the same for the lower limit.
		width = max(s.width, max(left.width, right.width));
		ascent = s.ascent + left.ascent + left.descent;
		descent = s.descent + right.ascent + right.descent;
	}
	protected void setPosition(int x, int y) {
		xPosition = x;
		yPosition = y;
		int dx;
		// The symbol is indented when a limit is wider; both limits are then centred on the symbol
		// and separated from it by a tenth of its ascent.
		if (max(left.width, right.width) > s.width) {
			dx = (max(left.width, right.width) - s.width)/2;
		} else {
			dx = 0;
		}
		s.setPosition(xPosition+dx, yPosition);
		left.setPosition(xPosition + dx + (s.width - left.width)/2, yPosition - s.ascent - left.descent-(s.ascent/10));
		right.setPosition(xPosition + dx + (s.width - right.width)/2, yPosition + s.descent + right.ascent+(s.ascent/10));
	}
	public String generateCode() {
		String type = "";
		// 'P', 'Q' and '`' map to sum, prod and coprod; any other symbolType emits an empty
		// command name.
		switch (symbolType) {
			case 'P': type = "sum"; break;
			case 'Q': type = "prod"; break;
			case '`': type = "coprod"; break;
		}
		return("\\"+type+"_{"+right.generateCode()+"}^{"+left.generateCode()+"}");
	}
}
