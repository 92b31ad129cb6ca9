package com.mathworks.bde.actions;

import com.mathworks.bde.components.DiagramView;

import java.awt.event.ActionEvent;

/**
 * Action to delete the selected elements of the focused view.
 */
public class DeleteAction extends BDEAbstractAction {
    public DeleteAction(BDEAppContext context) {
        super("Delete Selected Elements", context);
    }

    /**
     * Deletes all selected elements from activeDiagram
     *
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        // Works on the focused view rather than the focused diagram; with no view focused nothing
        // happens.
        DiagramView view = context.getFocusView();
        if (view != null) {
            view.getDiagram().getSelectionManager().deleteSelected();
        }
    }
}
