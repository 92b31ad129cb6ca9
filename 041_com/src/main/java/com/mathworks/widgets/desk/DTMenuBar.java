package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * <code>DTMenuBar</code> is a menu bar for a specific {@link DTFrame} or a
 * specific {@link Desktop}.  The menu bar includes regular File, Edit, and 
 * Window menus.  It also includes a Desktop menu, unless that menu has been
 * moved elsewhere.  The Window menu and Desktop menu within a DTMenuBar are
 * shared by all DTMenuBars on a given Desktop.
 *
 * <p>In addition to regular menus, the <code>DTMenuBar</code> includes support for group menus.
 * Menus contributed by a <code>DTClient</code> or <code>DTGroup</code> are merged
 * into the <code>DTMenuBar</code>: a menu whose {@link DTMenuMergeTag} matches an
 * existing menu is merged into that menu, and other menus are inserted at
 * the current merge insertion point.
 *
 */
@SuppressWarnings("serial")
public class DTMenuBar extends MJMenuBar
{
    ///////////////////////////////////////////////////////////////////////////
    //                                                                       //
    //                          Frame Information                            //
    //                                                                       //
    ///////////////////////////////////////////////////////////////////////////
    protected Desktop fDesktop;
    protected DTFrame fFrame;
    protected DTClient fClient;
    protected DTGroup fGroup;

    ///////////////////////////////////////////////////////////////////////////
    //                                                                       //
    //            Merging Menus from Active GroupClient or Group             //
    //                                                                       //
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * The point at which merged menus without a matching tag are inserted.
     */
    protected int fMergeInsertionIndex = 2;  // 0 == File, 1 == Edit
    
    ///////////////////////////////////////////////////////////////////////////
    //                                                                       //
    //                             File Menu                                 //
    //                                                                       //
    ///////////////////////////////////////////////////////////////////////////
    protected final Action fExitAction;

    ///////////////////////////////////////////////////////////////////////////
    //                                                                       //
    //                                Edit                                   //
    //                                                                       //
    ///////////////////////////////////////////////////////////////////////////
    /**
     * A placeholder Undo action.
     * Deprecated.  Use {@link DTPlaceHolderAction#getUndoPlaceHolder(Desktop)}.
     */
    @Deprecated
    public static final Action sUndoAction = DTPlaceHolderAction.getUndoPlaceHolder(null);
    /**
     * A placeholder Redo action.
     * Deprecated.  Use {@link DTPlaceHolderAction#getRedoPlaceHolder(Desktop)}.
     */
    @Deprecated
    public static final Action sRedoAction = DTPlaceHolderAction.getRedoPlaceHolder(null);
    /**
     * A placeholder Cut action.
     * Deprecated.  Use {@link DTPlaceHolderAction#getCutPlaceHolder(Desktop)}.
     */
    @Deprecated
    public static final Action sCutAction = DTPlaceHolderAction.getCutPlaceHolder(null);
    /**
     * A placeholder Copy action.
     * Deprecated.  Use {@link DTPlaceHolderAction#getCopyPlaceHolder(Desktop)}.
     */
    @Deprecated
    public static final Action sCopyAction = DTPlaceHolderAction.getCopyPlaceHolder(null);
    /**
     * A placeholder Paste action.
     * Deprecated.  Use {@link DTPlaceHolderAction#getPastePlaceHolder(Desktop)}.
     */
    @Deprecated
    public static final Action sPasteAction = DTPlaceHolderAction.getPastePlaceHolder(null);
    /**
     * A placeholder Select All action.
     * Deprecated.  Use {@link DTPlaceHolderAction#getSelectAllPlaceHolder(Desktop)}.
     */
    @Deprecated
    public static final Action sSelectAllAction = DTPlaceHolderAction.getSelectAllPlaceHolder(null);

