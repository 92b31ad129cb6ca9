/*
 * Base for merge actions that are always executable and never undoable. It ignores listeners,
 * returns null for all three descriptions, throws UnsupportedOperationException from undo, and
 * returns the action itself from both validate methods. The remaining MergeAction behaviour is
 * left to subclasses.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.merge;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeAction;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.UndoableCommand;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.MessageListener;

import java.util.Collection;

public abstract class ProjectMergeAction implements MergeAction
{

    @Override
    public boolean isExecutable()
    {
        return true;
    }

    @Override
    public boolean isUndoable()
    {
        return false;
    }

    /**
     * Do Nothing.
     */
    @Override
    public void addListener(MessageListener<String> listener)
    {
    }

    @Override
    public String getDescription()
    {
        // Callers get null here and from the next two methods, not empty text or an empty
        // collection.
        return null;
    }

    @Override
    public String getDetailedDescription()
    {
        return null;
    }

    @Override
    public Collection<String> getAffectedItemDescriptions()
    {
        return null;
    }

    /**
     * This class is not Undoable.
     *
     * @throws UnsupportedOperationException
     */
    @Override
    public void undo()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public UndoableCommand validateExecute()
    {
        // Validation never replaces the command, so the action that runs is always this same
        // object.
        return this;
    }

    @Override
    public UndoableCommand validateUndo()
    {
        // Also returns this; it is isUndoable returning false that marks the action as not
        // undoable.
        return this;
    }

}
