/*
 * Keeps a history of executed commands in two size-limited stacks so they can be undone and
 * redone, and notifies registered listeners after each change. A command run through execute goes
 * onto the undo stack and empties the redo stack. Undo moves the top command to the redo stack and
 * redo moves it back, each only after the command's own undo or execute succeeds. Each
 * CommandStack holds commands alongside description wrappers, which getUndoCommands and
 * getRedoCommands copy out. Methods that read or change the stacks synchronize on the instance,
 * while listener registration relies on a copy-on-write list.
 */
package com.mathworks.toolbox.slproject.project.undo.undoables;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.UndoableCommand;
import com.mathworks.toolbox.slproject.project.undo.UndoableDescription;
import com.mathworks.toolbox.slproject.project.undo.UndoableListener;
import com.mathworks.toolbox.slproject.project.undo.UndoableState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p><code>UndoRedoStack</code> is an implementation of the <code>Undoable</code> interface that uses two
 *  built-in stacks to implement undo and redo behavior.  For generating undo and redo descriptions, an additional
 *  stack is maintained.</p>
 */
public class UndoRedoStack implements Undoable {


    /**
     * Commands that can be undone, with the most recent at the head; trimmed from the oldest end
     * once it exceeds the size limit.
     */
    private final CommandStack fUndoStack;

    /**
     * Commands that were undone and can be redone; cleared on every new execute, so redo only
     * replays commands undone since the last new action.
     */
    private final CommandStack fRedoStack;


    /**
     * Copy-on-write, so broadcastEvent can iterate while listeners are added or removed, including
     * from within onStateChange, without locking.
     */
    private final Collection<UndoableListener> fListeners;


    /**
     * <p>Creates an instance of <code>UndoRedoStack</code>.  This stack is unbounded so that any number of
     * actions can be added to the stacks.</p>
     */
    public UndoRedoStack() {
        // With Integer.MAX_VALUE as the limit, the size check in CommandStack.push does not trim
        // in practice.
        this(Integer.MAX_VALUE);
    }


    /**
     * <p>Creates an instance of <code>UndoRedoStack</code>.  This stack is limited by the specified
     * <code>maxSize</code> so that only a specified number of actions can be added to the stacks.  When the limit is
     * reached, the element at the bottom of the stack is removed.</p>
     *
     * @param maxSize The maximum number of stack entries allowed.
     */
    public UndoRedoStack(int maxSize) {
        fUndoStack = new CommandStack(maxSize);
        fRedoStack = new CommandStack(maxSize);

        fListeners = new CopyOnWriteArrayList<UndoableListener>();
    }


    public synchronized void execute(UndoableCommand command) throws ProjectException {
        // The command runs first; if it throws, nothing is pushed, the redo stack is kept and no
        // event is sent.
        command.execute();
        fUndoStack.push(command);
        fRedoStack.clear();
        broadcastEvent();
    }


    public synchronized void undo() throws ProjectException  {
        if (!fUndoStack.isEmpty()) {
            // Uses the command that validateUndo returns. It is popped before undoing, so on
            // refusal or failure the branches below push it back and leave the stack as it was.
            UndoableCommand command = fUndoStack.pop().validateUndo();
            try {
                if (command.isUndoable()) {
                    command.undo();
                    fRedoStack.push(command);
                }
                else {
                    // A command that reports it cannot be undone goes back on top, so getUndoState
                    // then reports ERROR.
                    fUndoStack.push(command);
                }
            }
            catch (ProjectException exception) {
                fUndoStack.push(command);
                // The command is restored before rethrowing, so a failed undo keeps the history
                // intact; the finally block still notifies listeners.
                throw exception;
            }
            finally {
                broadcastEvent();
            }
        }
    }


