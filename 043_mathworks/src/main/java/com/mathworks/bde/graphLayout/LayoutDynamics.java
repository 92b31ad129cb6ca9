package com.mathworks.bde.graphLayout;

import com.mathworks.bde.actions.LayoutAction;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.blocks.CompartmentBlock;
import com.mathworks.bde.elements.lines.Line;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * This class models the dynamics of a digraph being fade laid out.  It keeps
 * track of the state of the nodes (positions and velocities) and provides a
 * derivitive function that consults a "force" field.  The force field models
 * repulsion between nodes, spring-like edge-length conservation, repulsion
 * from the compartment boundary and friction.
 */
public class LayoutDynamics implements DerivitiveProvider {
    private ArrayList<Block> blocks; // top-level blocks in the layout unit
    private Node[] nodes; // nodes correponding to the blocks
    private Edge[] edges; // edges between these

    private CompartmentBlock topBlock;
    private int halfLength; // half the length of the state array, and the first velocity entry
    private int nBlocks; // number of blocks and nodes
    private double[] state; // [x ... y ... vx ... vy]

    private Rectangle r = new Rectangle();
    private Rectangle r1 = new Rectangle();

    /**
     * This is null for the internal-layout constructor. In that case moveBlocks sets block
     * locations directly.
     */
    private Diagram d; // optional pointer to main diagram for diagram thread internal layout.

    private double attractivePotentialEnergy, repulsivePotentialEnergy, boundaryPotentialEnergy, kineticEnergy;

    /**
     * Both constructors replace this default with fadeLayout.getSpringConstant().
     */
    private double springConstant = 0.00003; // The spring constant of a single edge
    private double kineticFriction = 0.01; // Frictional coeffecient used throughout the diagram.

    private Jode jode;
    private FadeLayout fadeLayout;

    /**
     * Constructor used for normal layout.
     */
    public LayoutDynamics(
            FadeLayout fadeLayout,
            CompartmentBlock topBlock,
            boolean onlyLaySelectedBlocks) {
        this.topBlock = topBlock;
        this.fadeLayout = fadeLayout;
        springConstant = fadeLayout.getSpringConstant();
        d = topBlock.getDiagram();
        initializeModel(onlyLaySelectedBlocks);
    }

    /**
     * Constructor used when this class used for internal layout.
     */
    public LayoutDynamics(
            FadeLayout fadeLayout,
            CompartmentBlock topBlock,
            ArrayList<Block> blks,
            ArrayList<Line> lines) {
        this.topBlock = topBlock;
        this.fadeLayout = fadeLayout;
        springConstant = fadeLayout.getSpringConstant();
        blocks = blks;
        d = null;
        // With no blocks, nodes, edges, state and jode stay unset. runToConvergence and moveBlocks
        // check the block count before using them.
        if (blocks.size() > 0) {
            initializeModel(blocks, lines);
        }
    }

    private void initializeModel(boolean onlyLaySelectedBlocks) {
        // Create a list of blocks to layout.
        ArrayList children = topBlock.getChildren();
        if (onlyLaySelectedBlocks) {
            blocks = new ArrayList<Block>();
            // Every child has to be a Block, or the cast in this loop fails.
            for (Block b : (ArrayList<Block>) children) {
                if (b.isSelected())
                    blocks.add(b);
            }
        } else {
            // blocks is the child list itself, not a copy. Its size is fixed into nBlocks when the
            // model is built.
            blocks = children;
        }

        // Once you have the blocks, get the layout such that only lines between
        // the blocks are considered.
        if (blocks.size() > 0) {
            ArrayList lines = getLines();
            initializeModel(blocks, lines);
        }
    }

    /**
     * Builds the nodes, edges and integrator for the given blocks and lines.
     */
    private void initializeModel(ArrayList<Block> blocks, ArrayList<Line> lines) {
        nBlocks = blocks.size();
        // Example with 3 blocks: the state holds 12 entries. x is at 0..2, y at 3..5, vx at 6..8
        // and vy at 9..11, so halfLength is 6.
        halfLength = nBlocks * 2;

        // Create a map of the blocks to associate them to nodes.
        HashMap<Block, Node> map = new HashMap<Block, Node>();
        makeNodes(map);
        makeEdges(lines, map);
        jode = new Jode(this);
    }

