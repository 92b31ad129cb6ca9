package com.mathworks.bde.actions;

import com.mathworks.bde.components.DiagramView;

import java.awt.event.ActionEvent;

/** Shows or hides the grid of the focus view. */
public class ToggleGridAction extends BDEAbstractAction {
    public ToggleGridAction(BDEAppContext context) {
        super("Toggle Grid", context);
    }

    public void actionPerformed(ActionEvent e) {
        DiagramView view = context.getFocusView();
        if (view != null) {
            view.setShowGrid(!view.isShowGrid());
            view.repaint();
        }
    }
}
