package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.lines.Line;
import com.mathworks.bde.graphLayout.Edge;
import com.mathworks.bde.graphLayout.FadeLayout;
import com.mathworks.bde.graphLayout.Node;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Layout a diagram using a spring based graph layout package.
 */
public class DiagramLayout {
    /**
     * Shared scratch rectangle. The helpers below use their own local rectangles instead. It is
     * shared by all instances.
     */
    protected static Rectangle r = new Rectangle(); // reused for speed
    private Diagram diagram;
    private LayoutAction action;

    /**
     * Runs the fade steps off the AWT thread. At set intervals it posts status text, a progress
     * fraction and block positions.
     */
    class Layouter extends Thread {
        protected FadeLayout fade;
        protected Collection<Block> mobileBlocks;
        private int statusInterval = 100; // ms
        private int moveInterval = 500; // ms, repaint rate (only draw diagram ever so often)
        private double timeout = 10000; // ms


        public Layouter(FadeLayout fade, Collection<Block> mobileBlocks) {
            this.fade = fade;
            this.mobileBlocks = mobileBlocks;
            // These values are read once from the action when the thread is built. The defaults
            // above are always overwritten, and later setter calls do not affect a run in
            // progress.
            this.moveInterval = action.getMoveInterval();
            this.statusInterval = action.getStatusInterval();
            this.timeout = action.getTimeout();
        }

        public void run() {
            try{
            // wrap the graph layout

            Node[] nodes = fade.getNodes();

            // iterate fade.step() which animates spring model
            long start = System.currentTimeMillis();
            long startStatus = start;
            long startMove = start;
            // Stops after getNSteps() steps or once elapsed time passes timeout, whichever comes
            // first.
            for (int i = 0; i < fade.getNSteps(); i++) {
                // fade nsteps
                fade.fadeStep();

                long now = System.currentTimeMillis();

                if (now - startStatus > statusInterval) {
                    startStatus = now;
                    // Integer math truncates: i=25 of 200 steps gives 12%.
                    diagram.setStatus("Laying out diagram (" + (100 * i / fade.getNSteps()) + "% completed)");
                    // A fraction from 0 up to, but never reaching, 1, since i < nSteps.
                    action.postLayoutPercentageEvent((double) i / fade.getNSteps());
                }

                if (now - startMove > moveInterval) {
                    startMove = now;
                    // Intermediate positions animate the layout; the final move below still runs
                    // if the loop ends early.
                    moveEachBlock(nodes, diagram, mobileBlocks);
                }
                if (now - start > timeout) {
                    break; // we are done
                }
            }

            diagram.setStatus("Layout complete");

            // be sure to set final positions
            moveEachBlock(nodes, diagram, mobileBlocks);

            }catch(Exception e){
                e.printStackTrace();
            }
            // Reached whether or not an exception was thrown, so listeners always get exactly one
            // completion event per started thread.
            action.postLayoutCompleted();
        }
    }

    /** layout a diagram */
    public void layoutDiagram(Diagram diagram, FadeLayout fade, LayoutAction action) {

        this.diagram = diagram;
        this.action = action;

        // only move blocks that overlap
        Collection<Block> mobileBlocks = diagram.getMobileBlocks();
        // If setup fails, completion is still posted and no thread starts, so listeners are never
        // left waiting.
        try{
            setupFade(diagram, fade, mobileBlocks);
             } catch (Exception err){
            err.printStackTrace();
            action.postLayoutCompleted();
            return; // bail
        }

        // run in thread to not potentially tie up AWT
        Layouter runner = new Layouter(fade, mobileBlocks);
        runner.start();
    }

    /** layout a diagram */
    public static void layoutDiagramNow(Diagram diagram, FadeLayout fade) {

        // only move blocks that overlap
        Collection<Block> mobileBlocks = diagram.getMobileBlocks();

        // Synchronous on the caller's thread: no timeout, no status or listener events, and
        // exceptions propagate.
        setupFade(diagram, fade, mobileBlocks);

        for (int i = 0; i < fade.getNSteps(); i++) {
            // fade nsteps
            fade.fadeStep();
        }

        // be sure to set final positions
        moveEachBlock(fade.getNodes(), diagram, mobileBlocks);
    }

