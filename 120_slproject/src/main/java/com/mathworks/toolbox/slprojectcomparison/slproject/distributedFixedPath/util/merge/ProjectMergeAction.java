/*
 * Gives fixed answers for the bookkeeping members of MergeAction, leaving the merge work to
 * subclasses: the action is always executable, never undoable, ignores listeners and has no
 * descriptions.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.merge;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeAction;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.UndoableCommand;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.MessageListener;

import java.util.Collection;

public abstract class ProjectMergeAction implements MergeAction {
    @Override
    public boolean isExecutable() {
        return true;
    }
    @Override
    public void addListener(MessageListener<String> listener) { }

    @Override
    public boolean isUndoable() {
        return false;
    }
    @Override
    public void undo() {throw new UnsupportedOperationException();}

    @Override
    public UndoableCommand validateExecute() {
        // Returns itself with no checks, so execution is always allowed, which matches
        // isExecutable.
        return this;
    }

    @Override
    public UndoableCommand validateUndo() {
        return this;
    }

    @Override
    public String getDescription(){
        return null;
    }

    /**
     * Not caring about descriptions
     **/
    @Override
    public String getDetailedDescription() {
        return null;
    }

    @Override
    public Collection<String> getAffectedItemDescriptions() {
        // Returns null, not an empty collection, so callers must check for null before iterating.
        return null;
    }
}
