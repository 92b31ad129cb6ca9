package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJButton;

import javax.swing.AbstractButton;

/**
 * A push tool of a figure's tool bar (uipushtool): a click is its action.
 */
public class ToolPushButtonPeer extends AbstractToolbuttonPeer {
    public ToolPushButtonPeer() {
        initializePeer();
    }

    protected AbstractButton createToolbutton() {
        MJButton button = new MJButton();
        button.setFocusable(false);
        return button;
    }

    public FigurePeer getUserParentFigure() {
        return fParent == null ? null : fParent.getUserParentFigure();
    }
}
