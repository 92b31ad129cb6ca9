package com.mathworks.widgets.text;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.api.ExtendedUndoManager;
import com.mathworks.mwswing.undo.UndoManagerListener;

/**
 * Extends STPBaseModelInterface to provide additional convenience actions and selective editing support
 */
public interface STPModelInterface extends STPBaseModelInterface {
    ExtendedUndoManager getUndoManager();

    void addUndoManagerListener(UndoManagerListener listener);

    void removeUndoManagerListener(UndoManagerListener listener);

    /**
     * The limit is measured in bytes of undo data, not in a number of edits.
     */
    void setUndoManagerLimit(int limitInBytes);

    void setUndoDirtyMarker();

    void setUndoCleanMarker();

    void discardAllUndoEdits();

    /**
     * Reports whether the document differs from its state at the last clean marker.
     */
    boolean isDirty();

    /**
     * Each of these three setters takes an array of line numbers and marks those lines in its own
     * way: highlighted, bold, or drawn above.
     */
    void setHighlightedLines(int[] lineNumbers);
    
    void setBoldLines(int[] lineNumbers);

    void setDrawAboveLines(int[] lineNumbers);

    MJAbstractAction getCutAction();

    MJAbstractAction getCopyAction();

    MJAbstractAction getPasteAction();

    MJAbstractAction getUndoAction();

    MJAbstractAction getRedoAction();

    MJAbstractAction getIndentAction();

    MJAbstractAction getUnindentAction();

    MJAbstractAction getSmartIndentAction();

    MJAbstractAction getSelectAllAction();

    MJAbstractAction getDeleteAction();

    MJAbstractAction getCommentAction();

    MJAbstractAction getUncommentAction();

    MJAbstractAction getWrapCommentsAction();

    MJAbstractAction getToUpperCaseAction();

    MJAbstractAction getToLowerCaseAction();

    MJAbstractAction getPrevJumpAction();

    MJAbstractAction getNextJumpAction();

    void setEditable(boolean editable);
    // Specify the editable/writeable state of the document.
    // Use this to protect a document from being modified.
    // Note that the implementation need not prevent modifications
    // to protected documents even though a correctly-written class
    // should respect that it's not supposed to modify such a file.

    boolean isEditable();
    // Retrieve the editable/writeable state of the document.
    @Deprecated
    void setFilename(String filename);

    @Deprecated
    String getFilename();

    String getUniqueKey();
}
