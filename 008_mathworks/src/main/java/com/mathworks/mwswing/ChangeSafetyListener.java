package com.mathworks.mwswing;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ChangeListener implementation that asserts that change events are
 * delivered on the Event Dispatch Thread while the component is showing.
 */
public class ChangeSafetyListener implements ChangeListener {
	/**
	 * The component this listener listens to for changes.
	 */
	protected JComponent fComponent;

	/**
	 * Sole constructor.
	 * @param pComponent
	 * 		Component this listener listens to for changes.
	 */
	public ChangeSafetyListener(JComponent pComponent) {
		fComponent = pComponent;
	}

	public void stateChanged(ChangeEvent pEvent) {
		// The event thread is asserted only while the component is showing. Changes to a hidden
		// component are not checked.
		if (fComponent.isShowing()) {
			MJUtilities.assertIsEventThread();
		}
	}
}
