package com.mathworks.toolbox.slproject.project.util.graph.layouts;

import com.mathworks.toolbox.slproject.project.util.graph.algorithms.JungGraphUtils;
import com.mathworks.toolbox.slproject.project.util.graph.algorithms.JungLayoutUtils;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.algorithms.util.IterativeContext;
import edu.uci.ics.jung.graph.Graph;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.collections15.Transformer;

/**
 * This class implements a layout that allows multiple disconnected
 * sub-layouts to be grouped in columns one on top of the other, while keeping
 * track of free space between the different sub-layouts and utilizing it when
 * possible. The algorithm used is 2 dimensional space bin packing.
 * 
 * The class uses the setSize method of all the provided sub-layouts to set
 * their size to a position-based size estimate.
 */
public class MultiGraphGroupLayout<V,E> implements Layout<V,E>, IterativeContext 
{
    /* ****************************************************************
     * Fields
     * ****************************************************************/
    /**
     * Factory to create sub-layout objects for arbitrary graphs.
     */
    private final Transformer<Graph<V, E>, Layout<V, E>> fLayoutFactory;
    
    /**
     * Expected (center to center) horizontal spacing between vertices.
     * By adding this distance to the width of a graph "internal rectangle" we
     * can know the space it will take as a part of a column.
     */
    private final Dimension fSpacing;
    
    /**
	 * Size of the display area where the final layout will be contained.
	 */
	private Dimension fDisplaySize;
	
	/**
	 * Sub-layouts to be placed included in the graph vertices to place.
	 */
	private final List<Layout<V,E>> fSubLayouts = new LinkedList<Layout<V, E>>();
	
	/**
	 * List of orphans in the graph to place.
	 */
	private final List<V> fOrphans = new LinkedList<V>();
	
	/**
	 * List of Rectangles to store the spaces still empty between drawed rectangles.
	 */
	private final List<Rectangle2D> fBlankSpaces = new CopyOnWriteArrayList<Rectangle2D>();
	
	/**
	 * List of Rectangles which store the lower border of the generated columns.
	 */
	private final List<Rectangle2D> fLayoutsLowerBorder = new CopyOnWriteArrayList<Rectangle2D>();

	private final List<Rectangle2D> fLayoutMatrix = new CopyOnWriteArrayList<Rectangle2D>();
	
	/**
	 * Map containing locations for all vertices.
	 */
	private final Map<V, Point2D> fLocations = new HashMap<V, Point2D>();
	
	private final Map<V, Dimension> fSizesMap;
	
	/**
	 * Base graph containing all hierarchies.
	 */
	private Graph<V, E> fBaseGraph;
	
	/**
	 * Defines if update required due to position changes.
	 */
	private boolean fRequiresUpdating;
	
	/**
	 * Point2D representing the current available offset for
	 * the client to use to locate elements.
	 */
	private final Point2D fOffset = new Point2D.Double();
	
	/**
	 * Dimension representing the size of the sub layouts.
	 */
	private final Dimension fOffsetSubGraph = new Dimension();
	
	/**
	 * Maximum vertical extension for the current column.
	 */
	private final Point2D fMaxExtension = new Point2D.Double();
    
    /**
     * Map to store the size and state of the sub layouts as yet to place
     */
    private Map<Layout<V, E>, Dimension> fSubLayoutLeftToPlace = 
    	new LinkedHashMap<Layout<V, E>, Dimension>();

    
    /* ****************************************************************
     * Constructors
     * ****************************************************************/
    /**
     * Constructor
     * 
     * @param graph The parent graph.
     * @param delegateFactoryLayout The factory layout to use for
     *                              layout of subgraphs.
     * @param spacing The horizontal and vertical spacing between vertices.
     * @param verticesMap The sizes of the vertices.
     */
    public MultiGraphGroupLayout(
			final Graph<V, E> graph, 
			final Transformer<Graph<V, E>, Layout<V, E>> delegateFactoryLayout,
			final Dimension spacing,
		    final Map<V, Dimension> verticesMap) 
		{
		fLayoutFactory = delegateFactoryLayout;
		fSpacing = spacing;
		
		// The sizes are copied, so later changes to the caller's map do not affect this layout.
		fSizesMap = new HashMap<V, Dimension>(verticesMap);
		setGraph(graph);
    }
    
    /* ****************************************************************
     * API methods
     * ****************************************************************/
    public Graph<V, E> getGraph()
    {
        return fBaseGraph;
    }
    
    /**
     * Sets the graph to layout.
     * 
     * @param graph
     *            Graph to layout.
     */
    public void setGraph(
    		Graph<V, E> graph) 
	{
        // This does not reinitialize: initialize must be called before locations are valid.
        fBaseGraph = graph;
    }
    
