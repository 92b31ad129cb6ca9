/*
 * Keeps two command stacks. execute runs a command and pushes it onto the undo stack. undo reverts
 * the top command and moves it to the redo stack, and redo re-runs it and moves it back. Before
 * undo or redo, the command passes through validateUndo or validateExecute, and the command those
 * return is the one that is run and stored. The public stack operations synchronize on this
 * object, and the changing ones notify listeners at the end while still holding that lock.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.undo;

import com.mathworks.comparisons.exception.ComparisonException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * UndoRedoStack supports execution, undo and redo of commands. If a command's
 * undo or redo fails, the command is pushed back onto the stack it was taken
 * from, so the operation can be re-issued.
 */
public class UndoRedoStack implements Undoable {

    private final CommandStack fUndoStack = new CommandStack();
    private final CommandStack fRedoStack = new CommandStack();

    private final Collection<UndoableListener> fListeners =
            new ArrayList<UndoableListener>();

    public synchronized void execute(final UndoableCommand command)
            throws ComparisonException {
        // If execute throws, nothing is pushed, the redo stack is kept and no listener is
        // notified.
        command.execute();
        fUndoStack.push(command);
        // A new change drops the undone history, so earlier undone commands can no longer be
        // redone.
        fRedoStack.clear();

        broadcastEvent();
    }

    public synchronized void undo() throws ComparisonException {
        if (!fUndoStack.isEmpty()) {
            // validateUndo may return a different command; that returned command is undone and
            // then stored in place of the popped one.
            final UndoableCommand command = fUndoStack.pop().validateUndo();
            try {
                if (command.isUndoable()) {
                    command.undo();
                    fRedoStack.push(command);
                } else {
                    // A command that cannot be undone goes back on top, so getUndoState reports
                    // ERROR and the call can be retried.
                    fUndoStack.push(command);
                }
            } catch (ComparisonException e) {
                // On failure the command returns to the undo stack before the exception
                // propagates; the finally block still notifies listeners.
                fUndoStack.push(command);
                throw e;
            } finally {
                broadcastEvent();
            }
        }
    }

    /**
     * The validated revision is undone, but the original command is removed from both stacks by
     * equals. Nothing goes to the redo stack. If the revision is not undoable, the stacks stay
     * unchanged but listeners are still notified.
     */
    public synchronized void undo(final UndoableCommand command) throws ComparisonException {
        Validate.notNull(command);
        final UndoableCommand revised = command.validateUndo();
        try {
            if (revised.isUndoable()) {
                revised.undo();
                fUndoStack.remove(command);
                fRedoStack.remove(command);
            }
        } finally {
            broadcastEvent();
        }
    }

    public synchronized void redo() throws ComparisonException {
        if (!fRedoStack.isEmpty()) {
            // Mirrors undo: the validated command is re-executed and moved to the undo stack, or
            // it goes back on the redo stack when it is not executable or execute throws.
            final UndoableCommand command = fRedoStack.pop().validateExecute();
            try {
                if (command.isExecutable()) {
                    command.execute();
                    fUndoStack.push(command);
                } else {
                    fRedoStack.push(command);
                }
            } catch (ComparisonException e) {
                fRedoStack.push(command);
                throw e;
            } finally {
                broadcastEvent();
            }
        }
    }

    /**
     * Only the top command's current isUndoable flag is checked, not validateUndo, so a
     * non-undoable top gives ERROR even with undoable commands beneath it.
     */
    public synchronized UndoableState getUndoState() {
        final UndoableState state;
        if (fUndoStack.isEmpty()) {
            state = UndoableState.EMPTY;
        } else if (fUndoStack.peek().isUndoable()) {
            state = UndoableState.READY;
        } else {
            state = UndoableState.ERROR;
        }
        return state;
    }

    public synchronized UndoableState getRedoState() {
        final UndoableState state;
        if (fRedoStack.isEmpty()) {
            state = UndoableState.EMPTY;
        } else if (fRedoStack.peek().isExecutable()) {
            state = UndoableState.READY;
        } else {
            state = UndoableState.ERROR;
        }
        return state;
    }

    public synchronized void reset() {
        fUndoStack.clear();
        fRedoStack.clear();
        broadcastEvent();
    }

    public synchronized List<UndoableDescription> getUndoCommands() {
        return fUndoStack.getDescriptions();
    }

    public synchronized List<UndoableDescription> getRedoCommands() {
        return fRedoStack.getDescriptions();
    }

    public void addListener(final UndoableListener listener) {
        if (listener != null) {
            fListeners.add(listener);
        }
    }

    public void removeListener(final UndoableListener listener) {
        if (listener != null) {
            fListeners.remove(listener);
        }
    }

    public void removeAllListeners() {
        fListeners.clear();
    }

    private void broadcastEvent() {
        for (UndoableListener listener : fListeners) {
            listener.onStateChange();
        }
    }

    @Override
    public void dispose() {
        removeAllListeners();
        reset();
    }

    /**
     * Commands and their descriptions sit in parallel lists that are always changed together, so
     * one index names the same command in both; the list head is the top.
     */
    private class CommandStack {

        private final LinkedList<UndoableCommand> fCommands =
                new LinkedList<UndoableCommand>();
        private final LinkedList<UndoableDescription> fDescriptions =
                new LinkedList<UndoableDescription>();

        public void push(final UndoableCommand command) {
            fCommands.push(command);
            fDescriptions.push(new CommandDescription(command));
        }

        public UndoableCommand pop() {
            fDescriptions.pop();
            return fCommands.pop();
        }

        public UndoableCommand peek() {
            return fCommands.peek();
        }

        /**
         * Returns a copy ordered from top to bottom, so callers cannot alter the stack through it.
         */
        public List<UndoableDescription> getDescriptions() {
            return new LinkedList<UndoableDescription>(fDescriptions);
        }

        public boolean isEmpty() {
            return fCommands.isEmpty();
        }

        public void clear() {
            fCommands.clear();
            fDescriptions.clear();
        }

        /**
         * Matches by equals and removes only the occurrence nearest the top, at the same index in
         * both lists.
         */
        public void remove(final UndoableCommand command) {
            if (fCommands.contains(command)) {
                final int index = fCommands.indexOf(command);
                fCommands.remove(index);
                fDescriptions.remove(index);
            }
        }

        /**
         * Each query goes to the wrapped command at call time, so the flags show its current state
         * rather than its state when pushed.
         */
        private class CommandDescription implements UndoableDescription {

            private final UndoableCommand fCommand;

            protected CommandDescription(final UndoableCommand command) {
                fCommand = command;
            }

            public boolean isExecutable() {
                return fCommand.isExecutable();
            }

            public boolean isUndoable() {
                return fCommand.isUndoable();
            }

            public String getDescription() {
                return fCommand.getDescription();
            }

            public String getDetailedDescription() {
                return fCommand.getDetailedDescription();
            }

            public Collection<String> getAffectedItemDescriptions() {
                return fCommand.getAffectedItemDescriptions();
            }
        }
    }
}
