/*
 * Wraps one child node and draws it in a colour chosen from a name, emitting it back as a
 * fontcolor command.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Color;
import java.awt.Graphics;

class FontColorNode extends Node {

	String color;
	Color myColor = Color.black;

	FontColorNode(String s, Node r) {
		right=r;
		color = s;
		// Matching is by prefix in a fixed order, so "b" or "bl" picks blue and "bla" picks black,
		// "gr" picks green and "gra" gray. An unmatched name keeps the default black, while the
		// original text is still kept for generateCode.
		if ("red".startsWith(s.toLowerCase())) {
			myColor = Color.red;
		} else if ("blue".startsWith(s.toLowerCase())) {
			myColor = Color.blue;
		} else if ("green".startsWith(s.toLowerCase())) {
			myColor = Color.green;
		} else if ("black".startsWith(s.toLowerCase())) {
			myColor = Color.black;
		} else if ("cyan".startsWith(s.toLowerCase())) {
			myColor = Color.cyan;
		} else if ("darkgray".startsWith(s.toLowerCase())) {
			myColor = Color.darkGray;
		} else if ("gray".startsWith(s.toLowerCase())) {
			myColor = Color.gray;
		} else if ("lightgray".startsWith(s.toLowerCase())) {
			myColor = Color.lightGray;
		} else if ("magenta".startsWith(s.toLowerCase())) {
			myColor = Color.magenta;
		} else if ("orange".startsWith(s.toLowerCase())) {
			myColor = Color.orange;
		} else if ("pink".startsWith(s.toLowerCase())) {
			myColor = Color.pink;
		} else if ("white".startsWith(s.toLowerCase())) {
			myColor = Color.white;
		} else if ("yellow".startsWith(s.toLowerCase())) {
			myColor = Color.yellow;
		}
	}
	public void draw(Graphics g) {
		// The caller's colour is restored after the child draws, so sibling nodes keep it.
		Color c = g.getColor();
		g.setColor(myColor);
		super.draw(g);
		g.setColor(c);
	}
	/**
	 * Sizes only the wrapped child at the inherited size and copies its box.
	 */
	public void setSize(int mySize) {
		// size of this node is that of the colored node
		try{
			right.setSize(mySize);
			width = right.width;
			ascent = right.ascent;
			descent = right.descent;
		}catch(NullPointerException npe) {
		}
	}
	public String generateCode() {
		return("\\fontcolor{"+color+"}{"+right.generateCode()+"}");
	}
}
