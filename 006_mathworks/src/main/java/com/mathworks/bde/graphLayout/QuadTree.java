/*
 * Builds a region quad tree over a square. Nodes are inserted one at a time, and a cell holding
 * one node splits into four quadrants when a second arrives. setMass then computes, bottom up,
 * each cell's node count and centre of mass for the force approximation. setMass must be called
 * after all insertions, because mass and centre are only set there. An insertion that goes deeper
 * than maxDepth levels fails with BadLocationException.
 */
package com.mathworks.bde.graphLayout;

import javax.swing.text.BadLocationException;

/**
 * Data structure for storing a hierarchical partition of an area representing a set of nodes.
 */
public class QuadTree {
	/**
	 * Shared by all trees: addNode resets it to 0 and passToChildren adds 1 per level, so the
	 * limit counts only the levels of the current insertion.
	 */
	private static int depth;
	private static int maxDepth = 15;
	/**
	 * Quadrants not yet used point at this shared EMPTY tree, so setMass reads mass 0 from them
	 * and the force walk skips them. passToChildren swaps in a new tree before inserting, so
	 * nothing is ever added to the placeholder.
	 */
	private static QuadTree nullTree = new QuadTree(0, 0, 0); // used as temporary place holders
	public static final int EMPTY = 0;
	public static final int ONE_CHILD = 1;
	public static final int FOUR_CHILDREN = 2;
	private double x;
	private double y;
	private double width;
	private int state;
	public QuadTree childNW;
	public QuadTree childNE;
	public QuadTree childSW;
	public QuadTree childSE;
	private Node contents;
	private double mass = 0;
	private double cmX = 0, cmY = 0;
	
	public QuadTree(double x, double y, double width){
		this.x = x;
		this.y = y;
		this.width = width;
		state = EMPTY;
	}

	public void addNode(Node node) throws BadLocationException {
		depth = 0;
		addNode2(node);
	}
	
	private void addNode2(Node node) throws BadLocationException {
        if((node.x < x) | (node.x > (x + width))) {}
        if((node.y < y) | (node.y > (y + width))) {}
        if(depth > maxDepth)
            throw new BadLocationException("QuadTree Node too close", 0);
        switch(state) {
        case(QuadTree.EMPTY):
            contents = node;
            state = QuadTree.ONE_CHILD;
            break;
        case(QuadTree.ONE_CHILD):
        	// make sure two nodes don't have identical coordinates
        	double dX = Math.abs(contents.x - node.x);
        	double dY = Math.abs(contents.y - node.y);
           	// When the two nodes are within 1 unit on both axes, the new node is shifted, by at
           	// most 1 per axis, before both go down a level. For cell x = 0, contents.x = 10 and
           	// node.x = 10.5, the shift is min(10.5 - 5, 1) = 1, giving node.x = 9.5.
           	double eps = 1.0;
        	if (dX < eps && dY < eps){
        		// weird function causes number large for child in
        		// 4th quadrant small otherwise
        		double jitter = node.x - (x + contents.x)/2.0;
        		if (jitter > eps) jitter = eps;
        		node.x -= jitter;
        		jitter = node.y - (y + contents.y)/2.0;
        		if (jitter > eps) jitter = eps;
        		node.y -= jitter;
        	}
            childNW = nullTree;
            childNE = nullTree;
            childSW = nullTree;
            childSE = nullTree;
            state = QuadTree.FOUR_CHILDREN;
            // The old node goes down first and contents is then cleared, since a FOUR_CHILDREN
            // cell holds no node itself.
            passToChildren(contents);
            contents = null;
            passToChildren(node);
             break;
        case(QuadTree.FOUR_CHILDREN):
            passToChildren(node);
            break;
        }
	}
	
	/**
	 * Picks the quadrant by comparing against the midpoint, treating larger y as north. A node
	 * exactly on a midline goes to the upper or right half.
	 */
	private void passToChildren(Node node) throws BadLocationException {
        depth++;
        double w = width/2.0;
        if(node.x < x + w)
            if(node.y < y + w) {
                if(childSW == nullTree) 
                    childSW = new QuadTree(x, y, w);
                childSW.addNode2(node);
            }
            else {
                if(childNW == nullTree)
                    childNW = new QuadTree(x, y + w, w);
                childNW.addNode2(node);
            }
        else if (node.y < y + w) {
            if(childSE == nullTree)
                childSE = new QuadTree(x + w, y, w);
            childSE.addNode2(node);
        }
        else {
            if(childNE == nullTree)
                childNE = new QuadTree(x + w, y + w, w);
            childNE.addNode2(node);
        }
	}
	
	public double setMass() {
        switch(state){
        case(QuadTree.EMPTY):
            mass = 0.0;
            break;
        case(QuadTree.ONE_CHILD):
            mass = 1.0;
            cmX = contents.x;
            cmY = contents.y;
            break;
        case(QuadTree.FOUR_CHILDREN):
            // Mass is the number of nodes in the subtree, and the centre is the mass-weighted mean
            // of the children's centres.
            mass = childNW.setMass() + childNE.setMass() + childSW.setMass() + childSE.setMass();
            cmX = childNW.getMass()*childNW.getcmX();
            cmX += childNE.getMass()*childNE.getcmX();
            cmX += childSW.getMass()*childSW.getcmX();
            cmX += childSE.getMass()*childSE.getcmX();
            cmX /= mass;
            cmY = childNW.getMass()*childNW.getcmY();
            cmY += childNE.getMass()*childNE.getcmY();
            cmY += childSW.getMass()*childSW.getcmY();
            cmY += childSE.getMass()*childSE.getcmY();
            cmY /= mass;
            break;
        }
        return mass;
    }

	public double getcmX(){
	    return cmX;
	}
	
	public double getcmY(){
	    return cmY;
	}
	
	public double getMass() {
	    return mass;
	}
	
	public void setWidth(double width) {
	    this.width = width;
	}
	
	public double getWidth() {
	    return width;
	}
	
	public void setState(int state) {
	    this.state = state;
	}
	
	public int getState() {
	    return state;
	}
	
	public void setY(double y) {
	    this.y = y;
	}
	
	public double getY() {
	    return y;
	}
	
	public void setX(double x) {
	    this.x = x;
	}
	
	public double getX() {
	    return x;
	}

	public void setContents(Node contents) {
	    this.contents = contents;
	}
	
	public Node getContents() {
	    return contents;
	}
    public String toString(){
        return "QT " + cmX + " " + cmY + " " + width + " " + mass;
    }
}
