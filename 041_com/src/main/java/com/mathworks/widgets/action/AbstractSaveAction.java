package com.mathworks.widgets.action;

/*
 * This object contains no translatable content.
 */
public abstract class AbstractSaveAction extends BaseAbstractAction
{    
    public AbstractSaveAction()
    {
        // No setEnabled(false) here, so enablement is left as the base class sets it.
        super("save", "Save");
    }
}
