package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.ElementCollection;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * Expand the action elements.
 */
public class ExpandAction extends BDEAbstractAction {
	/** Adjusts the how much the graph expands for one "click" */
	private double expandStep = 1.1;
	
	///////////////////////////////////////////////////////////////////////////
	//	CONSTRUCTORS 
	///////////////////////////////////////////////////////////////////////////
	public ExpandAction(BDEAppContext context) {
		super("Expand diagram", "value_increment.gif", context);
	}
	
	/**
	 * A step of 1.0 leaves blocks in place; below 1.0 pulls them toward the center, above 1.0
	 * pushes them out.
	 */
	public ExpandAction(BDEAppContext context, double expandStep) {
		super("Expand diagram", "value_increment.gif", context);
		this.expandStep = expandStep;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//	ACTION METHODS
	///////////////////////////////////////////////////////////////////////////
	public void actionPerformed(ActionEvent e) {
		final Diagram diagram = context.getFocusDiagram();
		if (diagram == null) return;
		
		// find center of action elements
		final ElementCollection actionElements = diagram.getActionElements();
		final Rectangle targetBounds = actionElements.getElementsBounds();
		// Math.round rounds half up, so a width of 5 gives an offset of 3.
		final int targetX = targetBounds.x + (int) Math.round(targetBounds.width / 2.0);
		final int targetY = targetBounds.y + (int) Math.round(targetBounds.height / 2.0);
		
		// Must be matched by the stopDeferringPainting below; FitAction runs in between so the
		// scroll happens before the single repaint.
		diagram.deferPainting(); // scroll should occur, then paint
		
		// move elements away from center
		for (Iterator i = actionElements.getCollection().iterator(); i.hasNext(); ) {
			final DiagramElement e1 = (DiagramElement) i.next();
			// Only Blocks move; other action elements keep their position.
			if (e1 instanceof Block) moveBlock((Block) e1, targetX, targetY);
		}
		
		// then fit (will cause scroll & resync coords)
		(new FitAction(context)).actionPerformed(null);
		
		diagram.stopDeferringPainting();
	}
	
	///////////////////////////////////////////////////////////////////////////
	//	HELPER METHODS 
	///////////////////////////////////////////////////////////////////////////
	// PRE: assume diagram is deferring painting
	protected void moveBlock(Block b, int targetX, int targetY) {
		// TODO do we want to move lines too?
		final Rectangle blockBounds = b.getBounds();
		final int centerX = blockBounds.x + (int) Math.round(blockBounds.width / 2.0);
		final int centerY = blockBounds.y + (int) Math.round(blockBounds.height / 2.0);
		
		// get delta from target
		final int deltaX = (int) Math.round((centerX - targetX) * (expandStep - 1));
		final int deltaY = (int) Math.round((centerY - targetY) * (expandStep - 1));
		
		// Shifting the top-left corner by the delta moves the block center by the same amount.
		b.setLocation(blockBounds.x + deltaX, blockBounds.y + deltaY);
	}
	
	///////////////////////////////////////////////////////////////////////////
	//	ACCESSORS 
	///////////////////////////////////////////////////////////////////////////
	public double getExpandStep() { return expandStep; }
	/**
	 * Not checked; a value of 1 makes every delta zero.
	 */
	public void setExpandStep(double expandStep) { this.expandStep = expandStep; }
}
