package com.mathworks.mwt.latex.nodes;

class SpaceNode extends Node {
	protected void setSize(int mySize) {
		super.setSize(mySize);
		// Example: size 16 gives a 2-pixel space; sizes below 8 give 0.
		width = mySize/8; // an eighth of the font size
	}
}
