/*
 * Groups Command Window text edits into undoable units and keeps the undo and redo actions enabled
 * to match. A single shared instance is created through getInstance with the document, view and
 * editor kit. It listens to the document both for undoable edits and for content changes. Each
 * incoming edit is either appended to the open CWCompoundEdit or, when isSignificantChange says
 * so, the open group is closed and a new one started. startEditGroup and endEditGroup bracket a
 * span in which every edit joins one group. Undoing or redoing a group also refreshes syntax state
 * and moves an XCaret past the affected text.
 */
package com.mathworks.mde.cmdwin;

import java.util.Vector;

import javax.swing.Action;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Caret;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

class CmdWinUndoManager extends UndoManager implements DocumentListener {

    /**
     * The open group that new document edits are appended to; it is replaced each time startEdit
     * runs.
     */
    private static CWCompoundEdit sCompoundEdit = null;
    private static UndoableEditListener sUndoListener = null;
    private static CmdWinDocument sCWDoc = null;
    private static XCmdWndView sCWView = null;
    private static Action sUndoAction = null;
    private static Action sRedoAction = null;
    /**
     * While true, isSignificantChange returns false, so every edit joins the current group until
     * endEditGroup clears it.
     */
    private static boolean sGroupEdit = false;

    private static CmdWinUndoManager sCmdWinUndoManager = null;

    /**
     * Private so that construction goes through getInstance, which keeps the single instance in
     * sCmdWinUndoManager.
     */
    private CmdWinUndoManager(CmdWinEditorKit editorKit,
                              CmdWinDocument doc,
                              XCmdWndView view) {

        sCWDoc = doc;
        sCWView = view;
        sUndoAction = CmdWinEditorKit.getActionByName("undo-action");
        sRedoAction = CmdWinEditorKit.getActionByName("redo-action");

        sCWDoc.addUndoableEditListener(this);
        sCWDoc.addDocumentListener(this);

        // Creates the first open group and sets the initial action enablement.
        reset();
    }
    
    public void changedUpdate(DocumentEvent event) {
        insertUpdate(event);
    }
    
    private class CWCompoundEdit extends CompoundEdit {
    	
    	/**
    	 * While set, isInProgress reports false so CompoundEdit's undo and redo checks accept a
    	 * group that is still open.
    	 */
    	boolean checkingIfICan = false;

    	public boolean isDirty() {
    		return super.edits.size() > 0;
    	}

    	public boolean canUndo()
    	{
    		checkingIfICan = true;
    		boolean result = super.canUndo();
    		checkingIfICan = false;
    		return result;
    	}

    	public boolean canRedo()
    	{
    		checkingIfICan = true;
    		boolean result = super.canRedo();
    		checkingIfICan = false;
    		return result;
    	}

    	// Used to determine whether this is a significant change
    	int fPrevious = -1;
    	/**
    	 * Returns the start offset of the newest edit in the group, or -1 when the group is empty.
    	 */
    	int getOffsetOfPreviousEdit() {
    		AbstractDocument.DefaultDocumentEvent de = (AbstractDocument.DefaultDocumentEvent)this.lastEdit();
    		if (de != null)
    			return de.getOffset();
    		else
    			return fPrevious;
    	}

    	public boolean isInProgress()
    	{
    		if (checkingIfICan)
    			return false;
    		else
    			return super.isInProgress();
    	}

    	public void redo() throws CannotUndoException {
    		int dot = -1;
    		UndoableEdit undoableEdit = lastEdit();
    		if (undoableEdit instanceof AbstractDocument.DefaultDocumentEvent) {
    			AbstractDocument.DefaultDocumentEvent defaultDocumentEvent = (AbstractDocument.DefaultDocumentEvent)undoableEdit;
    			// The caret is placed after the last edit's text once it is reapplied.
    			dot = defaultDocumentEvent.getOffset() + defaultDocumentEvent.getLength();
    		}
    		super.redo();
    		sCWDoc.syntaxUpdate();
    		if (dot != -1) {
    			Caret caret = sCWView.getCaret();
    			if (caret instanceof XCaret) 
    				caret.setDot(dot);
    		}
    	}

