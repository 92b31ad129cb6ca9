package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.mwswing.TextComponentUtils;
import com.mathworks.widgets.text.IndentingStyle;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.SmartFormatter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Timer;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;

/**
 * Class used to decipher caret and document changes and provide methods for
 * highlighting or renaming a variable. It also shields the GUI in class: {@link VariableHighlightingLayer}
 * from all the details involved in detecting variables throughout a document.
 * <br>
 * <br>
 * <p>
 * Object instances are used and shared by document and the layer of code responsible for GUI components.
 * All tasks in this class will be handled in the EDT.
 */
public class VariableHighlightData {

    /**
     * Delay for detecting that the document has been edited in milliseconds.
     */
	private static final int UPDATE_DELAY = 125; 
    /**
     * After some time has passed after a keystroke we will highlight/clear the
     * variables.
     */
    private static final int KEYSTROKE_DELAY = 1333;

    /**
     * Both are one-shot timers with KEYSTROKE_DELAY (1333 ms): the first calls highlightNow, the
     * second cancelHighlight.
     */
    private final Timer fHighlightDelayTimer, fClearDelayTimer;
    private final Timer fUpdateDelayTimer;
    /**
     * The listener attached to fUpdateDelayTimer for the pending update. It is null when no update
     * is pending, and it is kept so it can be removed or run early from getCurrentState.
     */
    private ActionListener fCurrentActionListener;
    private Variable fCurrentVariable;
    /**
     * Reference variable from an earlier update that fCurrentVariable is compared against. It is
     * cleared on invalidation, cancel and rename.
     */
    private Variable fLastVariable;
    /**
     * Formatting style saved when renaming starts. It is non-null only while the formatter is
     * switched to NONE, and updateNow restores it once renaming mode ends.
     */
    private IndentingStyle fOldFormatingType;
    private Set<VariableHighlightDataListener> fVariableHighlightDataListeners;

    /**
	 * NOTE: DOCUMENT_UPDATE is only appropriate when the update comes from a document
	 * insert or remove.  For other events, describe as MOUSE_CLICK
	 * if the event should be interpretted as a click and OTHER otherwise, for example
	 * if the event is a caret change not resulting from a click (use of arrow keys, selection).
	 */
    public enum VariableHighlightEventType{
        DOCUMENT_UPDATE,
        MOUSE_CLICK,
        OTHER
    }
    
    public enum VariableHighlightAction {
        UPDATE_LATER, // Start timer that will fire off a call to update later.
        UPDATE_NOW,    // Call update in this thread right now.
        NONE
    }
    
    public enum VariableHighlightPostAction {
        
        /** Cancel any pending highlights and clear what is currently highlighted 
         *  after update has complete. */
        CANCEL_HIGHLIGHT,
        /** Cause new highlighting to occur (if there is a valid variable). */
        HIGHLIGHT_NOW,
        /** Cause new highlighting to occur, allowing renaming. */ 
        HIGHLIGHT_NOW_UNCONDITIONAL, 
        /** Set up pending highlight to fire off in the near future. */
        HIGHLIGHT_LATER,  
        /** Cause no extra action to be taken by VHD after update completes. */
        NONE
    }
    
    // True if update indicates we're renaming a variable. Reset after rename,
    // highlight, or clear.
    private boolean fInRenamingMode = false; 
    
    // Set when we fire off rename, so that highlighting does not interfere
    // in the meantime.
    private boolean fCurrentlyRenaming = false; 

    /**
     * Immutable snapshot. The names are "" rather than null when no variable is tracked.
     */
    public static class VHDataCurrentState {

        private final boolean fVariableRenaming;
        private final String fLastVariableName;
        private final String fCurrentVariableName;

        private VHDataCurrentState(boolean variableRenaming, String lastVariableName, String currentVariableName) {
            fVariableRenaming = variableRenaming;
            fLastVariableName = lastVariableName;
            fCurrentVariableName = currentVariableName;
        }

        public boolean isVariableRenaming() {
            return fVariableRenaming;
        }

        public String getLastVariableName() {
            return fLastVariableName;
        }

        public String getCurrentVariableName() {
            return fCurrentVariableName;
        }
    }

