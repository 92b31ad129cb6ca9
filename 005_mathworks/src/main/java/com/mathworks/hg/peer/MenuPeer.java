package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.ToolbuttonEvent;
import com.mathworks.hg.peer.event.ToolbuttonListener;
import com.mathworks.hg.util.HGPeerQueueUser;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.mwswing.MJMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

/**
 * A menu of a figure (uimenu): a menu on the figure's menu bar, or an item of another menu; with
 * items of its own it is a menu, without them a plain item whose choice is its action.
 */
public class MenuPeer implements HGPeerQueueUser {
    private static final String[] sLogMessages = { "addMenu", "setLabel" };

    private final MJMenu fMenu = new MJMenu();
    private final JMenuItem fItem = new JMenuItem();
    private MenuPeer fParentMenu;
    private FigurePeer fParentFigure;
    private final Vector<ToolbuttonListener> fListeners = new Vector<ToolbuttonListener>();

    public MenuPeer() {
        fItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (ToolbuttonListener l : new Vector<ToolbuttonListener>(fListeners))
                    l.ToolbuttonClicked(new ToolbuttonEvent((AbstractButton) e.getSource()));
            }
        });
    }

    public void addMenuListener(ToolbuttonListener l) {
        fListeners.add(l);
    }

    public void setLabel(final String label) {
        HGUtils.invokeLater(new HGPeerRunnable(this, 1) {
            public void run() {
                fMenu.setText(label);
                fItem.setText(label);
            }
        });
    }

    /** Puts the menu on the figure's menu bar. */
    public void addToFigure(final FigurePeer figure) {
        fParentFigure = figure;
        HGUtils.invokeLater(new HGPeerRunnable(this, 0, 4, false) {
            public void run() {
                figure.getMenuBar().add(fMenu);
                figure.getMenuBar().revalidate();
            }
        });
    }

    /** Puts the menu into a parent menu, which then shows it as an item (or a submenu). */
    public void addToMenu(final MenuPeer parent) {
        fParentMenu = parent;
        HGUtils.invokeLater(new HGPeerRunnable(this, 0, 4, false) {
            public void run() {
                parent.fMenu.add(fMenu.getItemCount() > 0 ? fMenu : fItem);
                if (parent.fParentMenu != null) {
                    MJMenu grandParent = parent.fParentMenu.fMenu;
                    int index = grandParent.getPopupMenu().getComponentIndex(parent.fItem);
                    if (index >= 0) {
                        grandParent.remove(index);
                        grandParent.insert(parent.fMenu, index);
                    }
                }
            }
        });
    }

    public FigurePeer getUserParentFigure() {
        return fParentMenu != null ? fParentMenu.getUserParentFigure() : fParentFigure;
    }

    public int getUserLastMethodID() {
        return sLogMessages.length - 1;
    }

    public String getUserMethodDescription(int method) {
        return method >= 0 && method < sLogMessages.length ? sLogMessages[method] : null;
    }
}