    private ArrayList<Line> getLines() {
        // Add all the lines to the model whose source and sink blocks are among the blocks being laid out.
        HashSet<Block> set = new HashSet<Block>(blocks);
        ArrayList<Line> list = new ArrayList<Line>();
        for (DiagramElement e : topBlock.getDiagram().getElements()) {
            if (e instanceof Line) {
                // Lines with either end outside the layout are dropped, so both ends of every edge
                // map to a node.
                if (set.contains(((Line) e).getStartBlock()) && set.contains(((Line) e).getEndBlock())) {
                    list.add((Line) e);
                }
            }
        }
        return list;
    }

    private void makeNodes(HashMap<Block, Node> map) // map supplied which is used in the edge creation stage
    {
        // Create the array of nodes and the state array (coordinates [x y] and first derivatites [vx vy])
        nodes = new Node[nBlocks];
        state = new double[nBlocks * 4];

        // Associate the blocks with the nodes and store center coordinates in the state array.
        for (int i = 0; i < nBlocks; i++) {
            Block b = blocks.get(i);
            b.getBounds(r);
            nodes[i] = new Node(r.x, r.y, r.width, r.height);
            nodes[i].mobile = true;
            map.put(b, nodes[i]);
            // The state holds centers while block bounds hold corners. Dividing by 2.0 keeps
            // half-pixel centers for odd sizes.
            state[i] = r.x + r.width / 2.0;
            state[i + nodes.length] = r.y + r.height / 2.0;
        }
    }

    private void makeEdges(ArrayList<Line> lines, HashMap<Block, Node> map) {
        // Each line becomes an edge between the nodes of its start and end blocks.
        edges = new Edge[lines.size()];

        // Resolve the edges.
        for (int i = 0; i < edges.length; i++) {
            Line line = lines.get(i);
            Block b1 = line.getStartBlock();
            Block b2 = line.getEndBlock();

            // map.get returns null for a block outside this layout. addSpringForce skips edges
            // that have a null end.
            Node n1 = map.get(b1);
            Node n2 = map.get(b2);
            edges[i] = new Edge(n1, n2);
        }
    }

    /**
     * @return the state array of the dynamical system being modelled (positions followed by velocities)
     */
    public double[] getState() {
        return state;
    }

    // ========= Analytics and dynamics ==========

    /**
     * classic derivitive modeling- the physics and masses etc. are accounted for in the force functions.
     */
    public double calculateDerivitive(double[] dx, double st[]) {
        // First derivitives.
        for (int i = 0; i < halfLength; i++) {
            // The derivative of each position is its velocity.
            dx[i] = st[i + halfLength];
        }

        // "Second" derivitives.
        for (int i = halfLength; i < st.length; i++) {
            // Accelerations start at zero because every force method below adds into them.
            dx[i] = 0;
        }

        addRepulsiveForceQuadTree(dx, st);
        addSpringForce(dx, st);
        addBoundaryForce(dx, st);
        addFrictionalForce(dx, st);
        calculateKineticEnergy(st);
        // Each add method resets its own energy term before summing, so this total reflects only
        // the st passed in.
        return kineticEnergy + attractivePotentialEnergy + repulsivePotentialEnergy + boundaryPotentialEnergy;
    }

    /**
     * Repulsive force between nodes, computed with a quad tree partition of the nodes.
     */
    private void addRepulsiveForceQuadTree(double[] dx, double[] st) {
        int a1, a2;

        repulsivePotentialEnergy = 0;

        // Repulsive force.
        Force f = new Force();

        // update the nodes' positions.
        for (int i = 0; i < nodes.length; i++) {
            // Node bounds follow the st being evaluated, not the stored state, so the quad tree
            // partitions those positions.
            nodes[i].bounds.x = st[i] - nodes[i].bounds.width / 2.0;
            nodes[i].bounds.y = st[i + nodes.length] - nodes[i].bounds.height / 2.0;
        }

        QuadTree tree = FadeLayout.partitionNodes(nodes, true);

        for (int i = 0; i < nBlocks; i++) {
            a1 = halfLength + i;
            a2 = a1 + nBlocks;
            // f is reused, so it is cleared for each node before repulsiveForce accumulates into
            // it.
            f.x = 0;
            f.y = 0;

            FadeLayout.repulsiveForce(nodes[i], f, tree, fadeLayout.getDMax());

            // apply repulsive forces.
            dx[a1] += f.x;
            dx[a2] += f.y;
        }
    }

