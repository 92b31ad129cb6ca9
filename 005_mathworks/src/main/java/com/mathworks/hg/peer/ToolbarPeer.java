package com.mathworks.hg.peer;

import com.mathworks.hg.util.HGPeerQueueUser;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Component;
import java.awt.Dimension;

/**
 * A figure's tool bar (uitoolbar): a tool bar of the figure's window that holds the tools
 * (ToolPushButtonPeer, ToolToggleButtonPeer) added to it.
 */
public class ToolbarPeer implements HGPeerQueueUser {
    private static final int sAddToolbar = 0;
    private static final int sRemoveToolbar = 1;
    private static final String[] sLogMessages = { "addToolbar", "removeToolbar" };
    private static final Dimension sToolButtonMinimumSize = new Dimension(23, 23);

    private final MJToolBar fToolBar = new MJToolBar();
    private FigurePeer fParentFigure;

    public ToolbarPeer() {
        fToolBar.setFloatable(false);
    }

    public static Dimension getPreferredToolButtonMinimumSize() {
        return new Dimension(sToolButtonMinimumSize);
    }

    public MJToolBar getComponentPeer() {
        return fToolBar;
    }

    public void addToolbar(final FigurePeer figure) {
        fParentFigure = figure;
        HGUtils.invokeLater(new HGPeerRunnable(this, sAddToolbar, 4, false) {
            public void run() {
                figure.addToolBar(fToolBar);
            }
        });
    }

    public void removeToolbar() {
        final FigurePeer figure = fParentFigure;
        if (figure == null)
            return;
        HGUtils.invokeLater(new HGPeerRunnable(this, sRemoveToolbar, 5, false) {
            public void run() {
                figure.removeToolBar(fToolBar);
            }
        });
        fParentFigure = null;
    }

    /** Puts a tool at index (or last, for -1). */
    void doAdd(Component tool, int index) {
        fToolBar.add(tool, index);
        fToolBar.revalidate();
        fToolBar.repaint();
    }

    void doRemove(Component tool) {
        fToolBar.remove(tool);
        fToolBar.revalidate();
        fToolBar.repaint();
    }

    void addLogMessage(String message) {
        if (fParentFigure != null && fParentFigure.isDebug())
            DebugUtilities.logMessage(32, message, this);
    }

    public FigurePeer getUserParentFigure() {
        return fParentFigure;
    }

    public int getUserLastMethodID() {
        return sRemoveToolbar;
    }

    public String getUserMethodDescription(int method) {
        return method >= 0 && method < sLogMessages.length ? sLogMessages[method] : null;
    }
}
