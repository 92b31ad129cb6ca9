package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.lines.Line;
import com.mathworks.bde.graphLayout.Edge;
import com.mathworks.bde.graphLayout.FadeLayout;
import com.mathworks.bde.graphLayout.Node;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.KeyStroke;

/** 
 * This class performs a FADE layout.
 */
public class LayoutAction extends BDEAbstractAction {
	// work area (can't be in Block because mutithreaded)
	protected static Rectangle r = new Rectangle();
	
	/**
	 * A set, so a listener added twice is notified once; notification order is not fixed.
	 */
	private Collection listeners = new HashSet();
	/**
	 * Set before the Layouter thread starts; each Layouter copies it when created.
	 */
	private Diagram diagram;
	/*
	 * Constructors
	 */
	public LayoutAction(BDEAppContext context) {
		super("Layout All Elements or Only the Selected Elements", "view_layout.gif", context);
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, MENU_SHORTCUT_KEY_MASK, false));
	}
	/*
	 * Actions
	 */
	public void actionPerformed(ActionEvent e) {
		diagram = context.getFocusDiagram();
		if (diagram != null) {
			diagram.setStatus("Laying out diagram");
			layoutDiagram(diagram, context.getFadeLayout());
		}
	}
	
	/**
	 * Returns once the thread is started; the layout continues in the background and completion is
	 * reported to the listeners.
	 */
	public void layoutDiagram(Diagram diagram, FadeLayout fade) {
		this.diagram = diagram;
		Collection mobile = diagram.getMobileBlocks();
		setupFade(diagram, fade, mobile);
		// The mobile collection must iterate in the same order here and in moveEachBlock, since
		// nodes are paired with blocks by position.
		new Layouter(fade, mobile).start();
	}
	
	/*
	 * Layout
	 */
	public static void layoutDiagramNow(Diagram diagram, FadeLayout fade) {
		final Collection mobile = diagram.getMobileBlocks();
		setupFade(diagram, fade, mobile);
		
		// perform fade
		for (int i = 0; i < fade.getNSteps(); i++) fade.fadeStep();
		
		moveEachBlock(fade.getNodes(), diagram, mobile);
	}

	private static void setupFade(Diagram diagram, FadeLayout fade, Collection mobile) {
		// create array of mobile and fixed nodes
		Collection involvedLines = getInvolvedLines(mobile);
		Collection fixed = diagram.getOtherBlocks(mobile);
		// Mobile nodes fill indexes 0 to m-1 and fixed nodes follow, which moveEachBlock relies on
		// when it walks nodes from 0.
		Node[] nodes = new Node[mobile.size() + fixed.size()];
		
		// scan mobile blocks
		int cnt = 0;
		HashMap correspond = new HashMap();  // maps blocks (both mobile and fixed) to nodes
		// The returned count is the index where the fixed nodes begin.
		cnt = addMobileBlocks(mobile, nodes, cnt, correspond);
		
		// scan fixed blocks
		addFixedBlocks(fixed, nodes, cnt, correspond);
		
		// create edges
		Edge[] edges = null;
		edges = makeEdges(involvedLines, correspond);
		
		//  configure fade layout
		fade.configure(nodes, edges, diagram.getWidth(), diagram.getHeight());
	}

	/**
	 * Runs the fade layout in a background thread, periodically
	 * moving the blocks and posting the progress.
	 */
	class Layouter extends Thread {
		/** The layout model that's used */
		protected FadeLayout fade;
		/** The blocks that are allowed to move */
		protected Collection mobile;
		/** The diagram being laid out */
		protected Diagram diagram = LayoutAction.this.diagram;
		/** The nodes configured for this layout */
		protected Node[] nodes;
		/** (in milliseconds) Time between posting updates on layout status */
		private int statusInterval = 100;
		/** (in milliseconds) Time between moving the blocks to their computed locations */
		private int moveInterval = 500;
		/** (in milliseconds) Maximum alloted time to layout diagram */
		private double timeout = 10000;
		
		public Layouter (FadeLayout fade, Collection mobile) {
			this.fade = fade;
			this.mobile = mobile;
			this.nodes = fade.getNodes();
			// The intervals and timeout are read once here, so setter changes apply only to
			// layouts started later.
			moveInterval = getMoveInterval();
			statusInterval = getStatusInterval();
			timeout = getTimeout();
		}

		public void run() {
			final Node[] nodes = this.nodes;
			final long startTime = System.currentTimeMillis();
			long lastStatusTime = startTime;
			long lastMoveTime = startTime;
		
			for (int i = 0; i < fade.getNSteps(); i++) {
				fade.fadeStep();

				final long now = System.currentTimeMillis();
				if (now - lastStatusTime > statusInterval) {
					lastStatusTime = now;
					// Integer arithmetic: step 50 of 200 shows "25% completed".
					diagram.setStatus("Laying out diagram (" + (100 * i/fade.getNSteps()) + "% completed)");
					postLayoutPercentageEvent((double) i / (double) fade.getNSteps());
				}

				// Intermediate moves let the diagram show the layout in progress.
				if (now - lastMoveTime > moveInterval) {
					lastMoveTime = now;
					moveEachBlock(nodes, diagram, mobile);
				}

				// Checked after a full step, so a run can overrun the timeout by up to one step.
				if (now - startTime > timeout) break;  // break if this is taking too long
			}
			diagram.setStatus("Layout complete");
			// Always runs, including after a timeout, so the blocks end at the last computed
			// positions.
			moveEachBlock(nodes, diagram, mobile);
			
			// Listeners are called on the layout thread, not on the event dispatch thread.
			postLayoutCompleted();
		}  // end run()
	}
		
	
	
	/**
	 * Move each block to new location specifed by fade nodes.
	 */
	protected static void moveEachBlock(Node[] nodes, Diagram diagram, Collection mobile) {
		// Deferred so all blocks move before a single repaint.
		diagram.deferPainting();
		
		int cnt = 0;
		for (Iterator i = mobile.iterator(); i.hasNext(); ) {
			final Block block = (Block) i.next();
			// The k-th mobile block takes nodes[k]; this holds only while mobile blocks occupy the
			// first indexes.
			final Node node = nodes[cnt++];
			
			final Rectangle r = new Rectangle();
			block.getBounds(r);
			// Nodes hold centers; subtracting half the size gives the top-left, e.g. node.x = 100
			// with width 30 gives x = 85.
			block.setLocation((int) Math.round(node.x - 0.5 * r.width), (int) Math.round(node.y - 0.5 * r.height));
		}
		
		diagram.stopDeferringPainting();
	}
	
	/**
	 * Find lines connected to at least one block. Each
	 * line could be connected to two blocks.
	 */
	private static Collection getInvolvedLines(Collection mobile) {
		// A set, so a line joining two mobile blocks yields a single edge.
		Collection lines = new HashSet();
		
		for (Iterator i = mobile.iterator(); i.hasNext(); ) {
			final Block b = (Block) i.next();
			lines.addAll(b.getLines());
		}
		return lines;
	}
	
	/**
	 * Scans mobile lines to create edges.
	 * These could be edges between two mobile blocks or a mobile block and a fixed block.
	 */
	private static Edge[] makeEdges(Collection lines, Map correspond) {
		int cnt = 0;
		Edge[] edges = new Edge[lines.size()];
		for (Iterator i = lines.iterator(); i.hasNext(); ) {
			final Line l = (Line) i.next();
			final Node n1 = (Node) correspond.get(l.getStartBlock());
			final Node n2 = (Node) correspond.get(l.getEndBlock());
			edges[cnt++] = new Edge(n1, n2);
		}
		return edges;
	}
	
	/**
	 * Initialize Node with data from fixed block.
	 */
	private static void addFixedBlocks(Collection blocks, Node[] nodes, int cnt, Map correspond) {
		// scan fixed blocks
		for (Iterator i = blocks.iterator(); i.hasNext(); ) {
			final Block b = (Block) i.next();
			final Rectangle r = new Rectangle();
			b.getBounds(r);
			// Nodes are placed at block centers: x = 10, width 20 gives 20.
			final Node node = new Node(r.x + 0.5 * r.width, r.y + 0.5 * r.height);
			// Fixed nodes are marked immobile; mobile nodes keep the Node default.
			node.mobile = false;
			correspond.put(b, node);
			nodes[cnt++] = node;
		}
	}	
	
	/**
	 * Initialize Node with data from block.
	 * @return  		The next index to use for the node array
	 */
	private static int addMobileBlocks(Collection blocks, Node[] nodes, int cnt, Map correspond) {
		// scan mobile blocks
		for (Iterator i = blocks.iterator(); i.hasNext(); ) {
			final Block b = (Block) i.next();
			final Rectangle r = new Rectangle();
			b.getBounds(r);
			final Node node = new Node(r.x + 0.5 * r.width, r.y + 0.5 * r.height);
			correspond.put(b, node);
			nodes[cnt++] = node;
		}
		
		return cnt;
	}
	
	// ///////////////////////////////////////////////////////////////////////
	//	ACCESSORS
	// ///////////////////////////////////////////////////////////////////////
	public int getNSteps() { 
		// These accessors read and write the fade layout shared through the context, so the
		// settings apply to every layout that uses it.
		return context.getFadeLayout().getNSteps(); 
	}
	public void setNSteps(int nSteps) {
		context.getFadeLayout().setNSteps(nSteps);	
	}

	public double getSpringConstant() { 
		return context.getFadeLayout().getSpringConstant(); 
	}
	public void setSpringConstant(double spring) {
		context.getFadeLayout().setSpringConstant(spring); 
	}

	public double getMaximumStepSize()  {
		return context.getFadeLayout().getMaximumStepSize();
	}
	public void setMaximumStepSize(double s) {
		context.getFadeLayout().setMaximumStepSize(s);
	}

	public double getMaximumDistance() {
		return context.getFadeLayout().getDMax();
	}
	public void setMaximumDistance(double distance) {
		context.getFadeLayout().setDMax(distance);
	}

	public double getEdgeLength() {
		return context.getFadeLayout().getEdgeLength();
	}
	public void setEdgeLength(double ideal) {
		context.getFadeLayout().setEdgeLength(ideal);
	}

	public int getMoveInterval() {
		return context.getFadeLayout().getMoveInterval();
	}
	public void setMoveInterval(int ms) {
		context.getFadeLayout().setMoveInterval(ms);
	}
	
	public int getStatusInterval() {
		return context.getFadeLayout().getStatusInterval();
	}
	public void setStatusInterval(int ms) {
		context.getFadeLayout().setStatusInterval(ms);
	}
	
	public double getTimeout() {
		return context.getFadeLayout().getTimeout();
	}
	public void setTimeout(double ms) {
		context.getFadeLayout().setTimeout(ms);
	}
	
	public void addListener(LayoutListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(LayoutListener listener) {
		listeners.remove(listener);
	}
	
	// ///////////////////////////////////////////////////////////////////////
	//	PRIVATE HELPER METHODS
	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Called when the diagram has been laid out
	 */
	protected void postLayoutCompleted() {
		for (Iterator i = listeners.iterator(); i.hasNext(); ) {
			final LayoutListener c = (LayoutListener) i.next();
			c.layoutComplete();
		}
	}
	
	/** 
	 * Called every time the layouter wants to update the progress
	 * @param percentage A value between 0 and 1 specifying the progress so far
	 */
	protected void postLayoutPercentageEvent(double percentage) {
		// Values run from 0 up to but not including 1, since the step index stays below the step
		// count.
		for (Iterator i = listeners.iterator(); i.hasNext(); ) {
			final LayoutListener c = (LayoutListener) i.next();
			c.layoutPerecentageEvent(percentage);
		}
	}
}
