package com.mathworks.bde.graphLayout;

// node to be laid out
public final class Node {
	public double x;
	public double y;
	public double fX;
	public double fY;
	/**
	 * Non-mobile nodes repel mobile ones but fadeStep never moves them.
	 */
	public boolean mobile = true;
	
	public Node(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
