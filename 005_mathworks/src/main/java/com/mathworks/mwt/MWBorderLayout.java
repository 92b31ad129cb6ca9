package com.mathworks.mwt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Vector;

/**
 A MWT-specific layout manager that supports floating components in any
 BorderLayout based container.  A BorderLayout extended with code to
 support components which "float" above or below the four peripheral
 regions of the BorderLayout.  These components are added by passing the
 <CODE>FLOATING</CODE> constant to a container's <CODE>add</CODE> method
 using this layout; if you do not specify the <CODE>FLOATING</CODE>
 constant then this layout will behave just like a <CODE>BorderLayout</CODE>.
 <P>
 This layout anticipates the need to maintain a set of properties for
 <CODE>FLOATING</CODE> components like "zorder" wherein each component or set of
 components can overlap other components and/or the peripheral components
 of the <CODE>BorderLayout</CODE>.   The implementation of these "zorder" properties,
 however, is not yet available.
 <P>
 */
public class MWBorderLayout extends BorderLayout {

    /**
     * Use this as an argument to the <CODE>Container.add(name, component)</CODE>
     * method to create floating components.  Floating components "float"
     * above or below other components, but are not part of the
     * <CODE>BorderLayout</CODE> subcomponent region layout scheme.
     * <P>
     */
    public static final String FLOATING = "Floating";

    /**
     * Floating components in insertion order. They are kept only here and never passed to
     * BorderLayout, so its five regions ignore them during layout.
     */
    private Vector fFloaters;


    /**
     Create a new MWBorderLayout with the specified horizontal and
     vertical gaps between components.
     @param hgap the horizontal gap between components
     @param vgap the vertical gap between components
     */
    public MWBorderLayout(int hgap, int vgap) {
	super(hgap, vgap);
	fFloaters = new Vector();
    }

    /** Create a new MWBorderLayout with no gaps between components.
     */
    public MWBorderLayout() {
	this(0, 0);
    }

    /**
     Gets a clone of the current vector of floating components
     @return a Vector of the currently registered floating components
     */
    public Vector getFloaters() {
	// Shallow copy: callers may change the returned Vector without affecting the layout, but the
	// components themselves are shared.
	return (Vector)fFloaters.clone();
    }

    /**
     Returns the total number of floating components in the layout
     @return the number of floating components in the layout
     */
    public int getFloaterCount() {
	return fFloaters.size();
    }

    /**
     Returns the first visible floating component that completely contains
     the indicated rectangle or null if no such component exists.
     @param rect the rectangle that the target component should surround
     @return the first visible component completely enclosing rect, or
     null if no floating component encloses rect
     */
    public Component getFloaterContainingRect(Rectangle rect) {
	Component c = null;
	int count = fFloaters.size();
	int i;
	// Floaters are checked in insertion order, so the earliest added match wins.
	for (i = 0 ; i < count ; i++) {
	    c = (Component)fFloaters.elementAt(i);
	    if (c.isVisible() && MWUtils.contains(c.getBounds(), rect)) {
		break;
	    }
	}
	// Reaching the end without a break leaves c on the last floater, so it is cleared. An empty
	// list also ends here and returns null.
	if (i == count) {
	    c = null;
	}
	return c;
    }

    /**
     LayoutManager interface method.  If constraints is an instance of
     <CODE>String</CODE>, it invokes the layout manager's
     <CODE>addLayoutComponent(name, component)</CODE> method, otherwise
     it invokes the layout manager's <CODE>addLayoutComponent(component,
     constraints)</CODE> method.
     @param component the component being added to the container
     @param constraints the constraint object for the component.
     @see java.awt.BorderLayout#addLayoutComponent(String, Component)
     @see #addLayoutComponent(String, Component)
     */
    public void addLayoutComponent(Component component, Object constraints) {
        // String constraints go through the overload below so FLOATING is recognised; anything
        // else goes straight to BorderLayout.
        if (constraints instanceof String) {
            addLayoutComponent((String)constraints, component);
        } else {
	    super.addLayoutComponent(component, constraints);
	}
    }

    /**
     LayoutManager interface method.  Adds the specified component to
     the layout, using the specified <CODE>name</CODE> to identify it.
     @param name the String constraint for the component.
     <CODE>null</CODE> strings are interpreted as "Center" strings.
     @param component the component being added to the container
     @see java.awt.BorderLayout#addLayoutComponent(String, Component)
     @see #addLayoutComponent(Component, Object)
     */
    public void addLayoutComponent(String name, Component component) {
        if (name == null) {
	    // Done before the FLOATING test, so a null name always lands in the center region and
	    // never floats.
	    name = CENTER;
	}
	// Compared by value: any string equal to FLOATING matches, including one built at run time.
	if (FLOATING.equals(name)) {
	    // Adding the same component twice as FLOATING keeps a single entry.
	    if (!fFloaters.contains(component)) {
	        fFloaters.addElement(component);
	    }
	} else {
	    super.addLayoutComponent(name, component);
	}
    }

    /**
     LayoutManager interface method.  Removes the specified component
     from the layout.
     @param component the component to remove
     */
    public void removeLayoutComponent(Component component) {
	// A floater is removed only from this list; BorderLayout is asked only about components not
	// found here.
	if (fFloaters.contains(component)) {
	    fFloaters.removeElement(component);
	} else {
	    super.removeLayoutComponent(component);
	}
    }
}
