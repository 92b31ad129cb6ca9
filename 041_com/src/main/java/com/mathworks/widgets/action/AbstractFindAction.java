package com.mathworks.widgets.action;

/*
 * This object contains no translatable content.
 */
public abstract class AbstractFindAction extends BaseAbstractAction
{
    public AbstractFindAction()
    {
        super("find-and-replace", "Find");
        // Starts disabled until a subclass or caller enables it.
        setEnabled(false);
    }
}
