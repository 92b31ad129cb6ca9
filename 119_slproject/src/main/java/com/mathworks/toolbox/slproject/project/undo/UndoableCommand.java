/*
 * A reversible project change. The validate methods return a command whose isExecutable and
 * isUndoable reflect a fresh check.
 */
package com.mathworks.toolbox.slproject.project.undo;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

public interface UndoableCommand extends UndoableDescription {
    public void execute() throws ProjectException;
    public void undo() throws ProjectException;
    public UndoableCommand validateExecute();
    public UndoableCommand validateUndo();
}