    public VariableHighlightData() {
        fVariableHighlightDataListeners = new HashSet<VariableHighlightDataListener>();

        fHighlightDelayTimer = new Timer(KEYSTROKE_DELAY, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                highlightNow();
            }
        });
        fHighlightDelayTimer.setRepeats(false);
        fClearDelayTimer = new Timer(KEYSTROKE_DELAY, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancelHighlight();
            }
        });
        fClearDelayTimer.setRepeats(false);
        // Starts with no listener. update() attaches one per request and removes the previous one,
        // so only the latest pending request runs.
        fUpdateDelayTimer = new Timer(UPDATE_DELAY, null);
        fUpdateDelayTimer.setRepeats(false);
    }

    /**
     * Returns infromation about what this VHD object thinks is currently
     * happening, in particular what variable is currently being renamed.
     * This method returns a VHDataCurrentState instance that will describe
     * the state through getter methods.
     */
    public VHDataCurrentState getCurrentState() {
        // If we store a pending update, fire it off immediately.
        if (fUpdateDelayTimer.isRunning()) {
            fUpdateDelayTimer.stop();
            // We pass a null event because the pending listener does not use it.
            fCurrentActionListener.actionPerformed(null);
        }

        // Any pending update has already run above, so this reflects the latest caret and document
        // state.
        return new VHDataCurrentState(fInRenamingMode, fLastVariable != null ? fLastVariable.getText() : "", fCurrentVariable != null ? fCurrentVariable.getText() : "");

    }

    public void addVariableHighlightDataListener(VariableHighlightDataListener listener) {
        fVariableHighlightDataListeners.add(listener);
    }

    public void removeVariableHighlightDataListener(VariableHighlightDataListener listener) {
        fVariableHighlightDataListeners.remove(listener);
    }

    /**
     * Highlights the current variable immediately, without enabling renaming.
     */
    public void highlightNow() {
        highlightNow(false);
    }

    /**
     * Renamable controls enabling renaming
     */
    public void highlightNow(boolean renamable) {
        // When renaming we want to continue what is highlighted.
        if (fCurrentlyRenaming) {
            return;
        }
        // Stops both timers first so a pending clear or delayed highlight cannot undo this
        // highlight later.
        cancelPendingClear();
        cancelPendingHighlight();

        // Clear last highlight and rename
        fireAllClearHighlightListeners();
        // In renaming mode the rename state is kept so the ongoing rename keeps its markers.
        if (!fInRenamingMode) {
            fireAllClearRenameListeners();
        }

        // Highlight and rename
        // Keep the listener separate ensures rename doesn't happen until renaming mode.
        fireAllHighlightListeners(renamable);
    }

    /**
     * Schedules a highlight to happen after the keystroke delay.
     */
    public void highlightLater() {
        cancelPendingClear();
        cancelPendingHighlight();
        setPendingHighlight();
    }

    /**
     * Clears the current highlighting and renaming state immediately.
     */
    public void cancelHighlight() {
        // The clear listeners fire before reset() and after the timers stop, so nothing scheduled
        // re-highlights afterwards.
        cancelPendingClear();
        cancelPendingHighlight();

        fireAllClearHighlightListeners();
        reset();
        // Dropping the last variable makes the next update start with no reference variable.
        fLastVariable = null;
        fireAllClearRenameListeners();
    }

    /**
     * Performs the actual rename of variables (finalization). This is
     * typically done after all updating to a document is complete.
     */
    public void renameNow(STPBaseInterface textComp ) {
        // Does nothing outside renaming mode.
        if (!fInRenamingMode) {
            return;
        }
        if( fLastVariable != null && fCurrentVariable != null ){
            // While listeners perform the rename, highlightNow returns early.
            fCurrentlyRenaming = true;
            fireAllRenameListeners();
            fCurrentlyRenaming = false;
        }
        reset();
        fLastVariable = null;
        
        // Re-evaluates the caret from scratch, since the state was just reset, and highlights
        // right away.
        updateNow( textComp, VariableHighlightEventType.OTHER, VariableHighlightPostAction.HIGHLIGHT_NOW );
    }
    
    /**
     * NONE, and any value without a case, does nothing.
     */
    private void executePostAction( VariableHighlightPostAction action ){ 
        switch( action ){
        case HIGHLIGHT_NOW:
            highlightNow();
            break;
        case HIGHLIGHT_NOW_UNCONDITIONAL:
        	highlightNow(true);
        	break;
        case CANCEL_HIGHLIGHT:
            cancelHighlight();
            break;
        case HIGHLIGHT_LATER:
            highlightLater();
            break;
        case NONE:
            // Intentional; Silently do nothing
            break;
        }
    }
    
    /**
     * Invoked directly when we simply want to perform the update synchronously
     * right now.
     * @param textComp allows us to get from the buffer
     * @param type determines if the update was caused by a click
     */
    private void updateNow(STPBaseInterface textComp, VariableHighlightEventType type, VariableHighlightPostAction endAction ) {
        // The finally block always restores formatting once renaming mode is off and runs
        // endAction, including after the early return below.
        try{
            // Invalidation comes first so that positions are only updated on a last variable that
            // is still relevant.
            if (isLastVariableInvalid(textComp, type, fLastVariable)) {
                fLastVariable = null;
            }
            if (fLastVariable != null) {
                fLastVariable.updatePositions(textComp);
            }

            boolean documentUpdate = type == VariableHighlightEventType.DOCUMENT_UPDATE;
            // documentUpdate tells Variable whether the change came from a document insert or
            // remove rather than a caret move.
            fCurrentVariable = new Variable(textComp, fLastVariable, documentUpdate);
            
            if (fCurrentVariable.hasSelectionBeyondVariable()){
                fLastVariable = null;
            }

            // With no variable at the caret or an empty document, renaming mode ends. The finally
            // block then restores formatting.
            if (!fCurrentVariable.isVariable() || textComp.getDocument().getLength() <= 0) {
                reset();
                fireAllClearRenameListeners();
                return;
            }
            if (fCurrentVariable.isRenaming()) {
                // The style is saved only on entering renaming, so repeated updates never
                // overwrite it with NONE.
                if( fOldFormatingType == null ){
                    SmartFormatter sf = ((SmartFormatter)((BaseDocument)textComp.getDocument()).getFormatter());
                    fOldFormatingType = IndentingStyle.lookup(sf.getFormattingType());
                    sf.setFormattingType( IndentingStyle.NONE.getInternalName() );
                }
                fInRenamingMode = true;

                highlightNow(true);
            } else {
                fInRenamingMode = false;
                fireAllClearRenameListeners();
                
                // Normally, when the document has changed, we want to make 
                // sure that the "last variable" state (used previously to 
                // determine whether the variable being highlighted should still
                // be highlighted after the update) is NOT updated to the 
                // current variable state since, if the update has changed the 
                // variable at point, we'd want to consider highlighting as long
                // as we're right on the variable that was just being worked on.
                //
                // However, we DO want to reset the "last variable" state if the
                // variable that was last handled was NOT being changed (i.e. if
                // last state was updated BEFORE we've detected anything is
                // typed)
                if( !documentUpdate ){
                	fLastVariable = fCurrentVariable;
                }
            }
        }finally{
            // This also runs on exceptions and early returns, so formatting is never left at NONE
            // after renaming mode ends.
            if( fOldFormatingType != null && !fInRenamingMode ){
                SmartFormatter sf = ((SmartFormatter)((BaseDocument)textComp.getDocument()).getFormatter());
                sf.setFormattingType( fOldFormatingType.getInternalName() );
                fOldFormatingType = null;
            }
            executePostAction(endAction);
        }
    }

    public void update(final STPBaseInterface textPane, final VariableHighlightEventType eventType, VariableHighlightAction updateAction, final VariableHighlightPostAction postAction) {
        // An update during an atomic lock is dropped entirely, including its post action.
        if (((BaseDocument) textPane.getDocument()).isAtomicLock()) {
            // Updates inside atomic locks are ignored.
            return;
        }
        // For an inactive editor the post action still runs, but pending updates are cancelled.
        if( !VariableHighlightUtils.isActiveEditor( textPane ) ){
            // Don't update an inactive editor; only run the post action.
            updateAction = VariableHighlightAction.NONE;
        }        
        switch (updateAction) {
            case UPDATE_LATER:
                // Keeps a single listener on the timer. restart() resets the 125 ms delay, so a
                // burst of edits triggers one update after the last edit.
                clearUpdateActionListener();
                fCurrentActionListener = new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        updateNow(textPane, eventType, postAction );
                    }
                };
                fUpdateDelayTimer.addActionListener(fCurrentActionListener);
                fUpdateDelayTimer.restart();
                break;
            case NONE:
                // Here we need to clear any preexisting pending timer updates,
                // even though we're not updating.
                clearUpdateActionListener();
                executePostAction(postAction);
                break;
            case UPDATE_NOW:
            // UPDATE_NOW and any value without a case update synchronously.
            default: 
            	clearUpdateActionListener(); 
                updateNow(textPane, eventType, postAction );
                break;
        }
    }
    
    /**
     * Can be called with no pending update; removing a null listener from a Swing Timer has no
     * effect.
     */
    private void clearUpdateActionListener(){
        fUpdateDelayTimer.stop();
        fUpdateDelayTimer.removeActionListener( fCurrentActionListener );
        fCurrentActionListener = null;
    }

    /**
     * Determines whether the last variable is null or not valid.
     *
     * @param type VariableHighlightEventType type of update we're making.We care most if this is a mouse click.
     * @return boolean representing whether last variable is invalid.
     */
    private static boolean isLastVariableInvalid(STPBaseInterface textComp, VariableHighlightEventType type, Variable lastVariable) {

        boolean result = false;

        // A missing last variable counts as invalid.
        if (lastVariable == null) {
            return true;
        }
        try {
            // If the new caret line doesn't match the line number then the 
            // last variable is invalid.
            if ((lastVariable.getLineNumber() != -1)
                    && ((textComp.getLineFromPos(textComp.getCaretPosition()) != lastVariable.getLineNumber()))) {
                return true;
            }
        } catch (BadLocationException e) {
            // With assertions disabled, the exception falls through to the identifier check.
            assert false : "The position should always be on a valid line: " + e;
        }
        
        //Make sure that an actual variable or part of a variable is selected
        TextComponentUtils.FullIdentifier fullIdentifier = TextComponentUtils.getFullIdentifierAt(textComp.getDocument(),
            lastVariable.getStartPosition(),
            false /* don't capture index */);
        int caretPos = textComp.getCaretPosition();
        // Both ends are inclusive. For an identifier starting at 10 with length 3, caret positions
        // 10 through 13 count as on it.
        boolean variableSelected = fullIdentifier != null && fullIdentifier.getIdentifier() != null  &&  (caretPos >= fullIdentifier.getStartPosition() && caretPos <= fullIdentifier.getStartPosition() + (fullIdentifier.getIdentifier()).length());

        // Clear the last variable when mouse is clicked in white space (not part of a variable)
        if (type == VariableHighlightEventType.MOUSE_CLICK && (!variableSelected)) {
            result = true;
        }

        return result;
    }

    /**
     * Leaves fLastVariable alone; callers null it when they need a fresh start.
     */
    private void reset() {
        fCurrentVariable = null;
        fInRenamingMode = false;
    }

    private void cancelPendingClear() {
        fClearDelayTimer.stop();
    }

    private void cancelPendingHighlight() {
        fHighlightDelayTimer.stop();
    }

    private void setPendingHighlight() {
        fHighlightDelayTimer.restart();
    }

    private void fireAllHighlightListeners(boolean renamable) {
        // Needs both variables and at least one other occurrence, so a variable that appears once
        // is never highlighted.
        if( fCurrentVariable == null || fLastVariable == null || fCurrentVariable.getOtherInstances().isEmpty()){
            return;
        }
        final HighlightEvent e = new HighlightEvent(this, fInRenamingMode, fCurrentVariable, fLastVariable, renamable);
        // Listeners live in a HashSet: the notification order is unspecified and a listener added
        // twice is notified once.
        for (VariableHighlightDataListener l : fVariableHighlightDataListeners) {
            l.highlightReceived( e );
        }
    }

    private void fireAllClearHighlightListeners() {
        for (VariableHighlightDataListener l : fVariableHighlightDataListeners) {
            l.clearHighlightRecieved();
        }
    }

    private void fireAllRenameListeners() {
        // A variable with no other occurrences gives nothing to rename.
        if (fCurrentVariable == null || fCurrentVariable.getOtherInstances().isEmpty()) {
            return;
        }
        final VariableEvent e = new VariableEvent(this, fCurrentVariable);
        for (VariableHighlightDataListener l : fVariableHighlightDataListeners) {
            l.renameReceived( e );
        }
    }

    private void fireAllClearRenameListeners() {
        for (VariableHighlightDataListener l : fVariableHighlightDataListeners) {
            l.clearRenameReceived();
        }
    }
}
