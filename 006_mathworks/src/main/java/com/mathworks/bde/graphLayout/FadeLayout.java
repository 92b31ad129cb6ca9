/*
 * Lays out a graph by repeated force steps. Each fadeStep rebuilds a quad tree of the mobile nodes
 * and gives every mobile node a repulsive force from that tree and from the tree of fixed nodes,
 * which configure builds once. It then adds spring forces along edges and a push away from the
 * borders of the width-by-height area. Finally it derives a time step from the largest force and
 * moves mobile nodes by a clamped amount. configure must run before fadeStep, since the arrays and
 * the fixed tree come from it. Forces live in the nodes' fX and fY fields, which the repulsive
 * pass overwrites and the later passes add to.
 */
package com.mathworks.bde.graphLayout;

import javax.swing.text.BadLocationException;

/**
 * Force-directed graph layout using quad trees to approximate the repulsive forces between nodes.
 */
public class FadeLayout {
	private Node[] nodes;
	private Edge[] edges;
	private QuadTree mobileQuadTree, fixedQuadTree;
	private double maximumStepSize = 100; // maximum distance node will move in one step
	private double springConstant = 2e-5; // k
	/**
	 * nSteps, moveInterval, statusInterval and timeout are kept only for callers through their
	 * accessors; the layout steps in this class never read them.
	 */
	private int nSteps = 500;
	/**
	 * calculateTimeStep replaces this on every fadeStep, so the starting value only matters before
	 * the first step.
	 */
	private double timeStep = 30000; //initial time step must be sufficient to move nodes
	private double edgeLength = 0; // edge length at which edges don't apply force
	private double dMax = 400; // beyond this distance nodes don't repel each other
	private int moveInterval = 1000;
	private int statusInterval = 100;
	private double timeout = 10000;
	/**
	 * Bounds of the layout area used by calculateEdgeForces, which treats the area as running from
	 * 0 to width and from 0 to height.
	 */
	private int width = 0;
	private int height = 0;
	
	public void configure(Node[] nodes, Edge[] edges, int width, int height) {
		 this.nodes = nodes;
		 this.edges = edges;
		 this.width = width;
		 this.height = height;
		 // Built once here and reused by every fadeStep, so moves of fixed nodes made later are
		 // not seen until configure is called again.
		 fixedQuadTree = partitionNodes(false);
	}

	public synchronized void fadeStep() {
		// Rebuilt on each step because the previous moveNodes changed the mobile positions. The
		// repulsive pass must come first: it assigns fX and fY, and the attractive and edge passes
		// then add to them.
		mobileQuadTree = partitionNodes(true);
		 calculateRepulsiveForces();
		 calculateAttractiveForces();
		 calculateEdgeForces();
		 calculateTimeStep(2000);
		 moveNodes();
	}
	public Node[] getNodes() {
		return nodes;
	}
	public int getNSteps(){
		return nSteps;
	}
	public void setNSteps(int n){
		nSteps = n;
	}
	public void setMaximumStepSize(double m) {
		maximumStepSize = m;
	}	
	public double getMaximumStepSize() {
		return maximumStepSize;
	}	
	public void setSpringConstant(double s) {
		springConstant = s;
	}	
	public double getSpringConstant() {
		return springConstant;
	}	
	public void setEdgeLength(double l) {
		edgeLength = l;
	}	
	public double getEdgeLength() {
		return edgeLength;
	}	
	public void setDMax(double t) {
		dMax = t;
	}	
	public double getDMax() {
		return dMax;
	}
	public int getMoveInterval() {
		return moveInterval;
	}
	public void setMoveInterval(int i) {
		moveInterval = i;
	}
	public int getStatusInterval() {
		return statusInterval;
	}
	public void setStatusInterval(int i) {
		statusInterval = i;
	}
	public double getTimeout() {
		return timeout;
	}
	public void setTimeout(double d) {
		timeout = d;
	}
	/**
	 * Builds a tree of only the nodes whose mobile flag matches, over a square whose side is the
	 * larger of the x and y spans plus a 1% margin on each side. With no matching nodes the result
	 * is an empty zero-size tree at the origin. setMass fills in the masses and centres before the
	 * tree is returned.
	 */
	private QuadTree partitionNodes(boolean mobile) {
		double minX = 0;
		double maxX = 0;
		double minY = 0;
		double maxY = 0;
		boolean first = true;
		
		for(int i=0; i < nodes.length; i++) {
			Node node = nodes[i];
			if(node.mobile != mobile) continue;
			if(first) {
				minX = maxX = node.x;
				minY = maxY = node.y;
				first = false;
			}
			if (maxX < node.x) { maxX = node.x; }
			else if (minX > node.x) { minX = node.x; }
			if (maxY < node.y) { maxY = node.y; }
			else if (minY > node.y) { minY = node.y; }
		}
		
		// For x in 0..200 and y in 50..100 the side is 200 and the margin 2, so the square starts
		// at (-2, 48) with side 204.
		double width = Math.max((maxX-minX), (maxY-minY));
		double allowance = width/100.0;
		QuadTree tree = new QuadTree(minX-allowance, minY-allowance, width+2*allowance);
		
		for(int i=0; i < nodes.length; i++){
			Node node = nodes[i];
			if(node.mobile != mobile) continue;
            try{
                tree.addNode(node);
            }
            catch(BadLocationException e){
                // The tree refuses a node that ends up too deep, i.e. too close to others. The
                // node is then moved to a random point in the bounding square and tried once more,
                // and a second refusal leaves it out of this tree.
                node.x = minX + width*Math.random();
                node.y = minY + width*Math.random();
                try{
                    tree.addNode(node);
                }
                catch(BadLocationException e2){}
            }
		}
		tree.setMass();
		return tree;
   	}

