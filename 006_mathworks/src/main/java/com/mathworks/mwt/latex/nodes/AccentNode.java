/*
 * Places an accent glyph, held in left, over a base expression, held in right, and regenerates it
 * as a backslash command named by generateStr wrapping the base's code.
 */
package com.mathworks.mwt.latex.nodes;

class AccentNode extends Node {
	char accent;
	String generateStr ;
	AccentNode(Node r, char a, String generateStr) {
		right = r;
		accent = a;
		this.generateStr = generateStr ;
		switch (accent) {
			case '|':
                left = new Terminal(String.valueOf('~'), 7, false, false, generateStr);
                break;
			default:
				left = new Terminal(String.valueOf(accent), 4, false, false, generateStr);
				break;
		}
	}
	protected void setSize(int mySize) {
		super.setSize(mySize);
		// Width covers the wider of the two; ascent grows by half the accent's ascent, so a base
		// ascent of 10 with an accent ascent of 6 gives 13.
		width = max(right.width, left.width);
		ascent = right.ascent + left.ascent/2;
	}
	protected void setPosition(int x, int y) {
		xPosition = x;
		yPosition = y;

		int shift;
		// Horizontal offset for the accent is a third of the base width for '_', an eighth to the
		// left for '|', and an eighth to the right otherwise.
		switch(accent) {        
			case '_':
				shift = right.width / 3;
				break;
	        case '|':
	            shift = -right.width / 8;
	            break;
			default:
				shift = right.width  / 8;
				break;
		}

		int delta ;
		// delta lifts the accent in proportion to the base's ascent; for '|' with a base ascent of
		// 10, the accent's baseline sits at y + left.ascent - 13.
		switch(accent) {
			case '\u00C4':
				delta = (int)(1.5 * right.ascent);
				break;
            case '|':
                delta = (int)(1.3 * right.ascent);
                break;
			default:
				delta = (int)(1.0 * right.ascent);
				break;
		}
        right.setPosition(xPosition, yPosition);
        
		left.setPosition(xPosition + shift, yPosition + left.ascent - delta);
	}
	public String generateCode() {	
		return("\\"+generateStr+"{"+right.generateCode()+"}");
	}
}
