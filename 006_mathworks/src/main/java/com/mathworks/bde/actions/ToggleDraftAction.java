package com.mathworks.bde.actions;

import com.mathworks.bde.components.DiagramView;

import java.awt.event.ActionEvent;

/** Switches the focus view between draft (fast, plain) and full drawing. */
public class ToggleDraftAction extends BDEAbstractAction {
    public ToggleDraftAction(BDEAppContext context) {
        super("Toggle Draft", context);
    }

    public void actionPerformed(ActionEvent e) {
        DiagramView view = context.getFocusView();
        if (view != null) {
            view.setDraft(!view.isDraft());
            view.repaint();
        }
    }
}
