/*
 * Attaches a superscript (right) and a subscript (s) to a base (left). Each script shrinks to 72%
 * of the base size, or 60% when it is a FracNode, but never below 8. generateCode writes the
 * result back as base^{right}_{s}.
 */
package com.mathworks.mwt.latex.nodes;

class Supersubscript extends Node {
	
	Supersubscript(Node left, Node right, Node s){
		this.left = left;
		this.right = right;
		this.s = s;
	}
	
    void setSize (int mySize){
	double ratio;
	int inc;

	this.mySize = mySize;

	try{
	    
		    
	    left.setSize(mySize); 

	    if(right instanceof FracNode)
		ratio = 0.6;
	    else
		ratio = 0.72;

	    right.setSize(max((int)(mySize*ratio), 8));

	    if(s instanceof FracNode)
		ratio = 0.60;
	    else
		ratio = 0.72;

	    s.setSize(max((int)(mySize*ratio), 8));
	    // inc is a small negative overlap that tucks the scripts against the base; mySize 40 gives
	    // -2.
	    inc = -this.mySize/20;

	    width = left.width + max(right.width, s.width) + inc;
	    // An EmptyNode script adds no height, leaving the base's ascent or descent unchanged.
	    if(right instanceof EmptyNode)
		ascent = left.ascent;
	    else
		ascent = (int)(0.45*this.mySize) + right.ascent;
	    if(s instanceof EmptyNode)
		descent = left.descent;
	    else
		descent = (int)(0.22*this.mySize) + s.descent;
	}catch(NullPointerException e){
	    //should not happen
	}
    }
    
    protected void setPosition(int x, int y){
    int inc;
	
	inc = -(int)(0.05*mySize);
	xPosition = x;
	yPosition = y;
	left.setPosition(xPosition,yPosition);
	// The superscript is raised, and the subscript lowered, by the same fractions of mySize (0.45
	// and 0.22) that setSize uses.
	right.setPosition(xPosition + left.width + inc,yPosition - (int)(0.45*mySize));
	s.setPosition(xPosition + left.width + inc, yPosition + (int)(0.22*mySize));
    }
    
    public String generateCode(){
	return new StringBuffer().append(left.generateCode()).append("^{").
	append(right.generateCode()).append("}_{").append(s.generateCode()).
	append("}").toString();
    }
}