    /**
     * Constructs a {@link DTMenuBar} for a {@link Desktop}.  This is the main menu bar
     * in the <code>Desktop</code>.  Most of the contents of this menu bar are managed
     * by the {@link DTFrame}.
     *
     * @param desktop the desktop for which the menu bar is being constructed.
     * @param frame the frame for which the menu bar is being constructed.
     * @param client the current client in the frame.  May be <tt>null</tt>.
     * @param group the current group in the frame.  May be <tt>null</tt>.
     */
    public DTMenuBar(Desktop desktop, DTFrame frame, DTClient client, DTGroup group)
    {
        setName("DesktopMenuBar");
	setBorder(DTBorderFactory.createMenuBarBorder());

        // These fields must be set before populate() runs below, because populate() and the create
        // and add helpers read fDesktop, fFrame and fClient. ExitAction also reads fDesktop, so
        // fExitAction is created after this point.
        fDesktop = desktop;
        fFrame = frame;
        fClient = client;
        fGroup = group;

        // Initialize actions
        fExitAction = new ExitAction();

        // Populate the MenuBar
        populate();

        // Merge in menus from either GroupClient or Group
        JMenuBar clientBar = getClientBar();
        // A client's menu bar takes precedence; the group's bar is merged only when there is no
        // client bar. Merging runs after populate() so contributed menus can match the FILE and
        // EDIT tags already in place.
        if (clientBar != null) {
            merge(clientBar);
        } else if (group != null) {
            JMenuBar groupBar = group.getMenuBar();
            if (groupBar != null) {
                merge(groupBar);
            }
        }
    }

    /**
     * Populates the menu bar.  If you over-ride this method, be sure to either
     * call the subclass versions of the (non-private) helper methods for the
     * standard menus, or call their own super class versions.
     */
    protected void populate() {
        // File Menu
        add(createFileMenu());

        // Edit Menu
        add(createEditMenu());

        // Desktop menu
        if (! fDesktop.useToolstrip() && (fFrame.isMainFrame() || fDesktop.hasMainFrame()))
            add(fFrame.getDesktopMenu());

        // Window menu
        add(fFrame.getWindowMenu());
    }

    /**
     * Creates a File menu.
     * @return File menu.
     */
    protected JMenu createFileMenu() { 
        // Create menu
        MJMenu menu = new DTMenu(fDesktop.getString("menu.File"));
        // merge() matches on the FILE tag, so a contributed File menu is folded into this one, or
        // removes it when it is an omission.
        DTMenuMergeTag.FILE.setTag(menu);

        // Close actions
        if (addFileCloseItems(menu) > 0)
            menu.addSeparator();

        // Exit
        menu.add(fExitAction);

        return menu;
    }


