package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

public abstract class AbstractNewAction extends MJAbstractAction {

    public AbstractNewAction() {
        super(MJUtilities.intlString("action.New"));

        // Subclasses set the accelerator and the tip of what they create.
        setTip(MJUtilities.intlString("tooltip.New"));
        setComponentName("New");
    }
}