    	public void undo() throws CannotUndoException {
    		int dot = -1;
    		Vector edits = super.edits;
    		if (edits.size() > 0) {
    			UndoableEdit undoableEdit = (UndoableEdit)edits.elementAt(0);
    			if (undoableEdit instanceof AbstractDocument.DefaultDocumentEvent) {
    				AbstractDocument.DefaultDocumentEvent defaultDocumentEvent = (AbstractDocument.DefaultDocumentEvent)undoableEdit;
    				// The caret target is computed from the first edit in the group before
    				// undoing; for example, an insert at offset 10 of length 3 gives 13.
    				dot = defaultDocumentEvent.getOffset() + defaultDocumentEvent.getLength();
    			}
    		}
    		super.undo();
    		// Closes the group after undoing it, so it stops taking new edits.
    		end();
    		sCWDoc.syntaxUpdate();
    		if (dot != -1) {
    			Caret caret = sCWView.getCaret();
    			if (caret instanceof XCaret) 
    				caret.setDot(dot);
    		}
    	}
    }

    /**
     * Closes the open group and starts a new one, unless that group is still empty and open, in
     * which case it is kept.
     */
    private void endEdit() {
        if (sCompoundEdit.isDirty() || !sCompoundEdit.isInProgress()) {
            sCompoundEdit.end();
            if (canRedo()) {
                sCompoundEdit.die();
            }
            startEdit();
        }
    }
    
    void endEditGroup() {
        endEdit();
        sGroupEdit = false;
        setEnablement();
    }
    
    static CmdWinUndoManager getInstance() {
       return sCmdWinUndoManager;
    }

    static CmdWinUndoManager getInstance(CmdWinEditorKit editorKit,
                                         CmdWinDocument doc,
                                         XCmdWndView view) {
        if (sCmdWinUndoManager == null) {
            sCmdWinUndoManager = new CmdWinUndoManager(editorKit, doc, view);
        }
        return sCmdWinUndoManager;
    }

    public void insertUpdate(DocumentEvent event) {
        setEnablement();
    }
    
    private DocumentEvent.EventType fPreviousType = null;
    /**
     * Decides whether an edit starts a new group: a change between insert and remove, an edit
     * longer than one character, or a jump of more than one position from the previous edit all
     * count. For example, typing at offset 4 after an edit at 3 gives delta -1 and length 1, so
     * the edit joins the current group.
     */
    private boolean isSignificantChange(AbstractDocument.DefaultDocumentEvent event) {
    	if (sGroupEdit) {
    		return false;
    	}
    	else if (!sCompoundEdit.isInProgress())
    	{
    		return true;
    	}
    	else {
    		event.getType();
    		if (event.getType() != fPreviousType) {
    			fPreviousType = event.getType();
    			return true;
    		}
    		else {
    			int previousOffset = sCompoundEdit.getOffsetOfPreviousEdit(); 
    			// With no previous edit in the group, the delta is treated as zero.
    			int deltaOffset = previousOffset != -1 ? previousOffset - event.getOffset() : 0;
    			if (event.getLength() > 1 || Math.abs(deltaOffset) > 1) {
    				return true;
    			} else { 
    				return false;
    			}
    		}
    	}
    }
    //A Sample of some significant changes and non significant changes
    //activeOffset      activeLength          deltaOffset
    //        4      ->     1              ->         0, not significant
    //        3      ->     1              ->         1, not significant
    //        6      ->     1              ->        -2, significant
    
    public void removeUpdate(DocumentEvent event) {
        insertUpdate(event);
    }

    void reset() {
        // When the open group is empty and no earlier groups exist, there is nothing to discard.
        if ((sCompoundEdit == null) || sCompoundEdit.isDirty() || edits.size() > 1) {
            discardAllEdits();
            startEdit();
            setEnablement();
        }
    }
    
    private void setEnablement() {
        sUndoAction.setEnabled(canUndo());
        sRedoAction.setEnabled(canRedo());
    }

    private void startEdit() {
        sCompoundEdit = new CWCompoundEdit();
        // The group is added to the manager's list while still open, so later edits reach it
        // through sCompoundEdit.
        addEdit(sCompoundEdit);
    }

    void startEditGroup() {
        endEdit();
        sGroupEdit = true;
    }

    public void undoableEditHappened(UndoableEditEvent event) {
        //Bail out if the undoable edit event is not undoable
        AbstractDocument.DefaultDocumentEvent edit = (AbstractDocument.DefaultDocumentEvent)event.getEdit();
        // An edit that cannot be undone breaks the history, so everything recorded so far is
        // discarded instead of storing the edit.
        if (!edit.canUndo()) {
            reset();
            return;
        }
        if (isSignificantChange(edit))
        {
        	// Closes the current group so this edit starts a new one.
        	endEdit();
        }
        
        
        sCompoundEdit.addEdit(event.getEdit());
        setEnablement();
    }
}
