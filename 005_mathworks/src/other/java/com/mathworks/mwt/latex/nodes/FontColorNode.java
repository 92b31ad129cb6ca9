/*
 * Draws the right subtree in a colour picked from a name, then restores the Graphics colour, and
 * writes the node back as \fontcolor{name}{code}. The node takes its box straight from the child.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Color;
import java.awt.Graphics;

class FontColorNode extends Node {
	String color;

	Color myColor = Color.black;
	
	FontColorNode(String color, Node right){
		this.right = right;
		this.color = color;
		// Matching is by prefix and ignores case: the lowercased name must be a prefix of a colour
		// word, tried in this order. So "gr" gives green before gray is tried, and a name matching
		// no word leaves black.
		if("red".startsWith(color.toLowerCase())){
			myColor = Color.red;
		}else if("blue".startsWith(color.toLowerCase())){
			myColor = Color.blue;
		}else if("green".startsWith(color.toLowerCase())){
			myColor = Color.green;
		}else if("black".startsWith(color.toLowerCase())){
			myColor = Color.black;
		}else if("cyan".startsWith(color.toLowerCase())){
			myColor = Color.cyan;
		}else if("darkgray".startsWith(color.toLowerCase())){
			myColor = Color.darkGray;
		}else if("gray".startsWith(color.toLowerCase())){
			myColor = Color.gray;
		}else if("lightgray".startsWith(color.toLowerCase())){
			myColor = Color.lightGray;
		}else if("magenta".startsWith(color.toLowerCase())){
			myColor = Color.magenta;
		}else if("orange".startsWith(color.toLowerCase())){
			myColor = Color.orange;
		}else if("pink".startsWith(color.toLowerCase())){
			myColor = Color.pink;
		}else if("white".startsWith(color.toLowerCase())){
			myColor = Color.white;
		}else if("yellow".startsWith(color.toLowerCase())){
			myColor = Color.yellow;
		}
	}
	
	public void draw(Graphics g){
		Color old = g.getColor();
		
		g.setColor(myColor);
		super.draw(g);
		
		// Restoring the old colour keeps this colour from carrying over to whatever is drawn next
		// with the same Graphics.
		g.setColor(old);
	}
	
	/**
	 * The size passes to the child unchanged, and this node copies the child's box.
	 */
	public void setSize(int s){
		try{
			right.setSize(s);

			width = right.width;
			ascent = right.ascent;
			descent = right.descent;

		}catch(NullPointerException e){
			//should not happen
		}
	}
	
	public String generateCode(){
		return new StringBuffer().append("\\fontcolor{").append(color).append("}{").append(right.generateCode()).append("}").toString();
	}
	
}
