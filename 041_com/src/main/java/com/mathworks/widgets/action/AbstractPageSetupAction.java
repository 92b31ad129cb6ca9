package com.mathworks.widgets.action;

/*
 * This object contains no translatable content.
 */
public abstract class AbstractPageSetupAction extends BaseAbstractAction
{
    public AbstractPageSetupAction()
    {
        // No setEnabled(false) here, so enablement is left as the base class sets it.
        super("show-page-setup", "PageSetup");
    }
}
