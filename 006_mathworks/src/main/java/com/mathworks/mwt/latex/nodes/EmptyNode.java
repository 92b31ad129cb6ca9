/*
 * Leaf with zero size that draws nothing, hit-tests to null and generates no text.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Graphics;

class EmptyNode extends Node {
	void setSize(int mySize) { }
	public void draw(Graphics g) { }
	public void frame(Graphics g) { }
	public Node hit(int x, int y) { return(null); }
	public String generateCode() {
		return("");
	}
	protected void setPosition(int x, int y) { }
}
