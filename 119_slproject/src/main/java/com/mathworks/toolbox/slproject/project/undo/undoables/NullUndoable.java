/*
 * Implements Undoable so that nothing happens: commands given to execute are not run, and undo,
 * redo, reset and dispose have no effect. Listeners are neither stored nor notified, and both undo
 * and redo states always report EMPTY.
 */
package com.mathworks.toolbox.slproject.project.undo.undoables;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.UndoableCommand;
import com.mathworks.toolbox.slproject.project.undo.UndoableDescription;
import com.mathworks.toolbox.slproject.project.undo.UndoableListener;
import com.mathworks.toolbox.slproject.project.undo.UndoableState;

import java.util.List;

public class NullUndoable implements Undoable {


     public void execute(UndoableCommand command) throws ProjectException {}


     public void undo() throws ProjectException  {}


     public void redo() throws ProjectException  {}


     public UndoableState getUndoState() {
        return UndoableState.EMPTY;
    }


     public UndoableState getRedoState() {
        return UndoableState.EMPTY;
    }


     public void reset() { }


     public List<UndoableDescription> getUndoCommands() {
        // Returns null rather than a list, as getRedoCommands also does, so callers reading
        // descriptions from this class must check for null before iterating.
        return null;
    }


    public List<UndoableDescription> getRedoCommands() {
        return null;
    }


     public void addListener(UndoableListener listener) { }


     public void removeListener(UndoableListener listener) { }


     public void removeAllListeners() { }


     public void dispose() { }

}