	 /**
	  * Overwrites fX and fY of each mobile node with the summed repulsion from both trees; fixed
	  * nodes keep whatever force values they had.
	  */
	 private void calculateRepulsiveForces() {
	        Force force = new Force();
	        for(int i=0; i < nodes.length; i++) {
	            Node node = nodes[i];
	            if (node.mobile){
	            	force.x = 0;
	            	force.y = 0;
	            	repulsiveForce(node.x, node.y, force, mobileQuadTree);
	            	repulsiveForce(node.x, node.y, force, fixedQuadTree);
	            	node.fX = force.x;
	            	node.fY = force.y;
	            }
	        }
	 }
	 
	 /**
	  * Pushes mobile nodes away from the four borders with an inverse-square term for each. For
	  * width 100 and x = 10 the x force is 1/100 - 1/8100, about 0.0099, pointing inward.
	  */
	 private void calculateEdgeForces() {
		 double k = 1;
		 Force force = new Force();
		 for(int i=0; i < nodes.length; i++){
			Node node = nodes[i];
			if (node.mobile){
				force.x = k/(node.x*node.x);
				force.y = k/(node.y*node.y);
				double dX = width - node.x;
				force.x -= k/(dX*dX);
				double dY = height - node.y;
				force.y -= k/(dY*dY);
				node.fX += force.x;
				node.fY += force.y;
			}
		 }
	 }
	 
	 /**
	  * Approximates repulsion hierarchically. A cell holding one node, or narrower than its
	  * distance r from the point, acts as a single mass at its centre, with force mass/r² pointing
	  * away from it. Otherwise the cell's non-empty children are visited. Cells whose square lies
	  * more than dMax away, and centres beyond dMax, add nothing.
	  */
	 private void repulsiveForce(double x, double y, Force force, QuadTree tree){
		 if (tree.getState() == QuadTree.EMPTY) return;
		 if(distanceToQuadEdge(x, y, tree) > dMax) return; // too far away to count so forget it
		 double dX = x - tree.getcmX();
		 double dY = y - tree.getcmY();
		 // This also skips the node's own leaf in the mobile tree, whose centre is the node's own
		 // position.
		 if(dX == 0 && dY == 0) return; // don't want NaN!
		 double r = Math.sqrt(dX*dX + dY*dY);
		 if (tree.getState() == QuadTree.ONE_CHILD || tree.getWidth() < r){ 
		      if(r > dMax) { return; } // no interaction
		      double f = tree.getMass() /(r*r);
		      force.x += f*dX/r;
		      force.y += f*dY/r;
		 }
		 else{ // tree.getState() == QuadTree.FOUR_CHILDREN
		      if(tree.childNW.getState() != QuadTree.EMPTY) repulsiveForce(x, y, force, tree.childNW); 
		      if(tree.childNE.getState() != QuadTree.EMPTY) repulsiveForce(x, y, force, tree.childNE); 
		      if(tree.childSW.getState() != QuadTree.EMPTY) repulsiveForce(x, y, force, tree.childSW); 
		      if(tree.childSE.getState() != QuadTree.EMPTY) repulsiveForce(x, y, force, tree.childSE); 
		 }
		 return;
	 }
	 