    /**
     * Initialize the layout by recursively calling initialize for factory-created layouts.
     */
    public void initialize() 
    {
        final Collection<Graph<V, E>> subGraphs = JungGraphUtils.split(fBaseGraph);
        
        fSubLayouts.clear();
        fOrphans.clear();
        
        for (Graph<V, E> subGraph : subGraphs) 
        {
            /*
             * Filter out any Graph with 1 vertex and turn it into an orphan node.
             * If the vertex is higher than fSpacing.getHeight, do not treat it
             * as a regular one.
             */
            if (subGraph.getVertexCount() == 1 && hasARegularHeight(subGraph)) 
            {
                fOrphans.add(subGraph.getVertices().iterator().next());
            } 
            else {
                Layout<V, E> tempLayout = fLayoutFactory.transform(subGraph);
                tempLayout.initialize();
                fSubLayouts.add(tempLayout);
                
                Dimension size = JungLayoutUtils
                        .estimateRequiredLayoutSize(subGraph, fSpacing.width);
                tempLayout.setSize(size);
            }
        }
        
        /*
         * Sort the orphans by name.
         */
        Collections.sort(fOrphans, new Comparator<V>() 
		{
			@Override
			public int compare(
						V vertex1, 
						V vertex2) 
			{
				return vertex1.toString().compareTo(vertex2.toString());
			}
		});
        // The next transform call recomputes all locations.
        fRequiresUpdating = true;
    }
    
    private boolean hasARegularHeight(Graph<V,E> subGraph)
    {
    	// It is an orphan	
    	V orphan = subGraph.getVertices().iterator().next();
		Dimension size = fSizesMap.get(orphan);
    
		// A vertex without a size entry counts as regular. A vertex at least one vertical spacing
		// tall gets its own sub-layout instead of becoming an orphan.
		return (size == null) ? true : (size.getHeight() < fSpacing.getHeight());
    }
    
    @Override
    public void setInitializer(Transformer<V, Point2D> initializer) {
    }
    
    /**
     * Reset the layout by recursively calling initialize.
     */
    public void reset() 
    {
        initialize();
    }
    
    public void setLocation(
    		V vertex,
    		Point2D location) 
    {
        fLocations.put(vertex, location);
    }

    /**
     * This method uses a shelf-pack algorithm and is responsible for locating all
     * vertices. 
     */
    private void updateLocations() 
    {
    	fLocations.clear();
    	setupLayoutCornerToZero();
    	// Sizes must be stored before sorting, because the comparator reads them from
    	// fSubLayoutLeftToPlace. Sorting by decreasing area places the largest sub-layouts first,
    	// so smaller ones can fill the gaps left beside them.
    	storeAndSortSubLayouts();

    	Rectangle2D previousSubRect = new Rectangle(0, 0, 0, 0);
    	boolean canFitSubRect = false;

    	for (Layout<V,E> tempLayout : fSubLayouts) 
    	{
    		// Returns false when the layout was already dropped into a recorded blank space. In
    		// that case the column and row bookkeeping below is skipped and the offset does not
    		// move.
    		if (noBlankSpaceToFill(tempLayout)) 
    		{
    			// tempRect represents the entire layout area for this sub-layout
    			Rectangle2D tempRect = JungLayoutUtils.getLayoutArea(tempLayout, tempLayout.getGraph().getVertices(), fSizesMap);
    			
    			/* 
    			 * If our area ratio current subgraph exceeds the window area ratio
    			 * we start a new column, and reset this layout area. 
    			 */
    			if (fMaxExtension.getY() != 0 && 
    					 currentAxisRatioExceedsDisplayAxisRatio(tempRect)) 
				{

    					startNewColumn(canFitSubRect, previousSubRect);
    					canFitSubRect = false;
    				}
    			
    			canFitSubRect = tryToFitAreaInPreviousRow(previousSubRect, tempRect, canFitSubRect);
    			
    			// For the next iteration, the previous rectangle is this one.
    			previousSubRect = tempRect;
    			
    			// Placing the subgraph
    			placeGraph(tempLayout, fOffset);

    			/*
    			 * Offsets the next subgraph position with the previous added to the vertical space.
    			 */
    			incrementOffset(0, tempRect.getHeight() + fSpacing.getHeight());
    			
    			// Once this column runs below the tallest previous one, the gap under each earlier
    			// column becomes blank space, and the borders move down to y. The border's width
    			// is used as the blank space's width.
    			if (fMaxExtension.getY() < fOffset.getY() - fSpacing.getHeight()) 
    			{ 
    				addBottomGapInPreviousColumnsToListOfBlankSpaces(fOffset.getY());
				}
    			
    			updateColumnMaxExtension(tempRect);
    		}
    	}
    	
    	if (fSubLayouts.isEmpty()) 
    	{
    		insertOrphansInARectangle();
			fRequiresUpdating = false;
			return;
		}

    	Rectangle2D layoutArea = getEnclosingBox();
    	
    	if (canFitSubRect) 
    	{ 
    		goToNewRow(previousSubRect); 
    	}
    	
        /* The lower right corner of the area used for the sub-layouts */
        double maxLimitX = fOffset.getX() + fMaxExtension.getX();
        
        boolean canFitOrphansInCurrentColumn =
                columnCanHoldOrphans(layoutArea.getWidth() - fOffset.getX(),
                    layoutArea.getHeight() - fOffset.getY());
        // Aspect ratio of the placed block. Math.max(1, width) avoids dividing by a zero width.
        double height = layoutArea.getHeight() / Math.max(1, layoutArea.getWidth());
        // Orphans go in a column when they fit beside the sub-layouts or the block is already
        // taller than the display. Otherwise they go in rows below it.
        if(canFitOrphansInCurrentColumn || height > getAxisRatioH2W())
        {
        	insertOrphansInColumn(
        			canFitOrphansInCurrentColumn,
        			layoutArea,
        			maxLimitX);
        }
        else
        {
        	goBelowSubLayouts(layoutArea);
        	insertOrphansInRow(maxLimitX);
        }

        fRequiresUpdating = false;
    }

