package com.mathworks.toolbox.rptgenxmlcomp.comparison.undo;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.util.Disposable;

import java.util.List;

/**
 * Contract for an undo/redo history of UndoableCommand objects. Command failures surface as
 * ComparisonException, and each stack reports its state as EMPTY, READY or ERROR. It extends
 * Disposable, so holders release it through dispose().
 */
public interface Undoable extends Disposable {

    /**
     * Executes the given command and adds it to the undo stack.
     */
    void execute(UndoableCommand command)
            throws ComparisonException;

    /**
     * Undo the last executed command, leaving the command on hold if the undo operation fails.
     */
    void undo() throws ComparisonException;

    /**
     * Undoes the given command and removes it from the undo and redo stacks.
     */
    void undo(UndoableCommand command) throws ComparisonException;

    /**
     * Executes the last undone command if the command can be executed.
     */
    void redo() throws ComparisonException;

    /**
     * Returns the current undo stack state.
     */
    UndoableState getUndoState();

    /**
     * Returns the current redo stack state.
     */
    UndoableState getRedoState();

    /**
     * Clears undo and redo stacks.
     */
    void reset();

    /**
     * Returns the descriptions of the commands in the undo stack.
     */
    List<UndoableDescription> getUndoCommands();

    /**
     * Returns the descriptions of the commands in the redo stack.
     */
    List<UndoableDescription> getRedoCommands();

    /**
     * Adds the given listener to listener collection.
     */
    void addListener(UndoableListener listener);

    /**
     * Removes the given listener from listener collection.
     */
    void removeListener(UndoableListener listener);

    /**
     * Clears the listener collection.
     */
    void removeAllListeners();
}