    /**
     * Node order matters: mobile blocks fill indexes 0..m-1 and fixed blocks follow. moveEachBlock
     * depends on this and on mobileBlocks iterating in the same order each time.
     */
    private static void setupFade(Diagram diagram, FadeLayout fade, Collection<Block> mobileBlocks) {
        Collection<Line> involvedLines = getInvolvedLines(mobileBlocks);

        // get fixed blocks
        Collection<Block> fixedBlocks = diagram.getOtherBlocks(mobileBlocks);

        // create and stick nodes into the graph model
        Node[] nodes = new Node[mobileBlocks.size() + fixedBlocks.size()];

        int idx = 0;
        Map<Block, Node> map = new HashMap<Block, Node>();
        idx = addMobileBlocks(mobileBlocks, nodes, idx, map);
        // add fixed blocks last
        addFixedBlocks(fixedBlocks, nodes, idx, map);

        // Edges come only from lines touching a mobile block; lines between two fixed blocks are
        // ignored.
        Edge edges[] = makeEdges(involvedLines, map);

        fade.configure(nodes, edges, diagram.getWidth(), diagram.getHeight());
    }

    /** Move the block from nodes. */ // used by Layouter
    protected static void moveEachBlock(Node[] nodes, Diagram diagram, Collection<Block> mobileBlocks) {
        diagram.deferPainting(); // batch painting
        Rectangle r = new Rectangle();
        
        int idx = 0;
        for (Block block : mobileBlocks) {
            // nodes[idx] matches the idx-th mobile block only because addMobileBlocks filled the
            // array first, in this same order.
            Node node = nodes[idx++];
            block.getBounds(r);
            // Node positions are block centers, converted back to a top-left corner: center x 150
            // with width 40 gives x=130.
            block.setLocation((int) Math.round((node.x - r.width / 2.0)),
                    (int) Math.round(node.y - r.height / 2.0));
        }
        
        diagram.stopDeferringPainting();
    }

    private static Collection<Line> getInvolvedLines(Collection<Block> mobileBlocks) {
        Collection<Line> involvedLines = new HashSet<Line>();
        for (Block block : mobileBlocks) {
            // get all lines involved
            involvedLines.addAll(block.getLines());
        }
        return involvedLines;
    }

    private static Edge[] makeEdges(Collection<Line> involvedLines, Map<Block, Node> map) {
        Edge[] edges = new Edge[involvedLines.size()];
        int idx = 0;
        for (Line line : involvedLines) {
            // Both line ends are expected to be keys in map, that is, mobile or fixed blocks of
            // this diagram.
            Node n1 = map.get(line.getStartBlock());
            Node n2 = map.get(line.getEndBlock());

            edges[idx++] = new Edge(n1, n2);
        }
        return edges;
    }

    private static void addFixedBlocks(Collection<Block> fixedBlocks, Node[] nodes, int idx, Map<Block, Node> map) {
        Rectangle r = new Rectangle();
        for (Block block : fixedBlocks) {
            block.getBounds(r);
            Node node = new Node(r.x + r.width / 2.0, r.y + r.height / 2.0);
            node.mobile = false; // not allowed to move (important)
            map.put(block, node);
            nodes[idx++] = node;
        }
    }

    private static int addMobileBlocks(Collection<Block> mobileBlocks, Node[] nodes, int idx, Map<Block, Node> map) {
        Rectangle r = new Rectangle();
        for (Block block : mobileBlocks) {
            block.getBounds(r);
            Node node = new Node(r.x + r.width / 2.0, r.y + r.height / 2.0);
            map.put(block, node);
            nodes[idx++] = node;
        }
        // Returns the next free index, where the fixed blocks begin.
        return idx;
    }
}
