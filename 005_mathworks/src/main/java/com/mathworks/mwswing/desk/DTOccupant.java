/*
 * Base for objects that can occupy a desktop location. It holds the owning Desktop, the current
 * location and the last non-null one, an internal frame, a list of property listeners created when
 * first needed, and a selection order number. Subclasses supply the frame, selection, focus and
 * the close and undock actions.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.Assert;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Object which can occupy a location on the desktop.
 */
abstract class DTOccupant implements DTSelectable {
	protected Desktop fDesktop;
	protected DTLocation fLocation;
	protected List fPropertyListeners; // of PropertyChangeListener
	protected int fSelectionOrder;
	// Internal frame, if one has been created.
	protected DTInternalFrame fInternalFrame;
	// Most recent non-null location.
	protected DTLocation fLastLocation;

	DTOccupant(Desktop desktop) {
		fDesktop = desktop;
	}

	Desktop getDesktop() {
		return fDesktop;
	}

	abstract DTInternalFrame getInternalFrame();

	boolean hasInternalFrame() {
		return fInternalFrame != null;
	}

	synchronized DTLocation getLocation() {
		return fLocation;
	}

	/**
	 * Synchronized with the getters. Clearing the location with null keeps fLastLocation, so
	 * getLastLocation still returns the previous location.
	 */
	synchronized void setLocation(DTLocation location) {
		fLocation = location;
		if (location != null) fLastLocation = location;
	}

	synchronized DTLocation getLastLocation() {
		return fLastLocation;
	}

	public synchronized void setLastLocation(DTLocation location) {
		// Asserts that no current location is set, since setLocation would otherwise overwrite
		// this value.
		Assert._assert(this.fLocation == null);
		fLastLocation = location;
	}

	void addPropertyListener(PropertyChangeListener listener) {
		// The list is created on first use; a listener that is already present is not added again.
		if (fPropertyListeners == null) {
			fPropertyListeners = new ArrayList();
		}
		if (!fPropertyListeners.contains(listener)) {
			fPropertyListeners.add(listener);
		}
	}

	/**
	 * Selects or deselects this occupant, with event notification.
	 * @param selected if component is selected
	 */
	public void setSelected(boolean selected) {
		// Defaults to sending events; the two-argument form lets subclasses change selection
		// silently.
		setSelected(selected, true);
	}

	abstract void setSelected(boolean selected, boolean fireEvents);
	abstract void requestFocus();

	void requestFocusLater() {
		// Defers requestFocus to the Swing event thread, where it runs after the events already
		// queued.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				requestFocus();
			}
		});
	}

	void removePropertyListener(PropertyChangeListener listener) {
		// Does nothing if no listener was ever added.
		if (fPropertyListeners != null) fPropertyListeners.remove(listener);
	}

	void setSelectionOrder(int order) {
		fSelectionOrder = order;
	}

	int getSelectionOrder() {
		return fSelectionOrder;
	}

	abstract MJAbstractAction getCloseAction();

	abstract MJAbstractAction getUndockAction();
}
