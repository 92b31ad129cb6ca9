package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * A toolbar class for use in a Desktop environment. This toolbar
 * has both static and dynamic components, the latter synchronized
 * with the <code>Client</code> of the active <code>Document</code> of
 * the <code>Desktop</code>.
 */
public class DTToolBar extends MJPanel
{
    protected Desktop           fDesktop;
    protected DTFrame           fFrame;
    /**
     * Remembered so that setClient can skip a repeat of the same client.
     */
    protected DTClient          fClient; // Current client
    protected DTDocumentContainer fDocumentContainer; // Current documentContainer
    protected MJToolBar         fWestBox, fEastBox;

    protected MJButton          fCutButton;
    protected MJButton          fCopyButton;
    protected MJButton          fPasteButton;
    protected MJButton          fUndoButton;
    protected MJButton          fRedoButton;

    /**
     * The constructor
     *
     * @param desktop the desktop this toolbar is associated with.
     */
    public DTToolBar(Desktop desktop, DTFrame frame) {
        super();

        fDesktop = desktop;
        fFrame = frame;

        // We change default layout
        setName("DesktopToolBar"); // NOI18N
        // BorderLayout keeps the west box at the left edge and the east box at the right edge.
        setLayout(new BorderLayout());

        fWestBox = new MJToolBar();
        fWestBox.setFloatable(false);
        fWestBox.setBorder(null);

        fEastBox = new MJToolBar();
        fEastBox.setFloatable(false);
        fEastBox.setBorder(null);

        // Runs before the boxes are added. An override runs during this constructor, before the
        // subclass's own fields are initialized.
        populate();

        add(fWestBox, BorderLayout.WEST);
        add(fEastBox, BorderLayout.EAST);
    }

    /** Can be overridden in derived classes. */
    protected void populate() {

        // Add the buttons to the west box

        // Edit copy paste
        fCutButton = addTo(fWestBox, DTMenuBar.sCutAction);
        fCopyButton = addTo(fWestBox, DTMenuBar.sCopyAction);
        fPasteButton = addTo(fWestBox, DTMenuBar.sPasteAction);

        // Edit undo redo
        fUndoButton = addTo(fWestBox, DTMenuBar.sUndoAction);
        fRedoButton = addTo(fWestBox, DTMenuBar.sRedoAction);
    }

    /**
     * Protected method for populating toolbars.
     */
    protected MJButton addTo(MJToolBar box, Action action) {
        // The cast requires box.add to return an MJButton for any action.
        return (MJButton)(box.add(action));
    }

    /**
     * Protected method for populating toolbars.
     */
    protected MJToggleButton addToggleTo(MJToolBar box, Action action) {
        return (MJToggleButton)(box.addToggle(action));
    }

    /**
     * Protected method for populating toolbars.
     */
    protected void addSeparatorTo(MJToolBar box) {
        box.addSeparator();
    }

    /**
     * Protected method for populating toolbars.
     */
    protected void addTo(MJToolBar box, Component component) {
        box.add(component);
    }

    /**
     * Set the <code>Client</code> on which this toolbar operates.
     */
    protected void setClient(DTClient client) {
        // Same?
        if (client == fClient) {
            // Also returns early when both are null.
            return;
        }

        // Restore the default actions
        if (fCutButton != null) fCutButton.setAction(DTMenuBar.sCutAction);
        // Reset to the shared actions first so that nothing from the previous client remains when
        // the new client's menu lacks a matching item.
        if (fCopyButton != null) fCopyButton.setAction(DTMenuBar.sCopyAction);
        if (fPasteButton != null) fPasteButton.setAction(DTMenuBar.sPasteAction);
        if (fUndoButton != null) fUndoButton.setAction(DTMenuBar.sUndoAction);
        if (fRedoButton != null) fRedoButton.setAction(DTMenuBar.sRedoAction);

        if (client != null) {
            JMenuBar menubar = client.getMenuBar();

            if (menubar != null) {
                // Take over the client's edit actions onto the toolbar buttons
                merge(menubar);
            }
        }

        fClient = client;
    }

    /**
     * Get the <code>Client</code> on which this toolbar operates.
     */
    DTClient getClient() {
        return fClient;
    }

    /**
     * Set the <code>DocumentContainer</code> on which this toolbar operates.
     *
     * Can be overridden in derived classes.
     */
    void setDocumentContainer(DTDocumentContainer container) {
    }

    /**
     * Merge the menu items in <code>menubar</code> into elements on
     * this toolbar.
     *
     * @param menubar the menu whose items are being merged in.
     */
    protected void merge(JMenuBar menubar) {
        // Only menus tagged EDIT are merged. If several items carry the same tag, the last one in
        // menu order wins.
        for (int i = 0; i < menubar.getMenuCount(); i++) {
            JMenu menu = menubar.getMenu(i);
            DTMenuMergeTag mergetag = DTMenuMergeTag.getTag(menu);

            if (mergetag == DTMenuMergeTag.EDIT) {

                // Merge editing actions based on their mergetag
                for (int j = 0; j < menu.getItemCount(); j++) {
                    // JMenu.getItem returns null for separators, which the instanceof test skips.
                    JMenuItem comp = menu.getItem(j);

                    // Only MJMenuItems carry an action to merge
                    if (comp instanceof MJMenuItem) {
                        Action    action = ((MJMenuItem)comp).getAction();

                        // Find item on toolbar (null means none)
                        DTMenuMergeTag tag = DTMenuMergeTag.getTag(comp);
                        JButton item = null;

                        if (tag != null) {
                            if (tag == DTMenuMergeTag.CUT) item = fCutButton;
                            else if (tag == DTMenuMergeTag.COPY) item = fCopyButton;
                            else if (tag == DTMenuMergeTag.PASTE) item = fPasteButton;
                            else if (tag == DTMenuMergeTag.UNDO) item = fUndoButton;
                            else if (tag == DTMenuMergeTag.REDO) item = fRedoButton;
                        }

                        if (item != null) {
                            item.setAction(action);
                            // setAction copies the action's name into the button text; clearing it
                            // keeps the toolbar button icon-only.
                            item.setText(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispose of resources allocated by this object.
     */
    protected void dispose() {
        // Clearing the action detaches each button from it, so the buttons stop following the
        // action's property changes.
        if (fCutButton != null) fCutButton.setAction(null);
        if (fCopyButton != null) fCopyButton.setAction(null);
        if (fPasteButton != null) fPasteButton.setAction(null);
        if (fUndoButton != null) fUndoButton.setAction(null);
        if (fRedoButton != null) fRedoButton.setAction(null);
    }
}
