package com.mathworks.bde.actions;

import com.mathworks.bde.components.DiagramScrollPane;

import java.awt.event.ActionEvent;

/**
 * Zooms out so the diagram fits into the window, centers the diagram
 * in the viewport. Performs an "Fit" action only on the focus scroll pane. 
 * Note that visibleRect on the view port
 * will be changed to place everything in view.
 */
public class FitAction extends BDEAbstractAction {
	public FitAction(BDEAppContext context) { 
		super("Fit", "value_decrement.gif", context); 
	}

	/**
	 * The event is not read, so callers such as ExpandAction pass null.
	 */
	public void actionPerformed(ActionEvent e) {
		final DiagramScrollPane scrollPane = context.getFocusScrollPane();
		if (scrollPane == null) return;
		
		fitDiagram(scrollPane);
	}
	
	/**
	 * Positions are normalized first so that centering and fitting work on coordinates that start
	 * at the origin.
	 */
	public void fitDiagram(DiagramScrollPane scrollPane) {
		// normalize element positions, so origin is at (0, 0) or above
		scrollPane.getDiagramView().getDiagram().getElements().moveContentsToUpperLeft();
		
		// scroll and fit diagram into window
		scrollPane.centerAndFitElements();
	}
}
