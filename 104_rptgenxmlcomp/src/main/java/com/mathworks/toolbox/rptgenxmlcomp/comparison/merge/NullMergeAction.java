/*
 * Inert MergeAction returned by the default generate methods of AbstractMergeActionGenerator.
 * execute, undo and addListener all do nothing, and both validate methods return null. It reports
 * itself as neither executable nor undoable and has no descriptions. Only
 * getAffectedItemDescriptions returns a non-null value: a fresh empty list.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.UndoableCommand;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.MessageListener;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * @see AbstractMergeActionGenerator
 */
public class NullMergeAction implements MergeAction {
    @Override
    public void execute() throws XMLComparisonException {
        //do nothing
    }
    
    @Override
    public void undo() throws XMLComparisonException {
        //do nothing
    }

    @Override
    public UndoableCommand validateExecute() {
        // Unlike BasicMergeAction, which returns itself, this returns null, so it yields no
        // command to run.
        return null;
    }
    
    @Override
    public UndoableCommand validateUndo() {
        return null;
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
        return new ArrayList<String>();
    }

    @Override
    public boolean isExecutable() {
        // Reporting false tells callers that this action performs no merge.
        return false;
    }

    @Override
    public boolean isUndoable() {
        return false;
    }

    @Override
    public void addListener(MessageListener<String> listener) {
        //do nothing
    }
}
