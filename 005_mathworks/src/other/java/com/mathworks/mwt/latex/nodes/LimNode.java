/*
 * Draws "lim" as a Terminal in right, with the subscript in left centred beneath it at 72% size.
 * generateCode emits \lim alone when left is an EmptyNode.
 */
package com.mathworks.mwt.latex.nodes;

class LimNode extends Node {
    LimNode(Node left) {
	this.left = left;
	right = new Terminal("lim", 4, true, false, "lim");
    }

    void setSize(int mySize) {
	this.mySize = mySize;
	right.setSize((int)(1.1*mySize));
	left.setSize((int)(mySize * 0.72));
	// f is the gap below "lim": it is zero with no subscript, and 4 when mySize is 20.
	int f = 0;
	if(!(left instanceof EmptyNode))
	    f = (int)(0.2 * this.mySize);

	width = max((int)(1.1*right.width), left.width);
	ascent = (int)(1.1*right.ascent);
	descent = left.ascent + left.descent + f;
    }

    protected void setPosition(int x, int y) {
	int tmp = 0;
	if(left.width > right.width)
	    tmp = (left.width - right.width)/2;
	
	int f = 0;
	if(!(left instanceof EmptyNode))
	    f = (int)(0.2 * mySize);

	// tmp moves "lim" right only when the subscript is wider, so the two centre on each other.
	right.setPosition(x+tmp, y);
	left.setPosition(x+tmp+(right.width - left.width)/2, y+left.ascent+f);
	xPosition = x;
	yPosition = y;
    }
    
    public String generateCode(){
	if(!(left instanceof EmptyNode))
	    return new StringBuffer().append("\\lim{").append(left.generateCode()).append("}").toString();
	else
	    return "\\lim";	
    }

}
