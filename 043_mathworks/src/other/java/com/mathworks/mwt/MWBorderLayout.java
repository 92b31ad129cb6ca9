/*
 * Behaves as BorderLayout, except that components added with the FLOATING constraint go into a
 * separate fFloaters list and get no border region. That list can be copied, counted, or searched
 * for the first visible floater whose bounds contain a rectangle, with the containment test left
 * to MWUtils.contains.
 */
package com.mathworks.mwt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Vector;

public class MWBorderLayout extends BorderLayout {
	// Constants
	public static final String FLOATING		    = "Floating";
	
	// Fields
	private Vector fFloaters;
	
	
	public MWBorderLayout(int hgap, int vgap) {
		super(hgap,vgap);
		fFloaters = new Vector();
	}
	
	public MWBorderLayout() {
		this(0,0);
	}
	
	public Vector getFloaters() {
		// Returns a shallow copy, so callers may change the returned Vector without altering the
		// layout's list.
		return (Vector) fFloaters.clone();
	}
	
	public int getFloaterCount() {
		return fFloaters.size();
	}
	
	public Component getFloaterContainingRect(Rectangle r) {
		Component c = null;
		int size = fFloaters.size();
		int i;
		for (i = 0; i < size; i++) {
			c = (Component) fFloaters.elementAt(i);
			if (c.isVisible() && MWUtils.contains(c.getBounds(), r))
				break;
		}
		// If the loop ends without a break, c still holds the last floater checked, so it is
		// cleared here; an empty list also gives null.
		if (i == size)
			c = null;
		return c;
	}
	
	public void addLayoutComponent(Component compnt, Object constraints) {
		if (constraints instanceof String) {
			addLayoutComponent((String) constraints, compnt);
		} else {
			super.addLayoutComponent(compnt, constraints);
		}
	}
	
	public void addLayoutComponent(String constraints, Component compnt) {
		if (constraints == null)
			constraints = CENTER;
		// Compared by value: any string equal to FLOATING matches, including one built at run time.
		if (FLOATING.equals(constraints)) {
			// A component that is already floating is not added twice.
			if (!fFloaters.contains(compnt))
				fFloaters.addElement(compnt);
		} else {
			super.addLayoutComponent(constraints, compnt);
		}
	}
	
    public void removeLayoutComponent(Component comp) {
		// A floater is only dropped from the list, since BorderLayout never held it.
		if (fFloaters.contains(comp)) {
			fFloaters.removeElement(comp);
		} else {
		    super.removeLayoutComponent(comp);
		}
    }
}
