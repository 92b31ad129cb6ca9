package com.mathworks.toolbox.slproject.project.util.graph.layouts.balloon;

import edu.uci.ics.jung.graph.Tree;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation of a box-based balloon layout algorithm
 */
public class BoxBasedCoordinateManager<V, E> implements BalloonLayout.CoordinateManager<V>
{
    /** The associated graph */
    private final Tree<V, E> fTree;
    /** The relative polar coordinates of each vertex */
    private final RelativePolarCoordinates<V> fRelativePolars;
    /** The resulting cartesian coordinates are stored here */
    private final Map<V, Point2D> fLocations = new HashMap<V, Point2D>();
    /** The engine responsible for finding radial compression factors and the like */
    private final BoxBasedRadiusManager fRadiusManager;
    /** The "boxes" are managed by this engine */
    private final BoxBasedCoordinateManager<V, E>.BoxManager fBoxManager = new BoxManager();
    /** Basic tree properties are managed by this engine */
    private TreeLayoutTools<V> fTreeLayoutTools;
    
    /**
     * From here on every vertex has a relative polar point, reading (0, 0) until assignCoordinates
     * runs. The offspring cache is built only there.
     */
    public BoxBasedCoordinateManager(final Tree<V, E> tree, final Dimension gridSpacing)
    {
        this.fTree = tree;
        this.fRadiusManager = new BoxBasedRadiusManager(gridSpacing);
        this.fRelativePolars = new RelativePolarCoordinates<V>(tree);
    }
    
    /////////////  BalloonLayout.CoordinateManager interface  //////////////////////////
    
    /**
     * Computes the polar representation of the tree and stores all the graph coordinates
     */
    public void assignCoordinates()
    {
        // Must run before tree2Polar, because the radius calculations read offspring counts from
        // this cache.
        this.fTreeLayoutTools = new TreeStructuralPropertiesCache<V, E>(fTree);
        tree2Polar(fTree.getRoot()); // populate the resulting polar coordinates map
        // The root's location must be stored before populateCartesianLocations, since each child
        // is placed relative to its parent's stored location.
        fLocations.put(fTree.getRoot(), new Point2D.Double(0.0, 0.0));
        populateCartesianLocations(fTree.getRoot()); // fill in the locations by translating polar to Cartesian
    }
    
    public Map<V, Point2D> getCartesianLocations()
    {
        // Returns a copy, so callers cannot alter this manager's results.
        return new HashMap<V, Point2D> (fLocations);
    }
    
    public Point2D getRelativePolar(final V vertex)
    {
        // x holds the radius and y the angle in radians, both relative to the parent. The root
        // reads (0, ln 1.5).
        return new Point2D.Double(fRelativePolars.getRadius(vertex), fRelativePolars.getAngle(vertex));
    }
    
    ////// Private: polar-Cartesian conversions  //////////////////////////////////
    
    /**
     * Returns absolute Cartesian coordinates
     */
    private Point2D relativePolar2AbsoluteCartesian(final V origin, final V parent)
    {
        // origin is the vertex being placed. parent must already be in fLocations, which the
        // top-down order of populateCartesianLocations ensures.
        final double absX = fLocations.get(parent).getX() + fRelativePolars.getRadius(origin) * Math.cos(fRelativePolars.getAngle(origin));
        final double absY = fLocations.get(parent).getY() + fRelativePolars.getRadius(origin) * Math.sin(fRelativePolars.getAngle(origin));
        return new Point2D.Double(absX, absY);
    }
    
    //////////  Private: tree to polar coordinates conversion  ///////////////////////////////////

    /**
     * Initialises the boxes and the root's polar coordinates, then computes
     * the relative polar coordinates of all other vertices.
     */
    private void tree2Polar(final V root)
    {
        // Every vertex, leaves included, starts with a box whose four corners all lie at (0, 0).
        fBoxManager.initializeBoxes(); // to hold the boxes along with the corner vertices
        fRelativePolars.setRadius(root, 0.0);
        // Each child's angle is offset by its parent's angle, so the root's children are all
        // turned by ln(1.5) ≈ 0.405 rad.
        fRelativePolars.setAngle(root, IRRATIONAL_ANGLE);
        computeRelativePolarCoordinates(root);
    }
    
