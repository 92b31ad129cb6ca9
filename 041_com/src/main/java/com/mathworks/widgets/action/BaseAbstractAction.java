package com.mathworks.widgets.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.util.ResourceBundle;

abstract class BaseAbstractAction extends MJAbstractAction
{
    /**
     * Loaded per instance. A missing bundle throws MissingResourceException during construction.
     */
    protected final ResourceBundle sRes = ResourceBundle.getBundle(
        BaseAbstractAction.class.getPackage().getName() + ".resources.RES_action");

    /**
     * Every subclass registers itself in the MATLABDesktop bindings under key, before its own
     * constructor body runs.
     */
    BaseAbstractAction(String key, final String name)
    {
        // Associate this action with an object in the MatlabKeyBindings
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop",
                                                                  key,
                                                                  BaseAbstractAction.this);
        // Assign a component name to this action. It is not shown to the
        // user and does not require translation.
        setComponentName(name);
    }

    /**
     * Removes this action's binding from the shared manager.
     */
    public void clearKeyBinding()
    {
        MatlabKeyBindings.getManager().clearKeyBinding(this);
    }
}