    public synchronized void redo() throws ProjectException  {
        if (!fRedoStack.isEmpty()) {
            // Mirrors undo: a refused or failing redo returns the command to the redo stack.
            UndoableCommand command = fRedoStack.pop().validateExecute();
            try {
                if (command.isExecutable()) {
                    command.execute();
                    fUndoStack.push(command);
                }
                else {
                    fRedoStack.push(command);
                }
            }
            catch (ProjectException exception) {
                fRedoStack.push(command);
                throw exception;
            }
            finally {
                broadcastEvent();
            }
        }
    }


    public synchronized UndoableState getUndoState() {
        if (fUndoStack.isEmpty()) {
            return UndoableState.EMPTY;
        }
        else if (fUndoStack.peek().isUndoable()) {
            return UndoableState.READY;
        }
        else {
            return UndoableState.ERROR;
        }
    }


    public synchronized UndoableState getRedoState() {
        if (fRedoStack.isEmpty()) {
            return UndoableState.EMPTY;
        }
        else if (fRedoStack.peek().isExecutable()) {
            return UndoableState.READY;
        }
        else {
            return UndoableState.ERROR;
        }
    }


    public synchronized void reset() {
        fUndoStack.clear();
        fRedoStack.clear();
        // Listeners are notified even when both stacks were already empty.
        broadcastEvent();
    }


    public synchronized List<UndoableDescription> getUndoCommands() {
        return fUndoStack.getDescriptions();
    }


    public synchronized List<UndoableDescription> getRedoCommands() {
        return fRedoStack.getDescriptions();
    }


    public void addListener(UndoableListener listener) {
        if (listener != null) {
            fListeners.add(listener);
        }
    }


    public void removeListener(UndoableListener listener) {
        if (listener != null) {
            fListeners.remove(listener);
        }
    }


    public void removeAllListeners() {
        fListeners.clear();
    }


    private void broadcastEvent() {
        for (UndoableListener listener : fListeners) {
            // Runs while the caller holds this instance's lock, so listener callbacks execute
            // inside the synchronized section.
            listener.onStateChange();
        }
    }


    public void dispose() {
        // Listeners are removed first, so the reset that follows notifies nobody.
        removeAllListeners();
        reset();
    }


    /**
     * Pairs a command deque with a description deque kept in the same order and size; each push,
     * pop and clear changes both, so entries stay aligned.
     */
    private static class CommandStack {

        private final Deque<UndoableCommand> fCommands;

        private final Deque<UndoableDescription> fDescriptions;

        private final int fMaxSize;


        private CommandStack(int maxSize) {
            fCommands = new LinkedList<UndoableCommand>();
            fDescriptions = new LinkedList<UndoableDescription>();

            fMaxSize = maxSize;
        }

        public synchronized void push(UndoableCommand command) {
            fCommands.push(command);
            fDescriptions.push(new CommandDescription(command));
            // Trims from the bottom once the limit is exceeded. For example, with maxSize 2,
            // pushing A, B, C leaves C, B and drops A. A limit of 0 or less discards every push
            // immediately.
            if (fCommands.size() > fMaxSize) {
                fCommands.removeLast();
                fDescriptions.removeLast();
            }
        }

        public synchronized UndoableCommand pop() {
            // Deque.pop throws NoSuchElementException on an empty stack, so callers check isEmpty
            // first.
            fDescriptions.pop();
            return fCommands.pop();
        }

        public synchronized UndoableCommand peek() {
            return fCommands.peek();
        }

        public synchronized List<UndoableDescription> getDescriptions() {
            // Returns a copy in head-first order, so the first element describes the most recent
            // command and later pushes do not change the returned list.
            return new ArrayList<UndoableDescription>(fDescriptions);
        }

        public synchronized boolean isEmpty() {
            return fCommands.isEmpty();
        }

        public synchronized void clear() {
            fCommands.clear();
            fDescriptions.clear();
        }
    }


    /**
     * Wraps a command and reads each property from it on every call, so a description reflects the
     * command's current state rather than its state at push time.
     */
    private static class CommandDescription implements UndoableDescription {

        private final UndoableCommand fCommand;


        CommandDescription(UndoableCommand command) {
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
