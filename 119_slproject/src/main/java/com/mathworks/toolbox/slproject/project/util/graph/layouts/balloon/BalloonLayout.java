package com.mathworks.toolbox.slproject.project.util.graph.layouts.balloon;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.Forest;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.Tree;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections15.Transformer;

/**
 * Lays out each tree of the forest on its own. Every tree's coordinates are computed around its
 * root at (0, 0).
 */
public class BalloonLayout<V, E> implements Layout<V, E>
{
    /** The associated forest */
    private Forest<V, E> fForest;
    /** The result of the layout algorithm - location of each vertex */
    private Map<V, Point2D> fLocations = new HashMap<V, Point2D>();
    /** Minimum width and height for cells */
    private Dimension fSpacing;
    /** The engine for actually assigning points */
    private CoordinateManager<V> fCoordManager;

    /**
     * Only the width of gridSpacing feeds the radius calculation. Nothing is computed until
     * initialize or reset runs.
     */
    public BalloonLayout(final Forest<V, E> forest, final Dimension gridSpacing)
    {
        fForest = forest;
        fSpacing = gridSpacing;
    }
    
    /////////////  Layout implementation  ///////////////////////////////////////////////
    
    /**
     * Lays out the graph.
     */
    public void initialize()
    {
        layoutGraph();
    }
    
    /**
     * Does nothing; initial positions aren't needed for this layout.
     */
    public void setInitializer(final Transformer<V, Point2D> initializer)
    {
        // not used in our case
    }
    
    /**
     * Returns the <tt>Forest</tt> whose nodes are to be laid out.
     */
    public Graph<V, E> getGraph()
    {
        return fForest;
    }
    
    /**
     * Sets the <tt>Forest</tt> whose nodes are to be laid out.
     */
    public void setGraph(final Graph<V, E> newGraph)
    {
        // Throws ClassCastException unless newGraph is a Forest. Locations from the old graph stay
        // in the map until a new layout overwrites them.
        fForest = (Forest<V, E>)newGraph;
    }
    
    /**
     * Resets the layout state to perform a new layout. Does not flush the locations map.
     */
    public void reset()
    {
        // Locations of vertices in the current forest are overwritten, while entries for vertices
        // no longer in it remain.
        layoutGraph();
    }
    
    /**
     * Does nothing; the size of the "drawing area" isn't needed for this layout implementation 
     */
    public Dimension getSize()
    {
        // Callers must cope with null here.
        return null;
    }
    
    /**
     * Does nothing; the size of the "drawing area" isn't needed for this layout 
     */
    public void setSize(final Dimension size)
    {
        // not used in our case
    }
    
    /**
     * Does nothing; vertex locking isn't yet supported
     */
    public void lock(final V v, final boolean state)
    {
        // not used in our case
    }
    
    public boolean isLocked(final V v)
    {
        return false;
    }
    
    /**
     * Sets the location of <tt>v</tt> to <tt>location</tt>.
     */
    public void setLocation(final V v, final Point2D location)
    {
        // A location set here is overwritten by the next initialize or reset for any vertex in the
        // forest.
        fLocations.put(v, location);
    }
    
    /**
     * Retrieves the location of <tt>v</tt>, or <tt>null</tt> if
     * v was not previously assigned a location.
     *
     * @see #initialize
     */
    public Point2D transform(final V v)
    {
        return fLocations.get(v);
    }
    
    /////////////  CoordinateManager interface  ////////////////////////////////////////
    
    /**
     * The class that is responsible for computing coordinates.
     * In particular, it's the one that needs to implement the layout algorithm
     *
     * @param <V> the type of node in the forest
     */
    public interface CoordinateManager<V>
    {
        /**
         * Does the actual assignment of 2D points for the vertices.
         */
        public void assignCoordinates();
        
        /**
         * Returns the relative polar point of a vertex.
         * "Relative" means that the point is returned as coordinates
         * relative to its parent.
         *
         * @param vertex the given vertex
         * @return a <tt>Point2D</tt> representing the relative polar
         *         coordinates of the vertex
         */
        public Point2D getRelativePolar(final V vertex);
    
        /**
         * Returns the assigned Cartesian coordinates of all vertices
         */
        public Map<V, Point2D> getCartesianLocations();
    }

    /**
     * Returns the <tt>CoordinateManager</tt> used to do the
     * actual location assignment; can be used to fetch some
     * computation-specific information (e.g. coordinates in
     * polar space)
     */
    public CoordinateManager<V> getCoordinateManager()
    {
        // Null until the first layout. After that it holds only the manager of the last tree laid
        // out.
        return fCoordManager;
    }

    /////////////  Layout algorithm  //////////////////////////////////////////////////
    
    /**
     * Sets the <code>Point2D</code> cartesian coordinates:
     * updates {@code fLocations} for {@code Vertex} objects.
     */
    private void layoutGraph()
    {
        for (final Tree t : fForest.getTrees())
        {
            // A fresh manager is needed per tree, because it keeps per-tree polar, box and
            // offspring state.
            fCoordManager = new BoxBasedCoordinateManager<V, E>(t, fSpacing); // commit to one implementation
            fCoordManager.assignCoordinates();
            // Each vertex belongs to exactly one tree of a forest, so results from different trees
            // never share keys.
            fLocations.putAll(fCoordManager.getCartesianLocations()); // add the new locations
        }
    }
}
