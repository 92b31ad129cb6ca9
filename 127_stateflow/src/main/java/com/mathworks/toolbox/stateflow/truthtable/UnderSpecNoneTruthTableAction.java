/*
 * Menu action that sets the owning truth table editor's underspecification diagnostic mode to
 * UNDERSPEC_IGNORE when fired; menuString becomes the action's display name.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class UnderSpecNoneTruthTableAction extends AbstractAction
{
    TruthTableEditor truth;
    UnderSpecNoneTruthTableAction(TruthTableEditor t, String menuString) {
        super(menuString);
        this.truth = t;
    }
    public void actionPerformed(ActionEvent e) {
        truth.setUnderSpecDiagMode(TruthTableEditor.UNDERSPEC_IGNORE, true);
    }
}
