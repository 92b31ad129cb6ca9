package com.mathworks.bde.actions;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.elements.DiagramElement;

import java.awt.event.ActionEvent;

/**
 * Action to move the selected blocks of the focused view by a fixed offset.
 */
public final class MoveAction extends BDEAbstractAction {
    private final int dx,dy;

    /**
     * dx and dy are fixed here, so each distinct step or direction needs its own instance.
     */
    public MoveAction(BDEAppContext context, int dx, int dy) {
        super("Move Selected Elements", context);
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * Moves selected elements by dx,dy
     * (for arrow key motion)
     *
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        DiagramView view = context.getFocusView();
        // With no focused view nothing moves.
        if (view != null) {
            view.getDiagram().getDiagramManager().moveBlocksXY(DiagramElement.toBlockArray(view.getDiagram().getSelectionManager().getSelection()), dx, dy);
        }
    }
}