    /**
     * Pairwise repulsive force calculation (distance-to-the-third law).
     * All pairwise interactions are considered, so this runs in O(n^2) time.
     */
    private void addRepulsiveForce(double[] dx, double[] st) {
        double dist;
        int a1, a2;

        repulsivePotentialEnergy = 0;

        // Calculate the repulsive force per each pair of blocks.
        for (int i = 0; i < nBlocks; i++) {
            a1 = halfLength + i;
            a2 = a1 + nBlocks;

            for (int j = i + 1; j < nBlocks; j++) {
                double dx2 = st[i] - st[j];
                double dy2 = st[i + nBlocks] - st[j + nBlocks];

                // Calculate the distance^2, with a lower bound to avoid dividing by zero.
                double dist2 = Math.max(dx2 * dx2 + dy2 * dy2, 1.0);

                dist = Math.sqrt(dist2);

                // Only nearby pairs repel each other.
                if (dist < 300.0) {
                    // Calculate the force components evenly (speeds convergence by a factor of 2).
                    double ff = (1.0 / dist2);
                    // ff * dx2 / dist is the x part of a force of size 1/dist² along the unit
                    // vector. At dist 10 the magnitude is 0.01.
                    double f1 = ff * dx2;
                    f1 /= dist;
                    double f2 = ff * dy2;
                    f2 /= dist;

                    int b1 = halfLength + j;
                    int b2 = b1 + nBlocks;

                    // Apply the forces.
                    dx[a1] += f1;
                    dx[a2] += f2;

                    // Equal and opposite forces: each pair is visited once because j starts at i +
                    // 1.
                    dx[b1] -= f1;
                    dx[b2] -= f2;
                    repulsivePotentialEnergy += 1 / dist;
                }
            }
        }
    }

    private void addSpringForce(double[] dx, double[] st) {
        double dx2 = 0;
        double dy2 = 0;
        double w1 = 0, w2 = 0, h1 = 0, h2 = 0;
        attractivePotentialEnergy = 0;

        HashMap<Node, Integer> map = new HashMap<Node, Integer>(nBlocks);
        for (int i = 0; i < nBlocks; i++) {
            // Maps each node back to its index in the state array.
            map.put(nodes[i], new Integer(i));
        }

        // Add the force of the edges as a spring potential.
        for (int i = 0; i < edges.length; i++) {
            Edge e = edges[i];

            // Skip edges whose ends are not both laid out.
            if (e.node1 == null || e.node2 == null)
                continue;

            int i1 = map.get(e.node1);
            int a1 = halfLength + i1;
            int a2 = a1 + nBlocks;
            int i2 = map.get(e.node2);
            int b1 = halfLength + i2;
            int b2 = b1 + nBlocks;

            // Get the distance in x and y.
            w1 = e.node1.bounds.width;
            w2 = e.node2.bounds.width;
            h1 = e.node1.bounds.height;
            h2 = e.node2.bounds.height;
            // Example: two 100x90 blocks sum to 380, so center distance is used.
            if (w1 + h1 + w2 + h2 < 400.0) // small nodes: use center distance
            {
                dx2 = st[i1] - st[i2]; // coordinates
                dy2 = st[i1 + nBlocks] - st[i2 + nBlocks];
            } else {
                dx2 = FadeLayout.findDistance(st[i1] - w1 / 2, w1, st[i2] - w2 / 2, w2);
                dy2 = FadeLayout.findDistance(st[i1 + nBlocks] - h1 / 2, h1, st[i2 + nBlocks] - h2 / 2, h2);
            }
            double dist = Math.sqrt(dx2 * dx2 + dy2 * dy2);
            // A zero gap gives no direction to push along, so this edge adds no force this step.
            if (dist == 0)
                continue;
            // Example: dist 150 with an edge length of 100 gives amount 1/3, which scales the
            // offset to the 50-pixel stretch. A compressed edge gives a negative amount and pushes
            // the nodes apart.
            double amount = (dist - fadeLayout.getEdgeLength()) / dist; // this is the distance to "separate" the two nodes by.

            dx2 *= amount;
            dy2 *= amount;

            double fx = springConstant * dx2;
            double fy = springConstant * dy2;

            // apply the forces
            dx[a1] -= fx; // dx is positive, so a1 gets pulled left
            dx[a2] -= fy;
            dx[b1] += fx;
            dx[b2] += fy;
            // The spring energy is k/2 times the squared stretch.
            attractivePotentialEnergy += springConstant / 2 * (dx2 * dx2 + dy2 * dy2);
        }
    }

