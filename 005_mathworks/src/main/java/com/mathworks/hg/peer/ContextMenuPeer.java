/*
 * Wraps a Swing popup menu for a figure and creates it on the event dispatch thread through a
 * queued HGPeerRunnable. addContextMenu records the parent FigurePeer, which the popup's
 * setVisible override, showContextMenu and removeContextMenu all read. showContextMenu does
 * nothing until both that figure and the popup exist. The method IDs index sLogMessages, so
 * getUserMethodDescription can name a queued call.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.util.HGPeerQueueUser;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * A peer implementation for context menus.
 * 
 */
public class ContextMenuPeer implements HGPeerQueueUser {
    MJPopupMenu fContextMenu;

    // List of method IDs for queuing
    private static int sFirstMethodIndex = 0;
    /**
     * IDs are consecutive offsets from sFirstMethodIndex, and their order must match the entries
     * of sLogMessages.
     */
    protected static int sAddContextMenu = sFirstMethodIndex;
    protected static int sRemoveContextMenu = sFirstMethodIndex + 1;
    protected static int sShowContextMenu = sFirstMethodIndex + 2;
    protected static int sCreateContextMenu = sFirstMethodIndex + 3;
    /**
     * Upper bound checked by getUserMethodDescription and reported through getUserLastMethodID.
     */
    private static int sLastMethodIndex = sCreateContextMenu;

    // List of tags for logging
    private static final String[] sLogMessages = { "addContextMenu", "removeContextMenu", "showContextMenu",
            "createContextMenu", };

    private FigurePeer fParentFigure = null;

    public ContextMenuPeer() {
        // The constructor returns before the popup exists, so until this runnable executes
        // getComponent returns null and addChildMenu drops items.
        HGUtils.invokeLater(new HGPeerRunnable(this, sCreateContextMenu, 2) {
            public void run() {
                doCreateContextMenu();
            }
        });
    }

    protected void doCreateContextMenu() {
        assert SwingUtilities.isEventDispatchThread();

        fContextMenu = new MJPopupMenu() {
            // setVisible is overridden so that visibility changes go through the
            // PopupMenuHideHelper, except for offscreen lightweight figures.
            public void setVisible(boolean invisible) {
                // Here invisible carries the requested state, true meaning show; an unchanged
                // state returns early so the hide helper is not run needlessly.
                if (invisible == this.isVisible()) {
                    return;
                }
                // Offscreen rendering with lightweight containers skips the hide helper
                if (fParentFigure.getOffscreenRendering() && fParentFigure.useLightWeightContainer()) {
                    super.setVisible(invisible);
                } else {
                    PopupMenuHideHelper popupHelper = new PopupMenuHideHelper();
                    // preVisibleChange and postVisibleChange bracket the actual change, so the
                    // helper sees the state both before and after.
                    popupHelper.preVisibleChange(fParentFigure.getAxisComponent(), this, invisible);
                    super.setVisible(invisible);
                    popupHelper.postVisibleChange();
                }
            }
        };
    }

    /**
     * HGPeerQueueUser API
     * Return parent FigurePeer
     * @return The parent figure peer
     */
    public FigurePeer getUserParentFigure() {
        return fParentFigure;
    }
    
    
    /**
     * HGPeerQueueUser API
     * @return Last Method ID for ContextMenuPeer
     */
    public int getUserLastMethodID() {
        return getLastMethodIndex();
    }

    public String getUserMethodDescription(int method) {
        String msg = null;
        // For example, method 2 gives "showContextMenu", while 4 or a negative ID is out of range
        // and yields null.
        if (method >= sFirstMethodIndex && method <= sLastMethodIndex) {
            msg = sLogMessages[method - sFirstMethodIndex];
        }
        return msg;
    }

    protected static int getLastMethodIndex() {
        return sLastMethodIndex;
    }

    public void addContextMenu(FigurePeer figure) {
        fParentFigure = figure;
    }

    public void removeContextMenu(FigurePeer figure) {
        // Hiding runs before fParentFigure is cleared because the setVisible override reads the
        // figure; the figure argument itself is not used.
        HGUtils.invokeLater(new HGPeerRunnable(this, sRemoveContextMenu, 1) {
            public void run() {
                if (fContextMenu != null) {
                    fContextMenu.setVisible(false);
                    fParentFigure = null;
                }
            }
        });
    }

    /*
     * Add a menu item to the popup menu
     */
    void addChildMenu(JMenuItem item) {
        // Throws rather than asserting, so the thread check holds even when assertions are
        // disabled.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call addChildMenu from event dispatch thread");
        }
        if (null != fContextMenu) {
            fContextMenu.add(item);
        }
    }

    public MJPopupMenu getComponent() {
        return fContextMenu;
    }

    /*
     * Show context menu
     * @param x Current x position @param y Current y Position
     */
    public void showContextMenu(final int x, final int y) {
        if (fParentFigure != null && fContextMenu != null) {
            SwingUtilities.invokeLater(new HGPeerRunnable(this, sShowContextMenu, 8) {
                public void run() {
                    Component[] childList = fContextMenu.getComponents();
                    boolean anyVisible = false;
                    int i = 0;
                    // The menu is shown only if at least one child item is visible, so an empty
                    // menu or one whose items are all hidden stays closed.
                    while (i < childList.length) {
                        if (childList[i].isVisible()) {
                            anyVisible = true;
                            break;
                        }
                        i++;
                    }
                    // Rechecked because a queued removeContextMenu may clear the figure between
                    // queuing and running.
                    if (anyVisible && fParentFigure != null) {
                        fParentFigure.showContextmenu(fContextMenu, x, y);
                    }
                }
            });
        }
    }
}
