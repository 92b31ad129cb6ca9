/*
 * Grows the focus diagram's selection by one step of connectivity: a selected line adds its end
 * blocks, and a selected block adds its lines and the blocks at both ends of each. The existing
 * selection is kept, and painting and selection notification are deferred for the whole pass.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.ElementCollection;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.lines.Line;

import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * Select connected elements relative to current selection.
 * 
 * TODO: do we want to add connected elements after current selection,
 * or remove current selection and add connected elements?
 */
public class GrowSelectionAction extends BDEAbstractAction {
	public GrowSelectionAction(BDEAppContext context) { 
		super("Grow Selection", null, context); 
	}
	
	public void actionPerformed(ActionEvent e) {
		final Diagram diagram = context.getFocusDiagram();
		if (diagram == null) return;
		
		final ElementCollection selectedElements = diagram.getSelectionManager().getSelection();
		diagram.deferPainting();
		diagram.getSelectionManager().deferNotification();
		for (Iterator i = selectedElements.iterator(); i.hasNext(); ) {
			final DiagramElement element = (DiagramElement) i.next();
			// Elements that cannot be selected do not spread the selection.
			if (!element.isSelectable()) continue;
			
			if (element instanceof Line) {
				selectBlocksConnectedToLine((Line) element, diagram);
			} else if (element instanceof Block) {
				for (Iterator k = ((Block) element).getLines().iterator(); k.hasNext(); ) {
					final Line line = (Line) k.next();
					selectBlocksConnectedToLine(line, diagram);
					// Each attached line joins the selection along with its two blocks.
					diagram.getSelectionManager().add(line);
				}
			}
		}
		// Painting resumes before the deferred selection notifications are released.
		diagram.stopDeferringPainting();
		diagram.getSelectionManager().stopDeferringNotification();
	}
	
	/**
	 * A null end is skipped, so only blocks that are attached get added.
	 */
	private void selectBlocksConnectedToLine(Line line, Diagram diagram) {
		if (line.getEndBlock() != null) diagram.getSelectionManager().add(line.getEndBlock());
		if (line.getStartBlock() != null) diagram.getSelectionManager().add(line.getStartBlock());
	}
}