    private void goBelowSubLayouts(
    		Rectangle2D layoutArea) 
    {
		// Sets the offset to (0, box height + vertical spacing).
		incrementOffset(
				-fOffset.getX(), 
				-fOffset.getY() + layoutArea.getHeight() + fSpacing.getHeight());
	}

	public Point2D transform(
			V vertex) 
    {
        // Locations are computed lazily, and values set through setLocation are discarded on
        // recompute. Unknown vertices yield null.
        if (fRequiresUpdating) 
        {
            updateLocations();
        }
        
        return fLocations.get(vertex);
    }
    
    public void setSize(
    		Dimension size) 
    {
    	fDisplaySize = size;
    }

    public Dimension getSize() 
    {
    	return fDisplaySize;
    }
    
    public void lock(
    		V vertex, 
    		boolean b) 
    {
    }
    
    public boolean isLocked(
    		V vertex) 
    {
        // Locking is not supported, and the initializer is ignored.
        return false;
    }
    
    public boolean done() 
    {
        for (Layout<V, E> tempLayout : fSubLayouts) 
        {
            // Sub-layouts that are not iterative count as done.
            if (tempLayout instanceof IterativeContext && !((IterativeContext) tempLayout).done()) 
            {
                return false;
            }
        }
        
        return true;
    }
    
    public void step() 
    {
        for (Layout<V, E> tempLayout : fSubLayouts) 
        {
            if (tempLayout instanceof IterativeContext) 
            {
                ((IterativeContext) tempLayout).step();
            }
        }
        
        // Sub-layout positions may have moved, so locations are recomputed on the next transform.
        fRequiresUpdating = true;
    }

    
    /* ****************************************************************
     * Helper methods
     * ****************************************************************/
	/**
	 * Returns the axis ratio of the current available display, that is
	 * the relation between the height and the width of the window.
	 * 
	 * @return The display ratio, obtained by dividing the height by the width 
	 * of the size provided by setSize().
	 */
	private double getAxisRatioH2W() 
	{
		Dimension size = getSize();
		// setSize must have been called before any layout computation. Example: a 800x600 display
		// gives 0.75.
		return size.getHeight() / size.getWidth();
	}
	
	private Rectangle2D getEnclosingBox() 
	{
		
		double maxX, maxY, minX, minY;
		// Requires at least one sub-layout, which the isEmpty check in updateLocations guarantees.
		// Starting from a real vertex location, rather than 0, keeps the box from being stretched
		// to the origin.
		V currentVertex = fSubLayouts.iterator().next().getGraph().getVertices().iterator().next();
		
		minX = maxX = fLocations.get(currentVertex).getX();
		minY = maxY = fLocations.get(currentVertex).getY();
		
		for (Rectangle2D tempRect : fLayoutMatrix) 
		{
			if (tempRect.getX() < minX) { minX = tempRect.getX(); }
			if (tempRect.getY() < minY) { minY = tempRect.getY(); }
			if (tempRect.getMaxX() > maxX) { maxX = tempRect.getMaxX(); }
			if (tempRect.getMaxY() > maxY) { maxY = tempRect.getMaxY(); }
		}
		
		return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
	}
	
