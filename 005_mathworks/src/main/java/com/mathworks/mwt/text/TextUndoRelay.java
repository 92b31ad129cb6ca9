package com.mathworks.mwt.text;

import com.mathworks.mwt.undo.UndoEvent;
import com.mathworks.mwt.undo.UndoListener;
import com.mathworks.mwt.undo.UndoManager;
import com.mathworks.mwt.undo.UndoableEdit;

/**
 * Listens to one text model. Between commandStarted and commandEnded it gathers the model's
 * inserts and deletes into one compound edit, and hands that edit to the single undo listener when
 * the command ends.
 */
class TextUndoRelay extends MWTextAdapter {
    private MWTextModel             fText;
    private UndoableCompoundEdit    fActiveEdit;
    private boolean                 fUndoOrRedoInProgress;
    private UndoListener            fListener;
    /**
     * Count of unmatched suspendUndoNotification calls; notification is suspended while this is
     * above zero.
     */
    private int                     fSuspendNestingDepth;
    /**
     * Either created here when a command starts with no listener, or adopted from the listener by
     * verifySelfUndoManager when that listener is an UndoManager.
     */
    private UndoManager             fSelfUndoManager;

    /**
     *      Create a text listener that creates an UndoableCompound edit each time a text command occurs.
     *      The compound edit consists of a series of UndoableTextEdit's.
     **/	
    public TextUndoRelay(MWTextModel text) {
        super();
        fText = text;
        fActiveEdit = null;
        fUndoOrRedoInProgress = false;
        fListener = null;
        fSuspendNestingDepth = 0;
        fSelfUndoManager = null;
        text.addTextListener(this);
    }

    private void textChange(MWTextEvent ev) {
        // if notification is suspended or there's no active compound edit, bail:
        if (isUndoNotificationSuspended()) {
            return;
        }
        // Changes made outside a commandStarted/commandEnded pair are not recorded.
        if (fActiveEdit == null) {
            return;
        }
        // create a new edit, and either merge it with the last edit
        // (if possible), or add it to the list of edits:
        UndoableTextEdit e = new UndoableTextEdit(ev);
        fActiveEdit.merge(e);
    }
    
    public void textInserted(MWTextEvent ev) {
        textChange(ev);
    }
    public void textDeleted(MWTextEvent ev) {
        textChange(ev);
    }    

    /**
     *      Add specified edit to a compound edit.
     *
     *      Subclasses sometimes create individual UndoableEdits for performing more complex
     *      edits to a MWTextModel.  This can be done by performing each individual operation 
     *      to change the MWTextModel in a suspendUndoNotification ... resumeUndoNotification block.
     *
     *      Instead of undo/redo notification, there should be an addEdit call to merge the
     *      individual UndoableEdits into the current compound edit being built.
     **/
    void addEdit(UndoableEdit edit) {
        // if there's no active compound edit, bail:
        if (fActiveEdit == null || isUndoNotificationSuspended()) {
            return;
        }
        // merge this edit into the existing one:
        fActiveEdit.merge(edit);
    }

    public void commandStarted(MWTextEvent ev) {
        // new command; create a new compound edit, so when fActiveEdit is asked
        // to merge itself with UndoableTextEdits, the merge will succeed:
        if (!isSomeoneListening()) {
            // nobody is listening; set up our own undo manager to receive compound edits
            fSelfUndoManager = new UndoManager();
            // Registered as the listener, so later commands find someone listening and reuse this
            // manager.
            addUndoListener(fSelfUndoManager);
        }
        // Replaces any edit left over from a command that never ended.
        fActiveEdit = new UndoableCompoundEdit(ev.getCommandID());
    }
    public void commandEnded(MWTextEvent ev) {
        // if no edits resulted from the command, don't bother notifying anyone:
        if ((fActiveEdit).isEmpty()) {
            fActiveEdit = null;
            return;
        }
        // if nobody's listening, there's no use notifying anyone; throw away the edits:
        if (!isSomeoneListening()) {
            fActiveEdit = null;
            return;                    
        }
        // notify with a TextUndoEvent:
        TextUndoEvent e = new TextUndoEvent(fText, fActiveEdit);
        // Cleared before notifying, so text changes made while the listener runs are not added to
        // the edit being delivered.
        fActiveEdit = null;
        notifyListener(e);
    }

    public void addUndoListener(UndoListener l) {
        // Only one listener at a time; remove the current one before adding another.
        if (fListener != null) {
            throw new IllegalArgumentException("Attempt to add an UndoListener when one is already in place.");
        }
        fListener = l;            
    }

