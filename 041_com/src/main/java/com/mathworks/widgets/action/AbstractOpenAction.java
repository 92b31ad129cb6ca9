/*
 * Base Open action, bound to key "open-new", with its tooltip read from the action resource
 * bundle.
 */
package com.mathworks.widgets.action;

public abstract class AbstractOpenAction extends BaseAbstractAction
{
    public AbstractOpenAction()
    {
        super("open-new", "Open");
        setTip(sRes.getString("open.tooltip"));
    }
}
