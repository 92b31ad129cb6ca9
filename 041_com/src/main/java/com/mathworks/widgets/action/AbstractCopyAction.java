package com.mathworks.widgets.action;

/*
 * This object contains no translatable content.
 */
public abstract class AbstractCopyAction extends BaseAbstractAction
{
    public AbstractCopyAction()
    {
        super("copy-to-clipboard", "Copy");
        // Starts disabled until a subclass or caller enables it.
        setEnabled(false);
    }
}
