/*
 * Places an accent glyph, held as a Terminal in left, above the node in right. generateCode writes
 * it back as a backslash command named by generateStr, wrapping the right node's code. setSize
 * must run before setPosition, because the shift and raise come from right's width and ascent.
 */
package com.mathworks.mwt.latex.nodes;

class AccentNode extends Node {
	char accent;
	String generateStr;

	AccentNode(Node right, char accent, String generateStr) {
		this.right = right;
		this.accent = accent;
		this.generateStr = generateStr;

		// The '|' accent is drawn as a '~' at size 7, and every other accent char is drawn as
		// itself at size 4.
		switch (this.accent) {
		case '|':
			left = new Terminal(String.valueOf('~'), 7, false, false,
					generateStr);
			break;
		default:
			left = new Terminal(String.valueOf(accent), 4, false, false,
					generateStr);
			break;
		}
	}

	protected void setSize(int mySize) {
		super.setSize(mySize);
		width = max(right.width, left.width);
		// Only half the accent's ascent is added, so the accent partly overlaps the space above
		// the base.
		ascent = right.ascent + left.ascent / 2;
	}

	protected void setPosition(int x, int y) {
		int raise, shift;

		xPosition = x;
		yPosition = y;

		switch (accent) {
		case '_':
			shift = right.width / 3;
			break;
		case '|':
			shift = -right.width / 8;
			break;
		default:
			shift = right.width / 8;
			break;
		}

		switch (accent) {
		case '|':
			raise = (int) (1.30 * right.ascent);
			break;
		case '\u00c4':
			raise = (int) (1.5 * right.ascent);
			break;
		default:
			raise = (int) (1.00 * right.ascent);
			break;
		}

		right.setPosition(xPosition, yPosition);
		left.setPosition(xPosition + shift, yPosition + left.ascent - raise);
	}

	public String generateCode() {
		return new StringBuffer().append("\\").append(generateStr).append("{")
				.append(right.generateCode()).append("}").toString();
	}

}
