package com.mathworks.mwswing;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/**
 * The action left on a disposed menu item where a null action is not wanted (see
 * MJUtilities.dispose): it does nothing.
 */
class DisposedButtonAction extends AbstractAction {
    DisposedButtonAction() {
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
    }
}
