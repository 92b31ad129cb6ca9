/*
 * Supplies the Swing actions that perform undo and redo.
 */
package com.mathworks.widgets.spreadsheet;

import javax.swing.Action;

public interface IUndoOpProvider {
    public Action getUndoAction();
    public Action getRedoAction();
}
