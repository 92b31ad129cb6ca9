/*
 * Moves the focus view's diagram selection by an offset fixed at construction, so each trigger
 * steps it by the same amount, such as (5, 0); without a focused view nothing happens.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.diagram.ElementCollection;

import java.awt.event.ActionEvent;

public final class MoveAction extends BDEAbstractAction {
	private final int dx;
	private final int dy;
	
	public MoveAction(BDEAppContext context, int dx, int dy) {
		super("Move Selected Elements", "playback_play.gif", context);
		this.dx = dx;
		this.dy = dy;
	}
	
	public void actionPerformed(ActionEvent e) {
		final DiagramView view = context.getFocusView();
		if (view == null) return;
		
		final ElementCollection selected = view.getDiagram().getSelectionManager().getSelection();
		selected.move(dx, dy);
	}
}
