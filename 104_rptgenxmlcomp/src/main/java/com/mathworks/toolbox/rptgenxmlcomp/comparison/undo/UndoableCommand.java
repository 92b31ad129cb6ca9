package com.mathworks.toolbox.rptgenxmlcomp.comparison.undo;

import com.mathworks.comparisons.exception.ComparisonException;

/**
 * A command that is its own description. Callers act on the command returned by validateExecute or
 * validateUndo, which may be a substitute.
 */
public interface UndoableCommand extends UndoableDescription {

    /**
     * Executes this command.
     */
    void execute() throws ComparisonException;

    /**
     * Undo this command.
     */
    void undo() throws ComparisonException;

    /**
     * Returns an executable command for this command.
     */
    UndoableCommand validateExecute();

    /**
     * Returns an undoable command. The validated command can be another
     * undoable command that can undo similar operation.
     */
    UndoableCommand validateUndo();
}
