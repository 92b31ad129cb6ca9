/*
 * Base for Print Selection actions, setting only a localized name, tooltip and component name,
 * with no accelerator or icon.
 */
package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

public abstract class AbstractPrintSelectionAction extends MJAbstractAction {
    public AbstractPrintSelectionAction() {
        super(MJUtilities.intlString("action.PrintSelection"));
        
        setTip(MJUtilities.intlString("tooltip.PrintSelection"));
        setComponentName("PrintSelection");
    }
}
