/*
 * Base of the equation layout tree. setSize measures each node's width, its ascent above the
 * baseline and its descent below it. setPosition then places the node and its children, reading
 * the children's sizes, so setSize must come first. draw renders the node, and generateCode
 * rebuilds the TeX source. By default each step recurses into right, left and s, which subclasses
 * rearrange.
 */
package com.mathworks.mwt.latex.nodes;

import com.mathworks.mwt.latex.nodes.fontFactory.FontFactory;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

abstract public class Node {

	public static EmptyNode Empty = new EmptyNode();
	/**
	 * Children start as the shared Empty leaf, so recursion reaches a no-op node instead of null.
	 */
	Node left = Empty, right = Empty, s = Empty; // many have no left or s
	int mySize; // the ~ font size (12/16) used to calculate this size
	int width = 0, ascent = 0, descent = 0, xPosition = 0, yPosition = 0;


	//Font Factory
	static FontFactory ff;

	static {
		try{
		    Class	ffClass;
			// Picks the FontFactory class by the java.vendor property and creates it reflectively;
			// a failure is only printed.
			if (System.getProperty("java.vendor").equals("Microsoft Corp.")) {
				ffClass = Class.forName ("com.mathworks.mwt.latex.nodes.fontFactory.MicrosoftFontFactory");
			} else {
				ffClass = Class.forName ("com.mathworks.mwt.latex.nodes.fontFactory.SunFontFactory");
			}
			 
			ff = (FontFactory)ffClass.newInstance();
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void setSize(int mySize) {

		this.mySize = mySize;
		// set size of node and its left/right children
		try{
			left.setSize(mySize);
			right.setSize(mySize);
			s.setSize(mySize);
		}catch(NullPointerException npe) {
		}
	}
	protected void setPosition(int x, int y) {
		// set position of node and its left/right children
		xPosition = x;
		yPosition = y;
		try{
			left.setPosition(xPosition,yPosition);
			right.setPosition(xPosition,yPosition);
			s.setPosition(xPosition,yPosition);
		}catch(NullPointerException npe) {
		}
	}
	public void draw(Graphics g) {
		try {
			right.draw(g);
			left.draw(g);
			s.draw(g);
		}catch(NullPointerException npe) {
		}
	}
	public int getWidth() { return(width); }
	public int getAscent() { return(ascent); }
	public int getDescent() { return(descent); }
	public String generateCode() { return(""); }
		
	public void update(Graphics g) {
		// clear the node's bounding box, then redraw
		g.clearRect(xPosition, yPosition-ascent, width+1, ascent+descent+1);
		draw(g);
	}
	public void paint(int x, int y, Graphics g) {
		// Re-lays out the subtree only when the requested origin differs from the stored one.
		if(x!=xPosition || y!=yPosition) {
  			try{
  				setPosition(x,y);
  			} catch(NullPointerException npe) {
  			}
  		}
		draw(g);
	}
	
	// max function
	protected final static int max(int a, int b) {
		return((a>b)?a:b);
	}

	//Font Factory Stuff
	protected final FontMetrics getFontMetrics(Font f) {
		return(Toolkit.getDefaultToolkit().getFontMetrics(f));
	}

	protected static Font createFont(String name, int style, int size) {
		return ff.createFont(name, style, size);
	}


}
