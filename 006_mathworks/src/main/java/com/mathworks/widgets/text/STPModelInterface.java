/*
 * Declares the model side of a text pane, building on STPBaseModelInterface: the file name, the
 * state key, undo bookkeeping with its dirty flag, per-line decorations, a set of editing commands
 * and the editable flag. Line decorations take arrays of line numbers, and each edit command is
 * returned as an MJAbstractAction rather than performed directly.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.undo.UndoManagerListener;

public interface STPModelInterface extends STPBaseModelInterface {
    // File name
    public void setFilename(String name);
    public String getFilename();

    /** The key under which the pane's state is kept, or null while it has none. */
    public String getUniqueKey();

    // Undo Manager
    public void addUndoManagerListener(UndoManagerListener l);
    public void removeUndoManagerListener(UndoManagerListener l);
    public void setUndoManagerLimit(int limit);

    /**
     * Only markers and a query are declared for the dirty state; there is no direct setter for it.
     */
    public void setUndoDirtyMarker();
    public void setUndoCleanMarker();
    public void discardAllUndoEdits();

    public boolean isDirty();

    // Line decorations
    public void setHighlightedLines(int[] lineNumbers);
    /**
     * Takes an int array like the other decoration setters, though the parameter is named start.
     */
    public void setBoldLines(int[] start);
    public void setDrawAboveLines(int[] lineNumbers);

    // Edit text actions
    public MJAbstractAction getCutAction();
    public MJAbstractAction getCopyAction();
    public MJAbstractAction getPasteAction();
    public MJAbstractAction getUndoAction();
    public MJAbstractAction getRedoAction();
    public MJAbstractAction getIndentAction();
    public MJAbstractAction getUnindentAction();
    public MJAbstractAction getSmartIndentAction();
    public MJAbstractAction getBalanceAction();
    public MJAbstractAction getSelectAllAction();
    public MJAbstractAction getDeleteAction();
    public MJAbstractAction getCommentAction();
    public MJAbstractAction getUncommentAction();
    public MJAbstractAction getToUpperCaseAction();
    public MJAbstractAction getToLowerCaseAction();
    public MJAbstractAction getReverseCaseAction();
    public MJAbstractAction getPrevJumpAction();
    public MJAbstractAction getNextJumpAction();

    public void setEditable(boolean isEditable);
    public boolean isEditable();
}
