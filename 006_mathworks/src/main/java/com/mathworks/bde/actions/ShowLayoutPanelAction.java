package com.mathworks.bde.actions;

import com.mathworks.bde.components.LayoutPanel;

import java.awt.event.ActionEvent;
import javax.swing.JFrame;

/** Opens the layout settings of the context's diagram in a dialog over the frame. */
public class ShowLayoutPanelAction extends BDEAbstractAction {
    private final JFrame frame;

    public ShowLayoutPanelAction(JFrame frame, BDEAppContext context) {
        super("Layout Settings...", context);
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new LayoutPanel(context, true).showAsDialogWithCloseButton(frame, "Layout");
    }
}
