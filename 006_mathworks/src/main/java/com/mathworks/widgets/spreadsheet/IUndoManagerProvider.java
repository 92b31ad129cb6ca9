/*
 * Exposes an MUndoManager to callers through a single getter.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.undo.MUndoManager;

public interface IUndoManagerProvider {
    public MUndoManager getUndoManager();
}