    /**
     * Computes and sets polar coordinates for the nodes below the given one.
     * Each node is visited twice: once to assign angles to its children
     * (in decreasing offspring order) and push them on the stack, and once,
     * after its children are done, to compute its radius and update its box.
     */
    private void computeRelativePolarCoordinates(final V root)
    {
        // vertices is used as a stack. radii is a parallel stack holding, for each non-root
        // vertex, its parent's base radius.
        final Deque<V> vertices = new LinkedList<V>();
        final Deque<Double> radii = new LinkedList<Double>();
        final Set<V> hasBeenExpanded = new HashSet<V>();
        vertices.addFirst(root);
        
        // The root's entry is never popped, because the root keeps radius 0.
        radii.addFirst(fRadiusManager.calculateBaseRadius(root));
        while (!vertices.isEmpty())
        {
            // A leaf has no children, so its very first visit already takes the radius branch.
            final V minElement = vertices.getFirst();
            // Children are fetched on both visits, because the second visit needs them for
            // updateBox.
            final List<V> children = new ArrayList<V>(fTreeLayoutTools.getSortedChildren(minElement));
            
            // If the current element hasn't expanded yet, its children will be enqueued
            if (!hasBeenExpanded.contains(minElement) && !children.isEmpty())
            {
                // Set the angle ranges for the current node's children
                final double pointAngle = fRelativePolars.getAngle(minElement);
                // Offsets alternate around 0, so the first child (the one with most offspring)
                // sits closest to the parent's own direction. With 4 children the offsets are π/4,
                // -π/4, 3π/4, -3π/4; with 3 they are 0, 2π/3, -2π/3.
                double theta = getInitialTheta(fTree.getChildCount(minElement));
                // The child count here equals children.size() and is at least 1, so there is no
                // division by zero.
                final double dAngle = 2 * Math.PI / fTree.getChildCount(minElement);

                // Pushing in sorted order leaves the child with the fewest offspring on top, so it
                // is processed first.
                for (final V child : children)
                {
                    vertices.addFirst(child); // children are processed before their parent
                    // Pairs each child with its parent's base radius, which the child's own radius
                    // calculation starts from.
                    radii.addFirst(fRadiusManager.calculateBaseRadius(minElement));
                    // The stored angle is the direction from the parent, normalised to [0, 2π), so
                    // a subtree fans out around the direction in which its parent was placed.
                    fRelativePolars.setAngle(child, normaliseAngle(theta + pointAngle));
                    theta = getNextTheta(theta, dAngle);
                }
                hasBeenExpanded.add(minElement);
            }
            // If the current element's children have already been processed,
            // the polar coordinates of the current element will be computed
            else
            {
                // The root keeps radius 0, and its box is never grown.
                if (minElement != root)
                {
                    // The top of radii belongs to this vertex, since everything pushed after it
                    // has already been popped. The radius is the parent's base radius plus the
                    // offspring stretch, measured against the box corner that faces the parent.
                    fRelativePolars.setRadius(minElement, fRadiusManager.calculateStretchedRadius(minElement,
                            radii.removeFirst(), fRelativePolars.getAngle(minElement),
                            fBoxManager.getAdjacentBoxVertex(minElement, fRelativePolars.getAngle(minElement))));
                    // All children are finished, so their radii and boxes are final before they
                    // are folded into this vertex's box.
                    for (final V child : children)
                    {
                        fBoxManager.updateBox(minElement, child);
                    }
                }
                // The root is popped last, which empties the stack and ends the loop.
                vertices.removeFirst();
            }
        }
    }

    //////  Private: Cartesian coordinates computation  /////////////
    
