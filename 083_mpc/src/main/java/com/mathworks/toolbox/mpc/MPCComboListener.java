/*
 * Passes UDD property-change events on to an MPCCombo by queuing a refresh on the Swing event
 * thread that reloads the list, reapplies the selection and repaints.
 */
package com.mathworks.toolbox.mpc;

import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;

import javax.swing.SwingUtilities;

public class MPCComboListener extends UDDListener {

	private MPCCombo thisCombo;
	private Runnable updater;

	/**
	 * Constructor
	 */
	public MPCComboListener(MPCCombo thisCombo) {
		super(null, (UDDObject) null, null, false);
		this.thisCombo = thisCombo;
	}

	public MPCComboListener(UDDObject target, UDDObject controller,
			String eventName, MPCCombo thisCombo) {
		super(target, controller, eventName, false);
		this.thisCombo = thisCombo;
	}

	public void execute(UDDObject source, UDDObject controller) {
		// update GUI during idle period
		// prevent accumulation of events

		if (updater == null) {
			// While a queued refresh is pending, updater stays non-null, so further events add
			// nothing; clearing it last lets the next event queue a new refresh.
			updater = new Runnable() {
				public void run() {
					thisCombo.populateList();
					thisCombo.updateSelection();
					thisCombo.repaint(); // so UI is updated
					updater = null;
				}
			};
			SwingUtilities.invokeLater(updater);
		}

	}

	protected void finalize() throws Throwable {
	}
	
}