	/**
	 * Moves the offset back to the start of the row, below the
	 * previous sub layout.
	 */
	public void goToNewRow(
			Rectangle2D previousSubRect) 
	{
		// Example: a row 140 high, a previous area 60 high and 40 spacing give a shift of 40, with
		// x returning to the row start.
		double subYShift;
		subYShift = Math.abs(
			fOffsetSubGraph.getHeight() - previousSubRect.getHeight()
				 - fSpacing.getHeight());
		incrementOffset(-fOffsetSubGraph.getWidth(), subYShift);
	}
	
	
	/**
	 * Moves the offset to the top of a new column, to the right of
	 * the current one.
	 */
	private void goToNewColumn() 
	{
		incrementOffset(fMaxExtension.getX() + fSpacing.getWidth(),
								-	fOffset.getY());
	}

	
	/**
	 * Checks if the current space allotted to the subgraphs can be contained
	 * inside the display area of our view axis ratio
	 * 
	 * @return True if starting a new column would provide a better fit for
	 * 		   the current graph/subgraph
	 */
	private boolean currentAxisRatioExceedsDisplayAxisRatio(
			Rectangle2D area)
	{
		// The remaining layouts, including the current one, are stacked into columns of height
		// maxHeight. Each overflow adds that column's widest width to the estimated total width. A
		// new column is started only if the estimated height/width exceeds the display ratio and
		// the new area would reach below the current column bottom. For example, maxHeight 500
		// over width 200 gives 2.5, which exceeds a 600/800 = 0.75 display.
		double maxHeight = Math.max(fOffset.getY() + area.getHeight(), fMaxExtension.getY());				
		double maxLimitX = fOffset.getX() + Math.max(fMaxExtension.getX(), area.getWidth());

		/*
		 * Estimate the theoretical height and width each of the subgraphs would take.
		 * For this we need to compute how many columns we will need for all the sub-layouts
		 */
		double maxX = 0;
		double currentMaxY = 0;
		
		for (Dimension rect : fSubLayoutLeftToPlace.values())
		{
			if (maxX < rect.width)
			{
				maxX = rect.width; 
			}
			
			currentMaxY += rect.getHeight() + fSpacing.getHeight();
			
			if (currentMaxY > maxHeight)
			{
				maxLimitX += maxX;
				currentMaxY = 0;
				maxX = 0;
			}
		}
		
		boolean startNewColumn = 
				((maxHeight / maxLimitX) > getAxisRatioH2W()) &&
				(fOffset.getY() + area.getHeight() > fMaxExtension.getY());
				
		return startNewColumn;
	}

	/**
	 * A zero-height rectangle at the current offset, as wide as the column, records the closed
	 * column's lower border. The x extent is then reset, while the y extent is kept, so every
	 * column shares the tallest bottom seen so far.
	 */
	private void startNewColumn(
			boolean canFitSubRect,
			Rectangle2D previousSubRect) 
	{
		Rectangle2D tempRect = new Rectangle(0, 0, 0, 0);
		
		// Get Offset back to a row position
		if (canFitSubRect) 
		{ 
			incrementOffset(-fOffsetSubGraph.getWidth(), 0); 
		}
		
		// Free area below the column's last layout, down to the tallest column bottom, is kept as
		// blank space.
		if (fOffset.getY() < fMaxExtension.getY()) 
		{
			addBlankSpaceVertically();
		}
		
		addBlankSpaceHorizontally(previousSubRect);
		
		tempRect.setRect(fOffset.getX(), fOffset.getY(), fMaxExtension.getX(), 0);
		incrementOffset(fMaxExtension.getX() + fSpacing.getWidth(), -fOffset.getY());
		fOffsetSubGraph.setSize(0, 0);
		fLayoutsLowerBorder.add(tempRect);
		fMaxExtension.setLocation(0, fMaxExtension.getY());
	}

	/**
	 * Check if all orphans to place could fit in the space left 
	 * in the column
	 *   
	 * @return True if the free space could fit orphans
	 */
	private boolean columnCanHoldOrphans(
			double width, 
			double height) 
	{
		// Each orphan takes one spacing cell. Example: 250x130 with 50x40 spacing gives 5*3 = 15
		// orphans.
		int orphansByRow = (int) Math.floor(width / fSpacing.getWidth());
		int orphansByColumn = (int) Math.floor(height / fSpacing.getHeight());
		
		return (orphansByRow * orphansByColumn >= fOrphans.size());
	}
	
