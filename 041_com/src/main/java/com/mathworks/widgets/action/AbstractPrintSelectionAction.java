package com.mathworks.widgets.action;

/*
 * This object contains no translatable content.
 */
public abstract class AbstractPrintSelectionAction extends BaseAbstractAction
{    
    public AbstractPrintSelectionAction()
    {
        // No setEnabled(false) here, so enablement is left as the base class sets it.
        super("print-selection", "PrintSelection");
    }
}