    /**
     * Adds close items.  These items may include actions to close all
     * groups or documents.
     * @return count of items added.
     */
    protected int addFileCloseItems(JMenu menu) {
        // A nonzero count makes createFileMenu() put a separator before Exit; with zero close
        // items Exit stands alone.
        int count = 0;

        // Frame Action
        Action action = null;
        // Frame and group close items exist only for a DTMultipleClientFrame; any other frame gets
        // at most the client close item further down.
        if (fFrame instanceof DTMultipleClientFrame) {
            if (!fFrame.isMainFrame()) {
                // Tear-off or stand-alone
                DTGroup group = ((DTMultipleClientFrame) fFrame).getGroup();
                // A frame with no group still gets its close action; only a group that forbids
                // user close suppresses it.
                if (group == null || group.permitUserClose()) {
                    action = ((DTMultipleClientFrame) fFrame).getCloseAction();
                }
            } else {
                // Main Frame
                if (fClient != null && fClient.getGroup() != null) {
                    // Main Frame has single group
                    DTGroup group = fClient.getGroup();
                    // Offered only when the client's group both permits user close and has a
                    // document container.
                    if (group.permitUserClose() && group.hasDocumentContainer())
                        action = group.getCloseDockedAction();
                } else {
                    // Accumulated frame information
                    DTSelectable merged = ((DTMultipleClientFrame) fFrame).getMerged();
                    // The merged selection contributes its close action only if it is an occupant
                    // but not a client, and, when it is a group, only if that group permits user
                    // close.
                    if (merged instanceof DTOccupant &&
                        !(merged instanceof DTClient) &&
                        (!(merged instanceof DTGroup) || ((DTGroup) merged).permitUserClose())) {
                        action = ((DTOccupant) merged).getCloseAction();
                    }
                }
            }

            // Add to menu
            if (action != null) {
                // Copy the action and remove its icon for the menu
                Action firstCloseItem = new ChildAction(action);
                firstCloseItem.putValue(Action.SMALL_ICON, ChildAction.NULL_VALUE);
                // The unboxing cast needs an Integer under MNEMONIC_KEY; an action without one
                // throws NullPointerException here.
                int mnemonicKey = (Integer)firstCloseItem.getValue(Action.MNEMONIC_KEY);
                if (mnemonicKey != KeyEvent.VK_UNDEFINED) {
                    // Remove the mnemonic key and strip the mnemonic
                    // marker from the name instead.
                    firstCloseItem.putValue(Action.MNEMONIC_KEY, ChildAction.NULL_VALUE);
                    String closeItemName = (String)firstCloseItem.getValue(Action.NAME);
                    closeItemName = MJUtilities.removeMnemonicText(closeItemName, mnemonicKey);
                    firstCloseItem.putValue(Action.NAME, closeItemName);
                }
                // With no client the item is registered under the close-item binding and left
                // without a name. The cast requires the ChildAction to be an MJAbstractAction.
                if (fClient == null) {
                    // Register the close-item key binding with the manager
                    DTKeyBindings.getInstance().getManager().addKeyBindingAndActionInfo("MATLABDesktop", "close-item", (MJAbstractAction)firstCloseItem);
                    // do not add name to the main frame action
                    firstCloseItem.putValue(Action.NAME, null);
                }

                JMenuItem item = menu.add(firstCloseItem);
                // CLOSE_GROUP keeps this item distinct from the client's own CLOSE item when menus
                // are merged.
                DTMenuMergeTag.CLOSE_GROUP.setTag(item);
                count++;
            }

            // Contributing Close Select
            DTDocumentContainer container = null;
            // Same precedence as above: the client's group wins over the frame's merged selection.
            // Unlike the close action, permitUserClose is not checked here.
            if (fClient != null && fClient.getGroup() != null) {
                // Main Frame has single group
                container = fClient.getGroup().getDocumentContainer();
            } else {
                // Accumulated frame information
                DTSelectable merged = ((DTMultipleClientFrame) fFrame).getMerged();
                if (merged instanceof DTGroup) {
                    container = ((DTGroup) merged).getDocumentContainer();
                }
            }
            if (container != null) {
                menu.add(container.getCloseSelectAction());
                count++;
            }
        }

        // Client Action
        if (fClient != null && fClient.permitUserClose()) {
            // Copy the client's action and remove its icon for the menu
            Action action2 = new ChildAction(fClient.getCloseAction());
            // Only the icon is masked; this item keeps its mnemonic, unlike the frame close item
            // above.
            action2.putValue(Action.SMALL_ICON, ChildAction.NULL_VALUE);
            JMenuItem item = menu.add(action2);
            DTMenuMergeTag.CLOSE.setTag(item);
            count++;
        }

        return count;
    }



