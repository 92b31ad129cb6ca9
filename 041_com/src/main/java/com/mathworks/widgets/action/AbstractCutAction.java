package com.mathworks.widgets.action;

/*
 * This object contains no translatable content.
 */
public abstract class AbstractCutAction extends BaseAbstractAction
{
    public AbstractCutAction()
    {
        super("cut-to-clipboard", "Cut");
        // Starts disabled until a subclass or caller enables it.
        setEnabled(false);
    }
}