	/**
	 * Updates the matrix of lower rows, because it changed
	 * due to the acquisition of free space.
	 */
	private void updateLowerBorder(
			double newX,
			double newY,
			double newWidth,
			double newHeight) 
	{
		// A border matches when both its x and its y are within half the vertical spacing of
		// (newX, newY). The fourth argument becomes the border's new y, not a height.
		double thresholdY = fSpacing.getHeight() / 2;
		for (Rectangle2D lowerBorder : fLayoutsLowerBorder)
		{
			if (Math.abs(newX - lowerBorder.getX()) < thresholdY && 
					Math.abs(newY - lowerBorder.getY()) < thresholdY)
			{
				lowerBorder.setRect(newX, newHeight, newWidth, 0);
			}
		}
	}
    
    /**
     * This method checks if the newly added area fits to the right of 
     * the existing previous rectangle in the same row, and returns the status 
     * 
     * @param previousSubRect The previous (rightmost in the row) layout area
     * @param tempRect The new (just added to the row) layout area
     * @param canFitSubRect True if the previous sub layout was placed
     * 		  to the right of another one in the same row
     * @return True if the new area is placed to the right of the previous one,
     *         and false otherwise
     */
	private boolean tryToFitAreaInPreviousRow(
			Rectangle2D previousSubRect,
			Rectangle2D tempRect, 
			boolean canFitSubRect) 
	{
		boolean overlap;
		double subXShift;
		double subYShift;
		// fOffsetSubGraph accumulates the width and height of the current row. When the area fits,
		// the offset moves right by the previous width plus spacing and up by the previous height
		// plus spacing, so the new layout's top lines up with the previous one's.
		double offsetSubGraphNewWidth = 
				fOffsetSubGraph.getWidth() + previousSubRect.getWidth() + fSpacing.getWidth();
		
		/*
		 * If the area fits, place the graph on the right
		 * Otherwise place the graph below the rectangle as the new row
		 */
		if (offsetSubGraphNewWidth + tempRect.getWidth() <= fMaxExtension.getX()) 
		{
			overlap = true;
			double newHeight = 
					Math.max(fOffsetSubGraph.getHeight(), 
							previousSubRect.getHeight() + fSpacing.getHeight());
			fOffsetSubGraph.setSize(offsetSubGraphNewWidth, newHeight);
			subXShift  = previousSubRect.getWidth() + fSpacing.getWidth();
			subYShift  = -(previousSubRect.getHeight() + fSpacing.getHeight());
			
			incrementOffset(subXShift, subYShift);
		} 
		else {
			overlap = false;
			// The row is being closed: the free strip to its right is recorded as blank space, and
			// the offset goes back to the row start, below the row's tallest layout.
			if (canFitSubRect) 
			{
				double height = fOffset.getY() - (previousSubRect.getHeight() + fSpacing.getHeight());
				addBlankSpace(
						offsetSubGraphNewWidth, height,
						Math.max(0, fMaxExtension.getX() - offsetSubGraphNewWidth),
						Math.max(0,  fOffsetSubGraph.getHeight()));
				
				subYShift = Math.abs(fOffsetSubGraph.getHeight() - 
						 previousSubRect.getHeight() - fSpacing.getHeight());
				incrementOffset(-fOffsetSubGraph.getWidth(), subYShift);
				fOffsetSubGraph.setSize(0, 0);
			}
		} 

		return overlap;
	}	
	
