/*
 * Base MergeAction in which subclasses need to supply only execute. Each validate method returns
 * the action itself, so it always passes validation. It reports that it is executable but not
 * undoable, and undo throws UnsupportedOperationException. It has no descriptions, gives a fresh
 * empty list of affected items, and ignores listeners.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.UndoableCommand;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.MessageListener;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base {@link MergeAction} with default implementations: the action is
 * executable, cannot be undone and sends no messages.
 */
public abstract class BasicMergeAction implements MergeAction {
    
    @Override
    public UndoableCommand validateExecute() {
        // Returning this means execution goes ahead with this same action, unchanged.
        return this;
    }
    
    @Override
    public UndoableCommand validateUndo() {
        return this;
    }
    
    @Override
    public boolean isExecutable() {
        return true;
    }
    
    @Override
    public boolean isUndoable() {
        return false;
    }
    
    @Override
    public void undo() throws XMLComparisonException {
        throw new UnsupportedOperationException("Unable to undo action");
    }
    
    @Override
    public String getDescription() {
        return null;
    }
    
    @Override
    public String getDetailedDescription() {
        return null;
    }
    
    @Override
    public Collection<String> getAffectedItemDescriptions() {
        // A new list is built on each call, so callers may change it without affecting later
        // calls.
        return new ArrayList<String>();
    }
    
    @Override
    public void addListener(MessageListener<String> listener) {
        //no-op, no messages are sent
    }
}
