package com.mathworks.mwt.latex.nodes;

class FontSizeNode extends Node {
	String size;
	int fontSize;
	FontSizeNode(Node r, String s) {
		right = r;
		size = s;
		try {
			// Example: "12" becomes round(15.96) = 16; "9" becomes 12, raised to the minimum 13. A
			// non-numeric size leaves fontSize at 0.
			fontSize = Integer.parseInt(s);
			// convert TeX sizes into java (getFontSize) sizes
			fontSize = (int)Math.round(fontSize*1.33);
			// enforce a minimum font size
			if (fontSize < 13) fontSize = 13;
		} catch (NumberFormatException nfe) {

		}
	}
	void setSize(int mySize) {
		try{
			// Children use this node's own size, or the inherited one if the size did not parse.
			right.setSize(fontSize > 0 ? fontSize : mySize);
			width = right.width;
			ascent = right.ascent;
			descent = right.descent;
		}catch(NullPointerException npe) {
		}
	}
	public String generateCode() {
		return("\\fontsize{"+size+"}{"+right.generateCode()+"}");
	}
}
