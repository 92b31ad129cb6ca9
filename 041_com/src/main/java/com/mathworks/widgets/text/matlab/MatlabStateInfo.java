package com.mathworks.widgets.text.matlab;

import org.netbeans.editor.Syntax;

/**
 * State info that holds the MatlabState stored for a line.
 * 
 */
public class MatlabStateInfo extends Syntax.BaseStateInfo {

    /**
     * State at the point this info was stored, set by MatlabSyntax.storeState; null until then.
     */
    private MatlabState fMatlabState;

    public void setMatlabState(final MatlabState matState) {
        fMatlabState = matState;
    }

    public MatlabState getMatlabState() {
        return fMatlabState;

    }
}
