/*
 * Declares an undo and redo service. execute runs an UndoableCommand, undo and redo step through
 * commands, and each direction reports an UndoableState and its command descriptions. Listeners
 * can be added and removed, and dispose is inherited from Disposable.
 */
package com.mathworks.toolbox.slproject.project.undo;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.util.Disposable;

import java.util.List;

public interface Undoable extends Disposable {
    public void execute(UndoableCommand command) throws ProjectException;
    public void undo() throws ProjectException;
    public void redo() throws ProjectException;

    public UndoableState getUndoState();
    public UndoableState getRedoState();
    
    public void reset();

    public List<UndoableDescription> getUndoCommands();
    public List<UndoableDescription> getRedoCommands();
    
    public void addListener(UndoableListener listener);
    public void removeListener(UndoableListener listener);
    public void removeAllListeners();

}
