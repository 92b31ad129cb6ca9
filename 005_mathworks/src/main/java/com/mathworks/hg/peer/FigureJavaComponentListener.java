/*
 * Watches one of four edge slots (north, south, east or west) and tells a size listener when the
 * watched component's showing state changes, passing the margin it occupies: its height for north
 * and south, its width for east and west. Static helpers build four-entry arrays indexed by the
 * constraint constants, so the component, size and listener for one edge share an index. Other
 * helpers convert between constraint strings, indexes and margins. A JComponent must be set with
 * setTarget before any showing change arrives, since the resize path reads it without a null
 * check.
 */
package com.mathworks.hg.peer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;

/*
 * This class is a HierarchyListener that notifies a FigureJavaComponentSizeListener
 * when the showing state of one of the frame's grid components changes.
 */
public class FigureJavaComponentListener implements HierarchyListener {
    /**
     * These values double as array indexes; MIN_CONSTRAINT and NORTH_CONSTRAINT are both 0, so
     * loops from MIN to MAX visit all four edges.
     */
    public static final int
		MIN_CONSTRAINT = 0,
		NORTH_CONSTRAINT = 0,
		SOUTH_CONSTRAINT = 1,
		EAST_CONSTRAINT = 2,
		WEST_CONSTRAINT = 3,
		MAX_CONSTRAINT = 3;
    /**
     * Four slots, one per edge, for every array built below.
     */
    private static final int ARRAY_SIZE = MAX_CONSTRAINT+1;

    /** making sure the component this listener is listening to is a
    * JComponent 
    */
    private JComponent fComp = null;

    /*Component type
    0 -> North
    1 -> South
    2 -> East
    3 -> West
    -1 -> Error
    */
    int type = -1;
    private FigureJavaComponentSizeListener fComponentSizeListener;

    public FigureJavaComponentListener(int type, FigureJavaComponentSizeListener fComponentSizeListener) {
        super();
        this.type = type;
        this.fComponentSizeListener = fComponentSizeListener;
    }

    public static Component[] createComponentArray()
    {
        return new Component[ARRAY_SIZE];
    }

    public static Dimension[] createDimensionArray()
    {
        return new Dimension[ARRAY_SIZE];
    }

    /**
     * Listener i is built with type i, so the listener at an index reports for the same edge as
     * the component and size at that index.
     */
    public static FigureJavaComponentListener[] createComponentListeners(
    		final FigureJavaComponentSizeListener componentSizeListener)
    {
    	final FigureJavaComponentListener[] componentListeners =
        	new FigureJavaComponentListener[ARRAY_SIZE];
        for(int i = MIN_CONSTRAINT; i <= MAX_CONSTRAINT; ++ i)
        {
        	componentListeners[i] =
                	new FigureJavaComponentListener(i, componentSizeListener);
        }
        
        return componentListeners;
    }

    /**
     * Set the source of the HierarchyEvent
     * @param targetComp The component to listen to
     */
    public void setTarget(Component targetComp){
    	// A null target clears the watched component; a non-JComponent leaves the previous target
    	// in place.
    	if(targetComp == null){
    		fComp = null;
    		return;
    	}
        if(targetComp instanceof JComponent) {
            fComp = (JComponent)targetComp;
        } else {
            assert(false);
        }
    }
    
    public static int getComponentMargin(Component[] components,
    		Dimension[] componentSizes, int componentIndex)
	{
        return getComponentMargin(components, componentSizes, componentIndex, false); 
	}
    
    /**
     * With markOnly true, a hidden component still counts, so callers can reserve its space before
     * it is shown.
     */
    public static int getComponentMargin(Component[] components,
    		Dimension[] componentSizes, int componentIndex, boolean markOnly)
	{
    	int margin = 0;
    	
    	// Missing arrays, an index outside 0..3 or an empty slot all give a margin of 0.
    	if(components != null && componentSizes != null && componentIndex >= MIN_CONSTRAINT && componentIndex <= MAX_CONSTRAINT)
    	{
    		final Component component = components[componentIndex];
    		if(component != null && (component.isVisible() || markOnly)) 
        			margin = getMarginFromComponent(
        					componentIndex, component, componentSizes[componentIndex]);
    	}
    	
    	return margin;
	}
    
	public static int getMarginFromComponent(int constraint, Component component, Dimension size) {
		int margin = 0;

		// A null or zero-sized entry falls back to the preferred size: a stored 0x40 East size
		// with a preferred 120x40 gives a margin of 120.
		if (null == size || size.width == 0 || size.height == 0) {
			size = component.getPreferredSize();
		}
		switch (constraint) {
			case SOUTH_CONSTRAINT:
			case NORTH_CONSTRAINT:
				margin = (int) ((size.getHeight()));
				break;

			case WEST_CONSTRAINT:
			case EAST_CONSTRAINT:
				margin = (int) ((size.getWidth()));
				break;

			default:
				throw new AssertionError(constraint);
		}
		return margin;
	}

    /**
     * An unknown string leaves index at -1 and ends in an AssertionError, whether or not
     * assertions are enabled.
     */
    public static int getComponentIndexFromConstraint(String constraint) {
        int index = -1;
        if (constraint.equals("North"))
            index = 0;
		else if (constraint.equals("West")) {
			index = 3;
		}
		else if (constraint.equals("South")) {
			index = 1;
        }
        else if (constraint.equals("East")) {
            index = 2;
        } 
        else {
			assert(false);
        }

        if(index == -1) {
            throw new AssertionError(index);
        }

        return index;
    }

    /**
     * This is the inverse of getComponentIndexFromConstraint: getString(3) gives "West", and
     * getComponentIndexFromConstraint("West") gives 3.
     */
    public static String getString(int i) {
		String s = "";
		switch (i) {
			case 0:
				s = "North";
				break;
			case 1:
				s = "South";
				break;
			case 2:
				s = "East";
				break;
			case 3:
				s = "West";
				break;
			default:
				throw (new Error("Unrecognized component type"));
		}

		
        return s;
    }

    /**
     * Matches by identity and reads indexes 0..3, so comps needs at least four entries; it returns
     * -1 when c is null or absent.
     */
    public static int getComponentIndex(Component c,Component[] comps) {
        int i;
        if (comps != null && c != null) {
            for(i=0;i<=MAX_CONSTRAINT;i++){
			
                if(c == comps[i]){
                    return i;
                }
            }
        }
        return -1;
    }

    private void doResize(boolean newVisibility){
        // The margin comes from the current size, or from the preferred size before layout gives
        // the component a non-zero size.
        final int margin = getMarginFromComponent(type, fComp, fComp.getSize());
        fComponentSizeListener.componentChanged(newVisibility, type, margin);
    }
    
    public void hierarchyChanged(HierarchyEvent e){
        // Only showing changes trigger a report, and the flag passed on is the visibility of the
        // event's component.
        if((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) > 0){
            if (e.getComponent().isVisible())
                doResize(true);
            else{
                doResize(false);
            }
        }
    }
    
    public interface FigureJavaComponentSizeListener {
    	/**
    	 * Called when the component sizes change
    	 * @param newVisibility true if the component has just become visible, false otherwise
    	 * @param type Component type
    	 * @param margin New margin
    	 */
		public void componentChanged(boolean newVisibility, int type, int margin);
	}
}