    /**
     * finds friction and applies it
     */
    private void addFrictionalForce(double[] dx, double[] st) {
        // Add the "friction", a force proportional to and in oposition of velocity.

        int a1, a2;
        for (int i = 0; i < nBlocks; i++) {
            a1 = halfLength + i;
            a2 = a1 + nBlocks;
            // With coefficient 0.01, a velocity of 5 gives a drag of 0.05.
            dx[a1] -= kineticFriction * st[a1];
            dx[a2] -= kineticFriction * st[a2];
        }
    }

    /**
     * applies force to push blocks back into the compartment
     */
    private void addBoundaryForce(double[] dx, double[] st) {
        // r holds the compartment bounds. r1 holds each block's stored bounds, and only its size
        // is used.
        topBlock.getBounds(r);
        boundaryPotentialEnergy = 0;

        double repulsiveGravitationalConst = 0.1; // strength of the boundary repulsion

        int i, a1, a2;
        for (i = 0; i < nBlocks; i++) {
            blocks.get(i).getBounds(r1); // size of the node
            a1 = halfLength + i;
            a2 = a1 + nBlocks;

            double dist;
            // r1.width / 2 is integer division, so a width of 75 gives 37.
            dist = st[i] - r1.width / 2 - r.x; // distance to the left edge
            // Squaring drops the sign, so a block past the left edge is still pushed right, back
            // inside. At dist 10 the push is 0.001.
            dx[a1] += repulsiveGravitationalConst / (dist * dist);
            boundaryPotentialEnergy += Math.abs(1 / dist);

            dist = r.x + r.width - (st[i] + r1.width / 2); // distance to the right edge
            dx[a1] -= repulsiveGravitationalConst / (dist * dist);
            boundaryPotentialEnergy += Math.abs(1 / dist);

            dist = st[i + nBlocks] - r1.height / 2 - r.y; // distance to the top edge
            dx[a2] += repulsiveGravitationalConst / (dist * dist);
            boundaryPotentialEnergy += Math.abs(1 / dist);

            dist = r.y + r.height - (st[i + nBlocks] + r1.height / 2); // distance to the bottom edge
            dx[a2] -= repulsiveGravitationalConst / (dist * dist);
            boundaryPotentialEnergy += Math.abs(1 / dist);
        }
    }

    private void calculateKineticEnergy(double[] st) {
        kineticEnergy = 0;

        for (int i = 0; i < nBlocks; i++) {
            double vx = st[i + halfLength]; // velocity
            double vy = st[i + halfLength + nBlocks]; // velocity
            kineticEnergy += (vx * vx + vy * vy) / 2;
        }
    }

    public void takeOneStep() {
        jode.takeOneStep();
    }

    public boolean converged() {
        return jode.converged();
    }

    public void runToConvergence() {
        // Stops after 1000 steps, 10 seconds, or convergence, whichever comes first.
        int nSteps = 1000;
        double timeout = 10000;
        long start = System.currentTimeMillis();

        if (blocks.size() > 0) {
            for (int i = 0; i < nSteps; i++) {
                takeOneStep();
                if (System.currentTimeMillis() - start > timeout || converged()) {
                    break;
                }
            }
        }
    }

