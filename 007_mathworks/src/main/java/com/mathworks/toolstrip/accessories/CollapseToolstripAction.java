package com.mathworks.toolstrip.accessories;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.Toolstrip;
import java.awt.event.ActionEvent;

/**
 * Collapses an expanded toolstrip (only its tabs show), or expands a collapsed one.
 */
public class CollapseToolstripAction extends MJAbstractAction {
    private final Toolstrip fToolstrip;

    public CollapseToolstripAction(Toolstrip toolstrip) {
        super(toolstrip.getAttribute(Toolstrip.STATE) == Toolstrip.State.EXPANDED ? "Minimize Toolstrip" : "Expand Toolstrip");
        fToolstrip = toolstrip;
        setEnabled(toolstrip.getAttribute(Toolstrip.COLLAPSABLE));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        fToolstrip.setAttribute(Toolstrip.STATE,
                fToolstrip.getAttribute(Toolstrip.STATE) == Toolstrip.State.EXPANDED ? Toolstrip.State.COLLAPSED : Toolstrip.State.EXPANDED);
    }
}
