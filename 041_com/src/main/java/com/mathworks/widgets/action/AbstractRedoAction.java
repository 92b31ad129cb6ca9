package com.mathworks.widgets.action;

/*
 * This object contains no translatable content.
 */
public abstract class AbstractRedoAction extends BaseAbstractAction
{    
    public AbstractRedoAction()
    {
        super("redo", "Redo");
        // Starts disabled until a subclass or caller enables it.
        setEnabled(false);
    }
}