    /**
     * Creates an Edit menu.
     * @return Edit menu.
     */
    protected JMenu createEditMenu() {
        // Create menu
        MJMenu menu = new DTMenu(fDesktop.getString("menu.Edit"));
        // The EDIT tag lets merge() fold a contributed Edit menu into this one or remove it.
        DTMenuMergeTag.EDIT.setTag(menu);

        // Undo / Redo
        menu.add(DTPlaceHolderAction.getUndoPlaceHolder(fDesktop));
        menu.add(DTPlaceHolderAction.getRedoPlaceHolder(fDesktop));
        menu.addSeparator();

        // Cut / Copy / Paste
        menu.add(DTPlaceHolderAction.getCutPlaceHolder(fDesktop));
        menu.add(DTPlaceHolderAction.getCopyPlaceHolder(fDesktop));
        menu.add(DTPlaceHolderAction.getPastePlaceHolder(fDesktop));
        menu.addSeparator();

        // Select All
        menu.add(DTPlaceHolderAction.getSelectAllPlaceHolder(fDesktop));

        return menu;
    }

    /**
     * Add Desktop menu to this <code>DTMenuBar</code>.
     * Called from {@link DTFrame} when the {@link Desktop}'s
     * main frame is created.
     */
    void mainFrameCreated() {
        // Remember if 'more' is visible, and disable when manipulating menu bar
        boolean isMore = hasMoreMenu();
        // 'More' is switched off while menus are moved so that getMenu indices refer to the real
        // menus, and it is switched back on only if it was on before.
        if (isMore) setMoreMenuEnabled(false);

        // Add Desktop menu if not in desktop menu bar
        JMenu desktopMenu = fFrame.getDesktopMenu();
        // A null parent means the shared Desktop menu is in no menu bar; it is then inserted just
        // before the Window menu. If the Window menu is not in this bar, nothing is added.
        if (desktopMenu.getParent() == null) {
            DTWindowMenu windowMenu = fFrame.getWindowMenu();
            DTMenuBar menuBar = this;
            for (int index = 0, count = menuBar.getMenuCount();
                 index < count;
                 index++) {
                // Compared by identity, because the Window menu object is shared by all menu bars
                // on the Desktop.
                if (menuBar.getMenu(index) == windowMenu) {
                    menuBar.add(desktopMenu, index);
                    break;
                }
            }
        }

        // Reinstate 'more' if necessary
        if (isMore) setMoreMenuEnabled(true);
    }

    /**
     * Remove the Desktop menu from this <code>DTMenuBar</code>.
     * Called from {@link DTFrame} when the {@link Desktop} displays
     * a new frame.
     */
    void mainFrameDestroyed() {
        // Remember if 'more' is visible, and disable when manipulating menu bar
        boolean isMore = hasMoreMenu();
        // Removing a Desktop menu that is not in this bar leaves the bar unchanged.
        if (isMore) setMoreMenuEnabled(false);

        // Remove desktop menu
        remove(fFrame.getDesktopMenu());

        // Reinstate 'more' if necessary
        if (isMore) setMoreMenuEnabled(true);
    }

    /**
     * {@inheritDoc}
     *
     * Removes the window menu and desktop menu from their parents.
     */
    @Override
    public void dispose() {
        // Remove the shared Window and Desktop menus from their parents
        // without disposing them.
        MJMenu windowMenu = fFrame.getWindowMenu();
        // The Window and Desktop menus are shared, so they are detached from whatever container
        // holds them, which need not be this bar, before super.dispose() runs.
        if (windowMenu != null) {
            Container windowMenuParent = windowMenu.getParent();
            if (windowMenuParent != null) {
                windowMenuParent.remove(windowMenu);
            }
        }

        MJMenu desktopMenu = fFrame.getDesktopMenu();
        if (desktopMenu != null) {
            Container desktopMenuParent = desktopMenu.getParent();
            if (desktopMenuParent != null) {
                desktopMenuParent.remove(desktopMenu);
            }
        }

        // Runs last so the shared menus are already detached when this bar is disposed.
        super.dispose();
    }

    /**
     * Retrieves the menu bar associated with the client.
     *
     * @return menu bar or <tt>null</tt>.
     */
    protected JMenuBar getClientBar() {
        if (fClient != null) {
            return fClient.getMenuBar();
        }

        return null;
    }