	/**
	 * Tries to fit an occupancy rectangle in an empty space left
	 * 
	 * @params tempLayout The layout to place 
	 */
	private boolean noBlankSpaceToFill(
			Layout<V, E> tempLayout) 
	{
		if (!fBlankSpaces.isEmpty()) 
		{
			Rectangle2D tempRect = JungLayoutUtils.getLayoutArea(tempLayout, 
					tempLayout.getGraph().getVertices(), fSizesMap);
			
			for (Rectangle2D emptySpace : fBlankSpaces) 
			{
				// First fit. The placed graph takes the top-left of the space. The part below it,
				// with the full original width, becomes a new blank space, and this space shrinks
				// to the part right of the graph. Both blank-space lists are
				// CopyOnWriteArrayLists, so adding during this loop does not disturb the
				// iteration.
				if (emptySpace.getWidth() >= tempRect.getWidth() && 
					emptySpace.getHeight() >= tempRect.getHeight()) 
				{
					/*
					 *  Se debe manejar los 2 nuevos espacios vacíos
					 *  El espacio hacia abajo y el nuevo espacio
					 *  que queda hacia la derecha. 
					 *  Primero el espacio hacia abajo
					 */
					placeGraph(tempLayout, new Point2D.Double(emptySpace.getX(), emptySpace.getY()));
					
					double subXShift  = emptySpace.getX();
					double subYShift  = emptySpace.getY() + tempRect.getHeight() + fSpacing.getHeight();
					double width = emptySpace.getWidth(); 
					double height = Math.max(0, emptySpace.getHeight() - tempRect.getHeight());
					addBlankSpace(subXShift, subYShift, width, height);
					
					/*
					 *  El espacio hacia la derecha
					 */
					double y = emptySpace.getY();
					emptySpace.setRect(
							emptySpace.getX() + tempRect.getWidth() + fSpacing.getWidth(),
							y,
							Math.max(0, emptySpace.getWidth() - tempRect.getWidth() - fSpacing.getWidth()),
							emptySpace.getHeight());
					
					updateLowerBorder(subXShift, y, width, subYShift);

					return false;
				}		
			} 
		}
		
		// no Space to fill
		return true;
	}

    
	/*
	 * Add free space above and below
	 */
	private void addBlankSpaceVertically() 
	{
        double subXShift;
        double subYShift;
		subXShift = fOffset.getX();
		subYShift = fOffset.getY() + fSpacing.getHeight();
		addBlankSpace(
				subXShift, subYShift,
				fMaxExtension.getX(),
				fMaxExtension.getY() - fOffset.getY() - fSpacing.getHeight());
	}


	private void addBlankSpaceHorizontally(
			Rectangle2D previousSubRect) 
	{
		/*
		 * Add free space between last row and border left in the column
		 */
		double subXShift;
		double subYShift;
		subXShift  = fOffset.getX() + previousSubRect.getWidth() + fSpacing.getWidth();
		subYShift  = fOffset.getY() - previousSubRect.getHeight() - fSpacing.getHeight(); 
		addBlankSpace(
				subXShift,
				subYShift,
				fMaxExtension.getX() - previousSubRect.getWidth() - fSpacing.getWidth() - fOffsetSubGraph.getWidth(), 
				fMaxExtension.getY() - fOffset.getY() + previousSubRect.getHeight());
	}


	private void addBlankSpace(
			double x, 
			double y, 
			double width,
			double height) 
	{
		// Each blank space is shrunk by one spacing on each axis to keep a gap. A space smaller
		// than one spacing ends up with a negative size and can never satisfy the fit test in
		// noBlankSpaceToFill.
		Rectangle2D.Double blankSpace = new Rectangle2D.Double(x, y, width-fSpacing.getWidth(), height-fSpacing.getHeight()); 
		fBlankSpaces.add(blankSpace);
	}
	
	/**
	 * Auxiliary method to calculate the maximum of 2 values
	 */
	private static double updateMax(
			double max, 
			double newValue) 
	{
		if (max < newValue) { 
			return newValue; 
		}
		
		return max;
	}


	/**
	 * Auxiliary method that increments the value of the offset
	 * using the parameters provided, and updating it through the method
	 * setLocation to prevent any side effects
	 */
	private void incrementOffset(
			double subXShift, 
			double subYShift) 
	{
		fOffset.setLocation(fOffset.getX() + subXShift, fOffset.getY() + subYShift);
	}
	
	private void setupLayoutCornerToZero() 
	{
		fOffset.setLocation(0.0, 0.0);
		fOffsetSubGraph.setSize(0, 0);
		fMaxExtension.setLocation(0.0, 0.0);
		fBlankSpaces.clear();
		fLayoutsLowerBorder.clear();
		fLayoutMatrix.clear();
	}
	
	/**
	 * Initializes the structure used to store the information of the sub layouts
	 */
	private void storeAndSortSubLayouts() 
	{
		storeSubLayoutsDimensions();
		sortSubLayoutsByArea();
	}

	/**
	 * Sorts the sub layouts by decreasing area
	 */
	private void sortSubLayoutsByArea() 
	{
		
		Collections.sort(fSubLayouts, new Comparator<Layout<V,E>>() 
		{
			@Override
			public int compare(
				Layout<V,E> rect1, 
				Layout<V,E> rect2) 
			{
				Dimension d1 = fSubLayoutLeftToPlace.get(rect1);
				Dimension d2 = fSubLayoutLeftToPlace.get(rect2);
			    
			    final double area1 = d1.getHeight() * d1.getWidth();
			    final double area2 = d2.getHeight() * d2.getWidth();
			    
			    return Double.compare(area2, area1);
			}}
		);
	}