	 /**
	  * Gives a rough distance from the point to the tree's square, used only to prune far cells.
	  * It is 0 for points inside the square, and for a point left of or below the square it adds
	  * the gap on each axis.
	  */
	 private static double distanceToQuadEdge(double x, double y, QuadTree tree) {
		 double distance = 0;
		 double quadX = tree.getX();
		 double quadY = tree.getY();
		 double width = tree.getWidth();
		 if (x < quadX)
			distance += (quadX - x);
		 else if(x > quadX + width)
			 distance += (quadX + width - x);
		 if (y < quadY)
				distance += (quadY - y);
		 else if(y > quadY + width)
			 distance += (quadY + width - y);
		 return distance;
	 }
	 
	 /**
	  * Applies a spring along each edge with rest length edgeLength. node1 gets -f·(dX,dY)/r and
	  * node2 the opposite, so a stretched edge pulls its ends together. With springConstant 2e-5,
	  * edgeLength 0 and r = 100, the pull on each end has magnitude 0.002. Edges with a null end
	  * are skipped, and f == 0 skips the division when r equals edgeLength.
	  */
	 private void calculateAttractiveForces(){
		  if(edges != null){
			   for (int i=0; i < edges.length; i++){
				    Node node1 = edges[i].node1;
				    Node node2 = edges[i].node2;
					if(node1 == null || node2 == null) continue;
				    double dX = node1.x - node2.x;
				    double dY = node1.y - node2.y;
				    double r = Math.sqrt(dX*dX+dY*dY);
				    double f = springConstant*(r - edgeLength);
				    if(f == 0) continue;
				    f /= r;
				    node1.fX -= f*dX;
				    node1.fY -= f*dY;
				    node2.fX += f*dX;
				    node2.fY += f*dY;
			   }
		  } 
	 }

     private void calculateDirectionalForces(){ // constant vertical force pushing the edge ends apart
		  double f = 2.0e-4; // magnitude of force
		  if(edges != null){
			   for(int i=0; i < edges.length; i++){
				    Edge edge = edges[i];
				    Node node1 = edge.node1;
				    Node node2 = edge.node2;
				    node1.fY -= f;
				    node2.fY += f;
			   }
		  }
	 }
	 
	/**
	 * Sets timeStep to scale divided by the largest mobile force, treating forces under 1 as 1.
	 * maxForce 0.5 gives 2000 and maxForce 4 gives 500, so the strongest node moves about scale
	 * units. With no force at all the step is 0 and nothing moves.
	 */
	private void calculateTimeStep(double scale){
		double maxForce = 0;
		for (int i=0; i < nodes.length; i++){
			Node node = nodes[i];
			if (node.mobile){
				double magnitude = Math.sqrt(node.fX*node.fX+node.fY*node.fY);
				if (magnitude > maxForce){
					maxForce = magnitude;
				}
			}
		}
		if(maxForce == 0)
			timeStep = 0;
		else
			timeStep = scale/Math.max(maxForce, 1);
	}

	/**
	 * Moves each mobile node by force times timeStep, clamping each axis separately to
	 * ±maximumStepSize. For timeStep 500, fX 0.3 and maximumStepSize 100, the raw move of 150
	 * becomes 100.
	 */
	private void moveNodes(){
		 for(int i=0; i < nodes.length; i++) {
			  Node node = nodes[i];
			  double t = 1.0;
			  if (node.mobile){
				   double dX = node.fX*t*timeStep;
				   if (dX > maximumStepSize)
					    node.x += maximumStepSize;
				   else if(dX < -maximumStepSize)
					    node.x -= maximumStepSize;
				   else
					    node.x += dX;
				   double dY = node.fY*t*timeStep;
				   if (dY > maximumStepSize)
					    node.y += maximumStepSize;
				   else if(dY < -maximumStepSize)
					    node.y -= maximumStepSize;
				   else
					    node.y += dY;
			  }
		 }
	}
}