    /**
     * Recursively computes the absolute Cartesian locations of the descendants of the given vertex
     */
    private void populateCartesianLocations(final V root)
    {
        // Recursion depth equals the tree height.
        for (final V possibleChild : fTree.getChildren(root)) // well-defined even if there are no children
        {
            // The child's location is stored before recursing, since the child's own children are
            // placed relative to it.
            fLocations.put(possibleChild, relativePolar2AbsoluteCartesian(possibleChild, root));
            populateCartesianLocations(possibleChild);
        }
    }

    //////  A Class: a stretched-radius manager  //////////////
    
    private class BoxBasedRadiusManager
    {
        // Parameters that control the algorithm
        
        /** scales the offspring stretch of the radius */
        private static final double STRETCH_COEFFICIENT = 0.5;
        /** controls the coefficient by which the unit width is multiplied to obtain the maximum circle radius */
        private static final double MAX_WIDTH_FACTOR = 0.9;
        /** controls the coefficient by which the unit width is multiplied to obtain the minimum circle radius */
        private static final double MIN_WIDTH_FACTOR = 0.35;
        /** controls the speed of increase */
        private static final double SPEED_FACTOR = 0.7;
        
        /** The unit width that the calculated radii depend on */
        private final double fUnitWidth;
        /** The maximum circle radius */
        private double fMaxCircleRadius;
        /** The minimum circle radius */
        private double fMinCircleRadius;

        /**
         * Only the width is used. For example, width 100 gives a maximum of 90 and a minimum of
         * 35.
         */
        private BoxBasedRadiusManager(final Dimension gridSpacing)
        {
            this.fMaxCircleRadius = gridSpacing.getWidth() * MAX_WIDTH_FACTOR;
            this.fMinCircleRadius = gridSpacing.getWidth() * MIN_WIDTH_FACTOR;
            this.fUnitWidth = gridSpacing.getWidth();
        }

        /** The radius depends on the offspring count of the node and the grid width */
        private double calculateBaseRadius(final V currentNode)
        {
            // With width 100 and 2 offspring this gives 90 - 110 / 3^0.7 ≈ 90 - 51 = 39, and it
            // approaches 90 as offspring grow. A leaf would give -20, but only vertices with
            // children have their base radius pushed for use, and the root's value is never
            // popped.
            return fMaxCircleRadius
                    - 2 * (fMaxCircleRadius - fMinCircleRadius) /
                            Math.pow(fTreeLayoutTools.getOffspringCount(currentNode) + 1.0, SPEED_FACTOR);
        }

        private double calculateOffspringStretchFactor(final V currentNode)
        {
            final double offsprings = fTreeLayoutTools.getOffspringCount(currentNode);
            final double parentOffsprings = fTreeLayoutTools.getAverageOffspring(fTree.getParent(currentNode));
            // The parent has children, so its stored average exceeds 1 and is never zero. A child
            // with 4 offspring under a parent of 10 with 3 children gives 4 / (10/3) * 0.5 * 100 =
            // 60 for width 100. Leaves get 0.
            return offsprings / parentOffsprings * STRETCH_COEFFICIENT * fUnitWidth;
        }

        /**
         * With the corner at (0, 0) the result is |currentRadius|.
         */
        private double boxStretchedRadius(final double currentRadius, final double theta, final Point2D boxVertex)
        {
            // distance between a vertex at polar coordinates (r, theta) and some other vertex
            final double distance = boxVertex.distance(currentRadius * Math.cos(theta), currentRadius * Math.sin(theta));
            return distance;
        }

        private double calculateStretchedRadius(final V currentNode, final double currentRadius, final double theta,
                final Point2D boxVertex)
        {
            final double offspringStretch = calculateOffspringStretchFactor(currentNode);
            return boxStretchedRadius(currentRadius + offspringStretch, theta, boxVertex);
        }
    }

    //////  A Class: "boxes" manager  ////////////////
    