    /**
     * Merges the given menu bar with the <code>DTMenuBar</code>.  All menus
     * without matching tags will be added as independent menus.  Menus with
     * matching tags will be merged into the existing menus.
     *
     * @param mergeBar new menu bar contributions.
     */
    protected void merge(JMenuBar mergeBar) {
        // If the 'more' menu is present, it is disabled while merging so the
        // menu indices stay accurate.
        boolean isMore = false;
        // Only an MJMenuBar can have a 'more' menu; any other JMenuBar is merged as is.
        if (mergeBar instanceof MJMenuBar) {
            isMore = ((MJMenuBar) mergeBar).hasMoreMenu();
            if (isMore) {
                ((MJMenuBar) mergeBar).setMoreMenuEnabled(false);
            }
        }
        
        // Works on a local copy so fMergeInsertionIndex stays at 2, after File and Edit, for later
        // merges.
        int insertIndex = fMergeInsertionIndex;
        int insertCount = 0;   // Number of items to move to start position
        for (int index = 0; index < mergeBar.getMenuCount(); index++) {
            JMenu menu = null;
            JMenu mergeMenu = mergeBar.getMenu(index);
            // Find matching tag
            DTMenuMergeTag tag = DTMenuMergeTag.getTag(mergeMenu);
            // Untagged menus never match, so they fall through to insertion as new menus.
            if (tag != null) {
                menu = findMenu(this, tag);
            }
            // Omissions and boundaries take effect only when this bar already holds a menu with
            // the same tag; an unmatched omission is simply skipped.
            if (menu != null) {
                if (mergeMenu instanceof DTMenuOmission) {
                    // Omission: remove the matching menu
                    remove(menu);
                    // The removed menu is disposed only when it is an MJMenu.
                    if (menu instanceof MJMenu) ((MJMenu) menu).dispose();
                    // Adjust starting index
                    if (tag == DTMenuMergeTag.FILE ||
                        tag == DTMenuMergeTag.EDIT) {
                        // File and Edit sit before the insertion point, so removing one shifts it
                        // left. For example, omitting Edit moves insertIndex from 2 to 1.
                        insertIndex--;
                    }
                } else if (mergeMenu instanceof DTMenuBoundary) {
                    // Re-arrange for subsequent additions
                    DTMenuMergeTag boundaryTag = ((DTMenuBoundary) mergeMenu).getTag();
                    // START_OF_MENU sends later unmatched menus to index 0. They keep their
                    // contribution order because insertIndex advances after each add.
                    if (boundaryTag == DTMenuMergeTag.START_OF_MENU) {
                        // Move intermediate menus to start of this menu bar
                        if (insertCount > 0) {
                            moveBefore(0, insertIndex - insertCount, insertCount);
                        }
                        // Reset values for subsequent insert
                        insertIndex = 0;
                        insertCount = 0;
                    } else if (boundaryTag == DTMenuMergeTag.END_OF_MENU) {
                        // Insert any subsequent items at the end of the menu; menus added so
                        // far stay where they are.
                        insertIndex = getMenuCount();
                        insertCount = 0;
                    } else {
                        // Find tag in menu bar
                        int foundIndex = -1;
                        if (boundaryTag != null) {
                            // findMenuIndex returns -1 when no menu carries the tag, which leaves
                            // insertIndex as it was.
                            foundIndex = findMenuIndex(this, boundaryTag);
                        }
                        if (foundIndex != -1) {
                            // Move intermediate menu entries before the found menu, unless they
                            // already precede it
                            if (insertCount > 0 && foundIndex < insertIndex - insertCount) {
                                moveBefore(foundIndex, insertIndex - insertCount, insertCount);
                                foundIndex += insertCount;
                            }
                            // Subsequent menus are inserted after the found menu
                            insertIndex = foundIndex + 1;
                            insertCount = 0;
                        }
                        // Ignore error condition.  A sub-menu is present but
                        // the tag could not be found.
                    }
                } else {
                    if (menu instanceof DTMenu) {
                        // Instance method implementation in DTMenu
                        ((DTMenu) menu).merge(mergeMenu);
                    } else {
                        // Static merge for all other menus
                        DTMenu.merge(menu, mergeMenu);
                    }
                }
            } else {
                // Add every unmatched menu that is not an omission
                if (!(mergeMenu instanceof DTMenuOmission)) {
                    // Clone menu for final use
                    JMenu cloneMenu = DTMenu.clone(mergeMenu);
                    // Adjust insertion point if adding after end of menu
                    if (insertIndex > getMenuCount()) insertIndex = getMenuCount();
                    // Insert the menu, then adjust for subsequent insert
                    add(cloneMenu, insertIndex++);
                    insertCount++;
                }
            }
        }

        // Reset 'more' if necessary
        if (isMore) {
            ((MJMenuBar) mergeBar).setMoreMenuEnabled(true);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                                                       //
    //                          Static Helper Methods                        //
    //                                                                       //
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Locates the menu with the give <code>DTMenuMergeTag</code>.
     * @param menuBar menu bar to search.
     * @param tag menu merge tag to locate.
     * @return menu or <tt>null</tt>.
     */
    protected static JMenu findMenu(JMenuBar menuBar, DTMenuMergeTag tag) {
        JMenu menu = null;

        int foundIndex = findMenuIndex(menuBar, tag);
        if (foundIndex != -1) {
            menu = menuBar.getMenu(foundIndex);
        }

        return menu;
    }

    /**
     * Locates the index of the menu with the given <code>DTMenuMergeTag</code>.
     *
     * @param menuBar menu bar to search.
     * @param tag menu merge tag for index.
     * @return menu index or <tt>-1</tt> if tag was not found.
     */
    protected static int findMenuIndex(JMenuBar menuBar, DTMenuMergeTag tag) {
        int found = -1;

        // The first match wins, compared by identity. With a null tag an untagged menu would
        // match, so callers in this class check for null first.
        for (int index = 0; index < menuBar.getMenuCount(); index++) {
            JMenu menu = menuBar.getMenu(index);
            if (DTMenuMergeTag.getTag(menu) == tag) {
                found = index;
                break;
            }
        }

        return found;
    }

    /**
     * Moves a group of menus to before the given index.
     * This situation arises when handling boundary menus.
     * @param index     target insertion point.
     * @param start     starting index of menus requiring move.
     * @param length    number of menus.
     */
    protected void moveBefore(int index, int start, int length) {
        assert index < start;
        for (; length > 0; length--) {
            // Each move puts one menu before start, so the next menu to move
            // stays one further along.
            JMenu menu = this.getMenu(start);
            this.remove(start);
            this.add(menu, index);
            index++;
            start++;
        }
    }

    /**
     * A default exit action.
     */
    class ExitAction extends MJAbstractAction {
        /**
         * Constructs an ExitAction.
         */
        public ExitAction() {
            super();
            String exitName;
            // A null desktop uses the generic Exit label; otherwise MessageFormat puts the desktop
            // name into the ExitThis message pattern.
            if (DTMenuBar.this.fDesktop == null){
                exitName =  Desktop.getString((Desktop) null, "menuitem.Exit");
            }
            else{
                  Object[] args = { fDesktop.getDesktopName() };
                  exitName = MessageFormat.format(fDesktop.getString("menuitem.ExitThis"), args);
            }
            setName(exitName);
            setComponentName("Exit");
            // No Q accelerator is set on Macintosh; other platforms get Q with the platform's menu
            // shortcut mask.
            if (! PlatformInfo.isMacintosh()) {
                putValue(ACCELERATOR_KEY,
                        KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK));
            }

            // Tag as exit action
            DTMenuMergeTag.EXIT.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            DTMenuBar.this.fDesktop.attemptClose();
        }
    }
}
