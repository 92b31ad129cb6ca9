package com.mathworks.widgets.action;

/*
 * This object contains no translatable content.
 */
public abstract class AbstractUndoAction extends BaseAbstractAction
{    
    public AbstractUndoAction()
    {
        super("undo", "Undo");
        // Starts disabled until a subclass or caller enables it.
        setEnabled(false);
    }
}
