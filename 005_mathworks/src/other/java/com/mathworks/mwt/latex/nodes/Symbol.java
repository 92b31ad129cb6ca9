/*
 * Holds one character drawn in the cmex10 font at a given size, with its box measured from that
 * font's metrics.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class Symbol extends Node {
    char[] value;
    Font myFont;
    int yCorrection = 0;

    Symbol(char c) {
	value = new char[1];
	value[0] = c;
    }

    void setSize(int mySize) {
	this.mySize = mySize;
	myFont = createFont("cmex10", Font.PLAIN, mySize);

	FontMetrics fm = getFontMetrics(myFont);
	width = fm.charWidth(value[0]);
	ascent = fm.getAscent();
	descent = fm.getDescent();
	
	// For the listed chars the metrics are rescaled, and yCorrection lifts the drawing point by
	// the ascent, or twice it for 'Z' and 'I', because drawChars places text on its baseline. Any
	// other char keeps the raw metrics.
	switch(value[0])
	    {
	    case '`':
	    	yCorrection = -ascent;
	    	ascent = (int) (ascent* 1.16);
	    	descent = (int) (descent * 0.12);
	    break;
	    case 'p':
	    	yCorrection = -ascent;
	    	ascent = (int) (ascent* 1.1);
	    	descent = (int) (descent * 0.13);
	    	break;
	    case 'Z':
	    case 'I':
	    	yCorrection = -2*ascent;
	    	ascent = ascent*2;
		
	    	descent = (int) (descent * 0.24);
	    	width = (int) (width * 1.7);
	    break;
	    case 'P':
	    case 'Q':
	    	yCorrection = -ascent;
		
	    	descent = (int) (descent * 0.12);
	    	ascent = (int) (ascent* 1.16);
	    		    	
	    break;
	    
	    }
    }

    public void draw(Graphics g) { 
	// The font is set on g here and is not restored afterwards.
	g.setFont(myFont);
	g.drawChars(value,0,1,xPosition,yPosition+yCorrection);	
	
    }
}