    private class BoxManager
    {
        private class BoundingBox
        {
            private static final double MIN_BOX_SIDE = 0.0;
            
            private final Map<Integer, Point2D> fVertices = new HashMap<Integer, Point2D>();
            
            protected BoundingBox()
            {
                // Initialize the bounding box with four corners at +/- MIN_BOX_SIDE
                fVertices.put(0, new Point2D.Double(- MIN_BOX_SIDE, - MIN_BOX_SIDE));
                fVertices.put(1, new Point2D.Double(MIN_BOX_SIDE, - MIN_BOX_SIDE));
                fVertices.put(2, new Point2D.Double(MIN_BOX_SIDE, MIN_BOX_SIDE));
                fVertices.put(3, new Point2D.Double(- MIN_BOX_SIDE, MIN_BOX_SIDE));
            }
            
            private Point2D getVertex(final int index)
            {
                return fVertices.get(index);
            }
            
            private void setVertex(final int index, final Point2D newVertex)
            {
                fVertices.put(index, newVertex);
            }
        }
        
        /** Maintain a map: node (vertex in the tree) <-> bounding box vertices around that node */
        private final Map<V, BoundingBox> fBoundingBoxes = new HashMap<V, BoundingBox>();
        
        private void makeTrivialBox(final V vertex)
        {
            fBoundingBoxes.put(vertex, new BoundingBox());
        }
        
        private void initializeBoxes()
        {
            for (final V vertex : fTree.getVertices())
            {
                makeTrivialBox(vertex);
            }
        }
        
        /** Update the bounding box of the parent node by comparing its bounding box with the bounding box
         * of one of its children
         */
        private void updateBox(final V parent, final V child)
        {
            final double radius = fRelativePolars.getRadius(child);
            final double theta = fRelativePolars.getAngle(child);
            
            // Corner k lies in quadrant (k + 2) % 4 (corner 0 is (-,-), corner 2 is (+,+)), so
            // this picks the corner on the child's side.
            final int boxVertexIndex = (thetaToIndex(theta) + 2) % 4; // the opposite corner
            
            final BoundingBox parentBox = fBoundingBoxes.get(parent);
            final BoundingBox childrenBox = fBoundingBoxes.get(child);
            // The magnitude is the larger of the parent's corner and the child's offset plus the
            // child's corner. The sign comes from the child's corner, so a child corner coordinate
            // of 0 yields 0 (the same applies to y).
            final double newX = Math.max(Math.abs(parentBox.getVertex(boxVertexIndex).getX()),
                    Math.abs(radius * Math.cos(theta) + childrenBox.getVertex(boxVertexIndex).getX()))
                    * Math.signum(fBoundingBoxes.get(child).getVertex(boxVertexIndex).getX());
            
            final double newY = Math.max(Math.abs(parentBox.getVertex(boxVertexIndex).getY()),
                    Math.abs(radius * Math.sin(theta) + childrenBox.getVertex(boxVertexIndex).getY()))
                    * Math.signum(fBoundingBoxes.get(child).getVertex(boxVertexIndex).getY());
            
            parentBox.setVertex(boxVertexIndex, new Point2D.Double(newX, newY));
        }
        
        private BoxBasedCoordinateManager<V, E>.BoxManager.BoundingBox getBox(final V vertex)
        {
            return fBoundingBoxes.get(vertex);
        }
        
        /**
         * The vertex of the bounding box adjacent to the edge coming into minChildVertex
         * @param minChildVertex the vertex "from which" an edge goes up to its parent
         * @param theta the angle between minChildVertex and its parent
         * @return the corner of the bounding box of minChildVertex selected by the quadrant of theta
         */
        private Point2D getAdjacentBoxVertex(final V minChildVertex, final double theta)
        {
            // Picks the corner opposite the direction theta, on the side facing the parent. % 4
            // keeps the index within the four corners.
            return getBox(minChildVertex).getVertex(thetaToIndex(theta) % 4);
        }
        
