package com.mathworks.hg.peer;

import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.mwswing.MJToggleButton;

import javax.swing.AbstractButton;

/**
 * A toggle tool of a figure's tool bar (uitoggletool): a click turns its State on or off and is
 * its action.
 */
public class ToolToggleButtonPeer extends AbstractToolbuttonPeer {
    public ToolToggleButtonPeer() {
        initializePeer();
    }

    protected AbstractButton createToolbutton() {
        MJToggleButton button = new MJToggleButton();
        button.setFocusable(false);
        return button;
    }

    public void setState(final boolean on) {
        HGUtils.invokeLater(new HGPeerRunnable(this, sSetToolbartoolEnable) {
            public void run() {
                fAbstractButton.setSelected(on);
            }
        });
    }

    /** The State as the user left it. */
    public boolean getState() {
        return fAbstractButton != null && fAbstractButton.isSelected();
    }

    public FigurePeer getUserParentFigure() {
        return fParent == null ? null : fParent.getUserParentFigure();
    }
}