    public boolean removeUndoListener(UndoListener l) {
        // Matched by identity; any other listener is left in place.
        if (l == fListener) {
            fListener = null;
            fSelfUndoManager = null;
            return true;
        } else {
            return false;
        }
    }

    public void suspendUndoNotification() {
        fSuspendNestingDepth++;
    }

    public void resumeUndoNotification() {
        fSuspendNestingDepth--;
        // More resumes than suspends throws.
        if (fSuspendNestingDepth < 0) {
            throw new IllegalStateException("Unbalanced resumeUndoNotification");
        }
    }

    private boolean isSomeoneListening() {
        return fListener != null;
    }

    private boolean isUndoNotificationSuspended() {
        return fSuspendNestingDepth > 0;
    }

    private void notifyListener(UndoEvent ev) {
        if (fListener == null) {
            return;
        }
        // A finished edit arriving while suspended is dropped, not queued.
        if (isUndoNotificationSuspended()) {
            return;
        }
        fListener.undoableEditHappened(ev);            
    }

    /**
     *      Undo, redo and their support functions are forwarded to the UndoManager
     *      registered as the undo listener.
     */
    public void clearUndoHistory() {
        verifySelfUndoManager();
        fSelfUndoManager.clearUndoHistory();
    }
    
    public boolean canUndo() {
        // With no listener this answers false instead of throwing, as undo and redo do.
        if (fListener == null) {
            return false;
        }
        verifySelfUndoManager();
        return fSelfUndoManager.canUndo();
    }

    public void undo() {
        verifySelfUndoManager();
        fSelfUndoManager.undo();
    }
    
    public boolean canRedo() {
        if (fListener == null) {
            return false;
        }
        verifySelfUndoManager();
        return fSelfUndoManager.canRedo();
    }

    public void redo() {
        verifySelfUndoManager();
        fSelfUndoManager.redo();        
    }

    private void verifySelfUndoManager() {
        if (fSelfUndoManager == null) {
            // Undo and redo work only when the listener is itself an UndoManager; any other
            // listener makes them throw.
            if (fListener == null || !(fListener instanceof UndoManager)) {
                throw new IllegalStateException(
                    this + " was asked to perform undo/redo/canUndo/canRedo, but "
                    + fListener + " is registered as the undo manager.  " +
                    "Did you override ctrl-Z and ctrl-Y with your own versions of Undo & Redo?"
                );
            }
            fSelfUndoManager = (UndoManager)fListener;
        }
    }
    
    /**
     * Undo event that can fold a following Typing or Delete command into the previous one.
     */
    class TextUndoEvent extends UndoEvent {
        
        TextUndoEvent(Object source, UndoableEdit edit) {
            super(source, edit);
        }
    
        /**
         * e is the earlier command's edit and absorbs this event's edit. Example: Typing inserted
         * 5-6, then Typing inserts 6-7; the ends meet, and e's last text edit grows to 5-7.
         */
        public boolean combineWith(UndoableEdit e) {
            // combine consecutive "Typing" or consecutive "Delete" commands into one edit
            UndoableEdit fedit = getEdit();
            if (!(e instanceof UndoableCompoundEdit) || !(fedit instanceof UndoableCompoundEdit)) {
                return false;
            }
            if ((e.getName().equals("Typing") && fedit.getName().equals("Typing")) ||
                (e.getName().equals("Delete") && fedit.getName().equals("Delete"))) {
                // Only a single-edit command is folded in, so multi-step commands keep their own
                // undo step.
                if (((UndoableCompoundEdit)fedit).numEdits() != 1) {
                    return false;
                }
                UndoableEdit egop = ((UndoableCompoundEdit)e).getLastEdit();
                UndoableEdit fedita = ((UndoableCompoundEdit)fedit).getFirstEdit();
                if (egop == null || fedita == null ||
                    !(egop instanceof UndoableTextEdit) || !(fedita instanceof UndoableTextEdit)) {
                    return false;                
                }
                UndoableTextEdit ete = ((UndoableTextEdit)egop);
                UndoableTextEdit ftet = (UndoableTextEdit)fedita;
                if (ete.getModel() != ftet.getModel()) {
                    return false;
                }
                // Deletes that don't meet end to start still combine when both cover the same
                // range, as with repeated deletes at one position.
                if (ete.getEnd() != ftet.getStart()) {
                    if (!(e.getName().equals("Delete") && fedit.getName().equals("Delete")) ||
                        ete.getStart() != ftet.getStart() ||
                        ete.getEnd() != ftet.getEnd()) {
                        return false;
                    }
                } // else they can be concatenated!
                ((UndoableCompoundEdit)e).merge(fedita);
                return true;
            }

            return false;
        }
    }
    
    
}