        private int thetaToIndex(final double theta)
        {
            // Gives the quadrant 0..3 of the normalised angle; for example, 3π/4 gives 1.
            return (int)Math.floor(normaliseAngle(theta) / (Math.PI / 2.0));
        }
    }

    //////  Utility computations  ///////////////
    
    private static final double IRRATIONAL_ANGLE = Math.log(1.5);
    private static final double TWOPI = 2 * Math.PI;

    private static double normaliseAngle(final double theta)
    {
        // Java's % keeps the sign of the dividend, so TWOPI is added before a second % to bring
        // the result into [0, 2π). For example, -π/4 gives 7π/4.
        return (theta % TWOPI + TWOPI) % TWOPI;
    }
    
    /**
     * Two children get ±π/4, leaving them 90° apart. Other even counts start half a step off 0.
     * Odd counts start at 0, so one child lies straight along the parent's direction.
     */
    private static double getInitialTheta(final int numChildren)
    {
        if (numChildren == 2)
        {
            return Math.PI / 4;
        }
        else if (numChildren % 2 == 0)
        {
            return TWOPI / numChildren / 2;
        }
        else
        {
            return 0.0;
        }
    }
    
    private static double getNextTheta(final double theta, final double dTheta)
    {
        // Alternates sides: a positive offset is mirrored, and a non-positive one is mirrored and
        // advanced one step. With dTheta π/2, starting from π/4 the sequence is -π/4, 3π/4, -3π/4.
        if (theta > 0.0)
        {
            return -theta;
        }
        else
        {
            return -theta + dTheta;
        }
    }

    /////////////  Nested class: Polar Point  /////////////////////////////////

    private static class PolarPoint
    {
        /**
         * A vertex that has not been assigned yet reads as radius 0 and angle 0.
         */
        private double fRadius = 0.0;
        private double fAngle = 0.0;
        
        protected PolarPoint()
        {
            // just to set the access modifier
        }
        
        public void setRadius(final double radius)
        {
            fRadius = radius;
        }
        
        public void setAngle(final double angle)
        {
            fAngle = angle;
        }
        
        public double getRadius()
        {
            return fRadius;
        }
        
        public double getAngle()
        {
            return fAngle;
        }
    }

    /////////////  Nested class: Relative Polar Coordinates  //////////////////////

    private static class RelativePolarCoordinates<V>
    {
        /** The polar coordinates as the algorithm produces them */
        private final Map<V, PolarPoint> fRelativePolar = new HashMap<V, PolarPoint>();
        
        /**
         * Every vertex gets a point up front. Asking about a vertex outside the tree throws
         * NullPointerException.
         */
        protected RelativePolarCoordinates(final Tree<V, ?> tree)
        {
            for (final V vertex : tree.getVertices())
            {
                fRelativePolar.put(vertex, new PolarPoint());
            }
        }
        
        public void setRadius(final V forVertex, final double radius)
        {
            fRelativePolar.get(forVertex).setRadius(radius);
        }
        
        public void setAngle(final V forVertex, final double angle)
        {
            fRelativePolar.get(forVertex).setAngle(angle);
        }
        
        public double getRadius(final V forVertex)
        {
            return fRelativePolar.get(forVertex).getRadius();
        }
        
        public double getAngle(final V forVertex)
        {
            return fRelativePolar.get(forVertex).getAngle();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // inner interface for turning in general tree properties computation into an external service
    ///////////////////////////////////////////////////////////////////////////////////
    
    public interface TreeLayoutTools<V>
    {
        /**
         * @return the sorted list of children (by their offspring count, descending)
         */
        public Collection<V> getSortedChildren(final V vertex);

        /**
         * @return the offspring count of the specified vertex
         */
        public double getOffspringCount(final V vertex);
        
        /**
         * @return the average offspring count of the children of the specified vertex
         */
        public double getAverageOffspring(final V vertex);
    }
}
