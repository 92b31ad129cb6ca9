/*
 * Base New action, bound to key "new-mfile", whose localized name also serves as its tooltip.
 */
package com.mathworks.widgets.action;

public abstract class AbstractNewAction extends BaseAbstractAction
{    
    public AbstractNewAction()
    {
        super("new-mfile", "New");
        setName(sRes.getString("new.name"));
        setTip(getName());
    }    
}
