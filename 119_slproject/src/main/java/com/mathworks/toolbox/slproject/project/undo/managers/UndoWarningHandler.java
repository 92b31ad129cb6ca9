package com.mathworks.toolbox.slproject.project.undo.managers;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.util.Disposable;

/**
 * Handler that prompts the user about how they are going undo an operation.
 */
public interface UndoWarningHandler extends Disposable
{
    /**
     * Confirms with user whether to undo their operation.
     *
     * @param context relative to which dialog should be shown
     *
     * @return whether the user wants to continue
     */
    public boolean confirmWithUser(ViewContext context);
}
