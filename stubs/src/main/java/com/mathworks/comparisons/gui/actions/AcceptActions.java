/*
 * Stand-in for the host comparison tool's actions that end a source-control merge
 * (com.mathworks.comparisons.gui.actions.AcceptActions): accept the merge, or save the merge result.
 */
package com.mathworks.comparisons.gui.actions;

import javax.swing.Action;

public interface AcceptActions {
    Action getAcceptAction();

    Action getSaveAction();
}