    public void runToConvergence(LayoutAction a) {
        // Get the layout parameters.
        String displayText = topBlock.getName();
        int moveInterval = a.getMoveInterval();
        int progressUpdateInterval = a.getStatusInterval();
        int steps = a.getNSteps();
        double timeout = a.getTimeout();
        // This local d shadows the field, so status text goes to the action's diagram.
        Diagram d = a.getDiagram();

        if (blocks.size() > 0) {
            try {
                // Lay out the diagram.
                long start = System.currentTimeMillis();
                long moveStartTime = start;
                long progressStartTime = start;
                for (int k = 0; k < steps; k++) {
                    takeOneStep();

                    // Update the ui occasionally.
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - progressStartTime > progressUpdateInterval) {
                        progressStartTime = currentTime;
                        // Integer percent: k = 250 with 1000 steps shows 25%.
                        d.setStatus("Laying out " + displayText + " (" + (100 * k / steps) + "% completed)");
                        a.postLayoutPercentageEvent((double) k / steps);
                    }
                    if (currentTime - moveStartTime >= moveInterval) {
                        moveStartTime = currentTime;
                        moveBlocks();
                    }
                    if (currentTime - start > timeout || converged()) {
                        break;
                    }
                }
                // Makes the blocks reflect the last state even if the move interval had not
                // elapsed.
                moveBlocks(); // force a final update

                a.postLayoutPercentageEvent(0.0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves each block towards its node's position, but caps the step to some maximum distance.
     */
    public void moveBlocks() {
        if (blocks.size() > 0) {
            Block[] blockArray = new Block[blocks.size()];
            blocks.toArray(blockArray);
            int[] targetX = new int[blockArray.length];
            int[] targetY = new int[blockArray.length];
            // The cast truncates a fractional maximum step.
            int maxStepSize = (int) fadeLayout.getMaximumStepSize();

            for (int i = 0; i < nodes.length; i++) {
                // Coords refer to the corner at this stage
                blocks.get(i).getBounds(r);
                int currentCoordinateX = r.x;
                int currentCoordinateY = r.y;
                // Converts the state center back to a corner.
                int estimatedUpcomingCoordinateX = (int) Math.round(state[i] - r.width / 2.0);
                int estimatedUpcomingCoordinateY = (int) Math.round(state[i + nodes.length] - r.height / 2.0);

                // Example: with a maximum of 20, a wanted move of +55 becomes +20. Over later
                // calls the block keeps closing the gap toward the state.
                double cappedUpcomingCoordinateXDisplacement = Math.max(Math.min((double) (estimatedUpcomingCoordinateX - currentCoordinateX),
                        (double) maxStepSize),
                        -maxStepSize);
                double cappedUpcomingCoordinateYDisplacement = Math.max(Math.min((double) (estimatedUpcomingCoordinateY - currentCoordinateY),
                        (double) maxStepSize),
                        -maxStepSize);

                targetX[i] = (int) (currentCoordinateX + cappedUpcomingCoordinateXDisplacement);
                targetY[i] = (int) (currentCoordinateY + cappedUpcomingCoordinateYDisplacement);
            }

            // d is null only when built with the internal-layout constructor.
            if (d != null) {
                d.getDiagramManager().setBlocksXY(blockArray, targetX, targetY, false /* not pasting; dont offset*/);
            } else {
                for (int i = 0; i < blockArray.length; i++) {
                    blockArray[i].setLocation(targetX[i], targetY[i]);
                }
            }

            // Update the state (for use in next iteration) for blocks that did not end up at their target.
            for (int i = 0; i < nodes.length; i++) {
                // positions
                blocks.get(i).getBounds(r);
                // A capped move still lands on its target, so the state keeps the uncapped
                // position. Only a block that ended somewhere else is resynced to its real center
                // and has its velocity zeroed.
                if (r.x != targetX[i] || r.y != targetY[i]) // catch movement execution failure
                {
                    state[i + 0 * nodes.length] = r.x + r.width / 2.0;
                    state[i + 1 * nodes.length] = r.y + r.height / 2.0;
                    state[i + 2 * nodes.length] = 0.0; // velocity
                    state[i + 3 * nodes.length] = 0.0; // velocity
                }
            }
        }
    }
}
