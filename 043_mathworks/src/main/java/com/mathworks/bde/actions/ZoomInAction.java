/*
 * Zooms the focused scroll pane by one step while keeping the visible center fixed; subclasses
 * change the step.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.components.DiagramScrollPane;

import java.awt.event.ActionEvent;

public class ZoomInAction extends BDEAbstractAction {
	/**
	 * The new scale is the current scale divided by this step, so 10/11 turns 1.0 into 1.1.
	 */
	protected double zoomStep = 10.0 / 11.0;
	
	public ZoomInAction(BDEAppContext theContext) {
		this("Zoom In", theContext);
	}
	
	public ZoomInAction(String name, BDEAppContext theContext) {
		super(name, theContext);
	}

	public void actionPerformed(ActionEvent e) {

		DiagramScrollPane scrollPane = context.getFocusScrollPane();
		if (scrollPane != null) {
			scrollPane.zoomToKeepingCenter(scrollPane.getDiagramView().getScale() / zoomStep);
		}
	}

}
