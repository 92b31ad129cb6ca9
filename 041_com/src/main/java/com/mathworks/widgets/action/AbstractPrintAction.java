package com.mathworks.widgets.action;

/*
 * This object contains no translatable content.
 */
public abstract class AbstractPrintAction extends BaseAbstractAction
{ 
    public AbstractPrintAction()
    {
        super("print", "Print");
        // Starts disabled until a subclass or caller enables it.
        setEnabled(false);
    }
}