	/**
	 * Obtains all LayoutAreas from fSubLayouts and stores them in 
	 * fSubLayoutLeftToPlace
	 */
	private void storeSubLayoutsDimensions() 
	{
		for (Layout<V, E> tempLayout : fSubLayouts) 
		{
			Rectangle2D tempRect = JungLayoutUtils.getLayoutArea(tempLayout, 
					tempLayout.getGraph().getVertices(), fSizesMap);
			Dimension tempDim = new Dimension((int) tempRect.getWidth(), (int) tempRect.getHeight()); 
			fSubLayoutLeftToPlace.put(tempLayout, tempDim);
		}
	}
    
    private void placeGraph(
    		Layout<V, E> layout,
    		Point2D position) 
    {
        double minX, maxX, minY, maxY;
        
        Graph<V, E> tempGraph = layout.getGraph();
        Rectangle2D tempRect = JungLayoutUtils.getLayoutArea(layout, tempGraph.getVertices(), fSizesMap);

        Iterator<V> verticesIterator = tempGraph.getVertices().iterator();
        Point2D firstLocation = layout.transform(verticesIterator.next());
        
        Point2D vertexLocation;
        // Positions are shifted so that the layout area's top-left corner lands on position.
        minX = firstLocation.getX() + position.getX() - tempRect.getMinX();
        maxX = firstLocation.getX() + position.getX() - tempRect.getMinX();
        minY = firstLocation.getY() + position.getY() - tempRect.getMinY();
        maxY = firstLocation.getY() + position.getY() - tempRect.getMinY();
        double xCoord, yCoord;
        
        for (V node : tempGraph.getVertices()) 
        {
            vertexLocation = layout.transform(node);
            xCoord = vertexLocation.getX() + position.getX() - tempRect.getMinX();
            yCoord = vertexLocation.getY() + position.getY() - tempRect.getMinY();
            if (xCoord < minX) { minX = xCoord; }
            if (yCoord < minY) { minY = yCoord; }
            if (xCoord > maxX) { maxX = xCoord; }
            // Only y includes the vertex height, so the recorded box spans vertex origins
            // horizontally and full vertex extents vertically. Every vertex of a sub-layout needs
            // an entry in fSizesMap.
            if (yCoord + fSizesMap.get(node).getHeight() > maxY) 
            { 
            	maxY = yCoord + fSizesMap.get(node).getHeight(); 
            }
            Point2D.Double pt = new Point2D.Double(xCoord, yCoord);
            fLocations.put(node, pt);
        }
        
        fLayoutMatrix.add(new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY));
        // Once placed, a layout no longer counts in the ratio estimate.
        fSubLayoutLeftToPlace.remove(layout);
    }

    private void addBottomGapInPreviousColumnsToListOfBlankSpaces(
    		double y) 
    {
    	for (Rectangle2D rect : fLayoutsLowerBorder) 
    	{
    		double subXShift = rect.getX();
    		double subYShift = rect.getY();
    		double height = rect.getWidth();
    		addBlankSpace(subXShift, subYShift, height, 
    				Math.max(0, y - fMaxExtension.getY() - fSpacing.getHeight()));
    		rect.setRect(subXShift, y, height, 0);
    	}
		
	}
    
    /**
     * Updates the current extension to the column with the newly added rectangle
     */
    private void updateColumnMaxExtension(
    		Rectangle2D tempRect) 
    {
        double maxX = updateMax(fMaxExtension.getX(), tempRect.getWidth());
        // The column bottom is the last layout's lower edge, which is the offset minus the
        // trailing spacing.
        double maxY = updateMax(fMaxExtension.getY(), fOffset.getY() - fSpacing.getHeight());
    	fMaxExtension.setLocation(maxX, maxY);
    }
	
	/**
	 * Provides the location for a single orphaned vertex
	 */
	private void placeOrphan(
			V node,
			Point2D location) 
	{
		Point2D.Double point = new Point2D.Double(location.getX(), location.getY());
        fLocations.put(node, point);
	}

	/**
	 * Utility function to place orphans one by one.
	 * Places the orphan in a grid shape. Used when starting
	 * a set of orphans to place.
	 */
	private void insertOrphansInARectangle() 
	{
		// Used only when there are no sub-layouts. Column height sqrt(n * cell area) * sqrt(ratio)
		// makes the grid roughly match the display ratio. Example: 16 orphans with 50x50 spacing
		// and ratio 1 give height 200, so 4 per column.
		double height = Math.sqrt(fOrphans.size() * fSpacing.getHeight() * fSpacing.getWidth()) * Math.sqrt(getAxisRatioH2W());	
		for (V node : fOrphans)
		{
			placeOrphan(node, fOffset);
			incrementOffset(0, fSpacing.getHeight());
			if (fOffset.getY() >= height) 
			{ 
				incrementOffset(fSpacing.getWidth(), -fOffset.getY());
			}
		}
	}
	
	/**
	 * Utility function to place orphans in a column
	 */
	public void insertOrphansInColumn(
			boolean canFitOrphansInCurrentColumn,
			Rectangle2D layoutArea,
			double maxLimitX) 
	{
        /* 
		 * Change column when the orphans might fill more than the 
		 * window area ratio
		 * */
		double height = layoutArea.getHeight() / Math.max(1, layoutArea.getWidth());
		boolean startNewColumn = 
				height > getAxisRatioH2W() && 
				!canFitOrphansInCurrentColumn;
		
		if (startNewColumn)
		{
			goToNewColumn(); 
			// computeOptimalHeight only runs when the block's area is smaller than the total area
			// of the orphan cells.
			if (layoutArea.getWidth() * layoutArea.getHeight() < 
				fOrphans.size() * fSpacing.getHeight() * fSpacing.getWidth()) 
			{
				computeOptimalHeight(maxLimitX, layoutArea.getHeight()); 
			}
		}
		
		insertOrphansVertically();
	}
	
	private void insertOrphansVertically() 
	{
		Point2D orphansOffset = new Point2D.Double(fOffset.getX(), fOffset.getY());	
		for (V node : fOrphans) 
		{
			placeOrphan(node, fOffset);
			incrementOffset(0, fSpacing.getHeight());
			if (fOffset.getY() >= fMaxExtension.getY()) 
			{ 
				orphansOffset = tryFitOrphanInNextColumn(orphansOffset); 
			}
		}
	}
	
	private void computeOptimalHeight(
			double offsetX,
			double origHeight) 
	{
		// Height grows one spacing row at a time until the block reaches the display ratio or
		// maxHeight. Column count uses integer division, at least 1. The result ends up in
		// fMaxExtension's y, where insertOrphansVertically wraps.
		double maxHeight = Math.max((offsetX + Math.sqrt(fOrphans.size() * 
				fSpacing.getHeight() * fSpacing.getWidth())) * 
				getAxisRatioH2W(), origHeight);
		double height = origHeight;
		double axisRatio;
		
		int rows = (int) Math.max(1,  height / fSpacing.getHeight());
		int columns = Math.max(1, fOrphans.size() / rows);
		
		axisRatio = height / (offsetX + (columns * fSpacing.getWidth()));
		while (height < maxHeight
				&& axisRatio < getAxisRatioH2W()) 
		{
			height += fSpacing.getHeight();
			rows = (int) Math.max(1, height / fSpacing.getHeight());
			columns = Math.max(1, fOrphans.size() / rows);
			axisRatio = height / (offsetX + (columns * fSpacing.getWidth()));
		}
		
		fMaxExtension.setLocation(0, height);
	}
	
	/**
	 * Utility function to place orphans in a row
	 */
	private void insertOrphansInRow(
			double width) 
	{
		
		/*
		 * Keep axis_ratio of window in mind when placing orphaned
		 * subgraphs to decide what the binding dimension will be
		 */
		width = Math.max(
				Math.sqrt(fOrphans.size() * fSpacing.getHeight() * fSpacing.getWidth()) / Math.sqrt(
						Math.max(0.1, getAxisRatioH2W())), width);
		for (V node : fOrphans)
		{
			placeOrphan(node, fOffset);
			incrementOffset(fSpacing.getWidth(), 0);
			if (fOffset.getX() >= width) 
			{
				incrementOffset(-fOffset.getX(), fSpacing.getHeight());
			}
		}		
	}
	
	/**
	 * If not enough space is left in the current column
	 * to place an orphan, tries to fit it in an available
	 * space which will be the new column.
	 */
	private Point2D tryFitOrphanInNextColumn(
			Point2D orphansOffset) 
	{
		// If another orphan column fits inside the column width, move right one spacing and back
		// to the top of the orphan block. Otherwise jump past the column and start a fresh block
		// at y = 0.
		if (fOffset.getX() - orphansOffset.getX() + 
				fSpacing.getWidth() <= Math.max(0, fMaxExtension.getX())) 
		{
			incrementOffset(fSpacing.getWidth(), -fOffset.getY() + orphansOffset.getY());
		} else {
			double prevWidth = fOffset.getX() - orphansOffset.getX();
			incrementOffset(Math.max(0,fMaxExtension.getX() - prevWidth) + 
					fSpacing.getWidth(), -fOffset.getY());
			fMaxExtension.setLocation(0, fMaxExtension.getY());
			// From here orphansOffset refers to fOffset itself, so later offset changes also move
			// it.
			orphansOffset = fOffset;
		}
	
		return orphansOffset;
	}
	
}
