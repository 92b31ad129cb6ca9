package com.mathworks.hg.peer;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * A tool with a drop-down part: the tools added to it are the items of its menu, which it hides
 * again when one of them is clicked.
 */
public abstract class AbstractSplitButtonPeer extends AbstractToolbuttonPeer {
    private final JPopupMenu fMenu = new JPopupMenu();

    public JPopupMenu getMenuComponent() {
        return fMenu;
    }

    void addChildMenu(Component item) {
        fMenu.add(item);
    }

    void addLogMessage(String message) {
        FigurePeer figure = getUserParentFigure();
        if (figure != null && figure.isDebug())
            DebugUtilities.logMessage(32, message, this);
    }

    public FigurePeer getUserParentFigure() {
        return fParent == null ? null : fParent.getUserParentFigure();
    }
}
