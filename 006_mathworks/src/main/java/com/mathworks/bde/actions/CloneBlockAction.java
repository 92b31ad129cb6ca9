/*
 * Clones either one fixed block or every block among the focus diagram's action elements, handing
 * each copy to GraphDiagram.clone.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.GraphDiagram;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.event.ActionEvent;
import java.util.Iterator;

public class CloneBlockAction extends BDEAbstractAction {
	// TODO: what about selected lines?
	private Block block = null;
	
	public CloneBlockAction(BDEAppContext context, Block block) {
		super("Clone Block", "playback_play.gif", context);
		this.block = block;
	}
	
	public void actionPerformed(ActionEvent e) {
		final Diagram diagram = context.getFocusDiagram();
		if (diagram == null) return;
		
		// Both branches cast the focus diagram to GraphDiagram, so any other Diagram type fails
		// here.
		if (block != null) {
			((GraphDiagram) diagram).clone(block);
		} else {
			// Without a fixed block, action elements that are not blocks, such as lines, are
			// skipped.
			for (Iterator i = diagram.getActionElements().iterator(); i.hasNext(); ) {
				final DiagramElement e1 = (DiagramElement) i.next();
				if (e1 instanceof Block) ((GraphDiagram) diagram).clone((Block) e1);
			}
		}
	}
}
