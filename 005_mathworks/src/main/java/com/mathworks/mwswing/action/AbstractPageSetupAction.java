package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

public abstract class AbstractPageSetupAction extends MJAbstractAction {

    public AbstractPageSetupAction() {
        super(MJUtilities.intlString("action.PageSetup"));

        setTip(MJUtilities.intlString("tooltip.PageSetup"));
        setComponentName("PageSetup");
    }
}
