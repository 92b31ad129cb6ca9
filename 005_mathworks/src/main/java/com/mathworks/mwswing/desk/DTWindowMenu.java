package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A Window menu for the desktop.
 * Its contents are:
 * <ul>
 *   <li>The "Close All..." menu item (only present if the desktop can have a
 *       main frame).
 *   <li>A separator
 *   <li>The singleton menu items.
 *   <li>A separator
 *   <li>Menu items for top-level DTGroups.
 *   <li>A separator
 *   <li>The registered document menu items.
 * </ul>
 * These sections vanish whenever there are no items in them that are enabled.
 *
 * <p> This class maintains its structure based on DTNotifyingList events.
 */
@SuppressWarnings("serial")
class DTWindowMenu extends DTMenu implements DTNotifyingList.Listener {
    
    /** The Desktop whose Window menu is represented by this DTWindowMenu */
    protected Desktop fDesktop;

    /** The frame containing this menu bar */
    protected DTFrame fFrame;

    /** The document container whose items are shown at the top of this menu */
    protected DTDocumentContainer fDocumentContainer;

    /** The menu separator above the singletons items */
    protected Component fSingletonSeparator;

    /** The menu separator above the group items */
    protected Component fGroupSeparator;

    /** The number of base window menu items (that don't change) */
    protected int fBaseItemCount;

    /** Where the singletons items start */
    protected int fFirstSingletonIndex;

    /** The number of singleton items */
    protected int fSingletonCount;

    /** A count of the visible singeton items */
    protected int fShowingSingletonCount;

    /** The number of group items */
    protected int fGroupCount;

    /** A count of the visible group items */
    protected int fShowingGroupCount;

    /** The Close All action */
    protected Action fCloseAllDocumentsAction;

    /** Constant indicating single clients */
    private static final int SINGLETON = 1;

    /** Constant indicating a top-level group */
    private static final int GROUP = 2;


    /**
     * Creates a Window menu for the given desktop and frame.
     * @param desktop the desktop whose Window menu this DTWindowMenu will represent
     * @param frame the frame in which this menu will appear
     */
    public DTWindowMenu(Desktop desktop, DTFrame frame) {
        super(Desktop.sRes.getString("menu.Window"), true);    // NON-NLS
        setName("DesktopWindowMenu");
        DTMenuMergeTag.WINDOW.setTag(this);
        fDesktop = desktop;
        fFrame = frame;

        // Only a desktop that can have a main frame gets the Close All item
        if (fDesktop.canHaveMainFrame()) {
            fCloseAllDocumentsAction= new CloseAllDocumentsAction();
            add(fCloseAllDocumentsAction);
            ++fBaseItemCount;
            ++fFirstSingletonIndex;
        }

        // Singletons must come before groups, since group indexes are worked out from the
        // singleton count. Listeners are added only after the initial items, so list indexes and
        // menu positions start in step.
        addSingletons();
        fDesktop.getSingletons().addListener(this);
        addGroups();
        fDesktop.getNotifyingGroups().addListener(this);
    }


    /**
     * Adds the singleton menu items
     */
    private void addSingletons() {
        // A separator is needed only when base items sit above the singletons. Without Close All
        // there is none on other platforms, and the Mac inserts one only when needed.
        if (fBaseItemCount > 0) {
            addSeparator();
            fSingletonSeparator= getMenuComponent(getMenuComponentCount() - 1);
            ++fFirstSingletonIndex;
        }

        List<DTClient> singletons = fDesktop.getSingletons();
        JMenuItem lastItem = null;
        int count = singletons.size();
        for (int i = 0; i < count; ++i) {
            DTClient singleton = singletons.get(i);
            lastItem = new VanishingMenuItem(SINGLETON, singleton.getSelectAction());
            ++fSingletonCount;
            if (lastItem.isEnabled()) {
                ++fShowingSingletonCount;
            }
            add(lastItem);
        }

        // Indicate the last singleton menu item for menu merger
        if (lastItem != null) {
            lastItem.putClientProperty("MenuMergeTagKey", DTMenuMergeTag.LAST_SINGLETON);
        }

        updateSingletonSeparator();
    }


    /**
     * Adds the group menu items
     */
    private void addGroups() {
        List<DTGroup> groups = fDesktop.getGroups();
        // This separator is always added first. updateGroupSeparator then hides it, or on the Mac
        // removes it, when no group is enabled.
        addSeparator();
        fGroupSeparator= getMenuComponent(getMenuComponentCount() - 1);

        JMenuItem lastItem = null;
        int count = groups.size();
        for (int i = 0; i < count; ++i) {
            DTGroup group = groups.get(i);
            lastItem = new VanishingMenuItem(GROUP, group.getSelectAction());
            ++fGroupCount;
            if (lastItem.isEnabled()) {
                ++fShowingGroupCount;
            }
            add(lastItem);
        }

        // Indicate the last group item for menu merger
        if (lastItem != null) {
            lastItem.putClientProperty("MenuMergeTagKey", DTMenuMergeTag.LAST_GROUP);
        }

        updateGroupSeparator();
    }

    //--------------------------------
    // DTNotifyingList.Listener
    //--------------------------------

    /**
     * Adds a new item to the Window menu whenever a singleton item or top-level
     * group item is added to this desktop.
     */
    public void objectAdded(DTNotifyingList source, Object element, int index) {
        if (element instanceof DTClient) {
            DTClient singleton = (DTClient)element;

            JMenuItem item = new VanishingMenuItem(SINGLETON, singleton.getSelectAction());
            // The list index maps onto the menu by the offset of the first singleton. Disabled
            // items start hidden, so the separator only needs updating for an enabled one.
            add(item, fFirstSingletonIndex + index);
            ++fSingletonCount;
            if (item.isEnabled()) {
                ++fShowingSingletonCount;
                updateSingletonSeparator();
            }
            // The new item may now be the last one, so the merge tag is moved.
            updateLastSingletonTag();
        }
        else if (element instanceof DTGroup) {
            DTGroup group = (DTGroup)element;

            JMenuItem item = new VanishingMenuItem(GROUP, group.getSelectAction());
            // The index is taken before the showing count changes. On the Mac with no showing
            // groups the item goes where the separator will be, and updateGroupSeparator then
            // inserts the separator in front of it.
            add(item, getFirstGroupIndex() + index);
            ++fGroupCount;
            if (item.isEnabled()) {
                ++fShowingGroupCount;
                updateGroupSeparator();
            }

            updateLastGroupTag();
        }
    }


    /**
     * Removes an item from the Window menu whenever a singleton item or top-level
     * group item is removed from this desktop.
     */
    public void objectRemoved(DTNotifyingList source, Object element, int index) {
        if (element instanceof DTClient) {
            int removeIndex = fFirstSingletonIndex + index;
            JMenuItem item = (JMenuItem)getMenuComponent(removeIndex);

            if (item.isEnabled()) {
                --fShowingSingletonCount;
                updateSingletonSeparator();
            }

            remove(item);

            MJUtilities.dispose(item);

            --fSingletonCount;

            updateLastSingletonTag();
        }
        else if (element instanceof DTGroup) {
            int removeIndex = getFirstGroupIndex() + index;
            JMenuItem item = (JMenuItem)getMenuComponent(removeIndex);

            if (item.isEnabled()) {
                --fShowingGroupCount;
                updateGroupSeparator();
            }

            remove(item);

            MJUtilities.dispose(item);

            --fGroupCount;

            updateLastGroupTag();
        }
    }


    /**
     * Moves a singleton or group menu item from its old index to its new index.
     */
    public void objectMoved(DTNotifyingList source, Object element, int fromIndex, int toIndex) {
        if (element instanceof DTClient) {
            int oldMenuIndex = fromIndex + fFirstSingletonIndex;
            int newMenuIndex = toIndex + fFirstSingletonIndex;

            Component menuItem = getMenuComponent(oldMenuIndex);
            // Once the item is removed, adding it at newMenuIndex puts it at toIndex within the
            // section. The counts and visibility do not change, so the separators stay as they
            // are.
            remove(oldMenuIndex);
            add(menuItem, newMenuIndex);

            updateLastSingletonTag();
        }
        else if (element instanceof DTGroup) {
            int oldMenuIndex = fromIndex + getFirstGroupIndex();
            int newMenuIndex = toIndex + getFirstGroupIndex();

            Component menuItem = getMenuComponent(oldMenuIndex);
            remove(oldMenuIndex);
            add(menuItem, newMenuIndex);

            updateLastGroupTag();
        }
    }


    /**
     * Do nothing.
     */
    public void objectsReordered(DTNotifyingList source) {
    }

    //--------------------------------
    // End DTNotifyingList.Listener
    //--------------------------------


    /**
     * Updates this Window menu with the menu items contained within the
     * current/new DTDocumentContainer.
     */
    void setDocumentContainer(DTDocumentContainer newContainer) {
        // Returning early keeps the container items from being added twice.
        if (fDocumentContainer == newContainer) {
            return;
        }
        if (fDocumentContainer != null) {
            // Strips the container items from the top until only the base items and any singleton
            // separator stay above the singletons. JMenuItems, the tile submenu among them, are
            // disposed as well.
            while (fFirstSingletonIndex > fBaseItemCount + (fSingletonSeparator != null ? 1 : 0)) {
                Component component = getMenuComponent(0);
                remove(0);
                if (component instanceof JMenuItem) {
                    MJUtilities.dispose((AbstractButton)component);
                }
                --fFirstSingletonIndex;
            }

            if (fDocumentContainer.getGroup() == null && fFrame.isMainFrame()) {
                // Takes out the select item that the same condition placed right after the
                // singletons.
                remove(fFirstSingletonIndex + fSingletonCount);
            }
        }

        fDocumentContainer = newContainer;

        if (fDocumentContainer != null) {
            // Items go in at index 0 in reverse, so the menu ends up with the optional tile menu,
            // the four split, float and maximize check boxes, a separator, Cascade, Minimize All,
            // the optional Undock and then Close All.
            insert(fDocumentContainer.getCloseAllAction(), 0);

            // Document containment mode 1: documents share a container in the main frame
            if (fFrame.isMainFrame() && fDesktop.getDocumentContainment() == 1) {
                // The cast assumes a main frame is a DTMultipleClientFrame.
                insert(((DTMultipleClientFrame)fFrame).getSharedDocuments().getUndockAction(), 0);
                ++fFirstSingletonIndex;
            }

            insert(fDocumentContainer.getMinimizeAllAction(), 0);
            insert(fDocumentContainer.getCascadeAction(), 0);
            insertSeparator(0);
            insert(new MJCheckBoxMenuItem(fDocumentContainer.getMaximizeAction()), 0);
            insert(new MJCheckBoxMenuItem(fDocumentContainer.getFloatAction()), 0);
            insert(new MJCheckBoxMenuItem(fDocumentContainer.getSplitNorthSouthAction()), 0);
            insert(new MJCheckBoxMenuItem(fDocumentContainer.getSplitEastWestAction()), 0);
            // Counts the four check boxes, the separator, Cascade, Minimize All and the
            // container's Close All. Undock and the tile menu are counted where they are added.
            fFirstSingletonIndex += 8;

            // The tile menu is left out only on the Mac when apple.laf.useScreenMenuBar is "true".
            if (!PlatformInfo.isMacintosh() || !"true".equals(System.getProperty("apple.laf.useScreenMenuBar"))) { //NON-NLS
                insert(fDocumentContainer.createTileMenu(), 0);
                ++fFirstSingletonIndex;
            }
            if (fDocumentContainer.getGroup() == null && fFrame.isMainFrame()) {
                insert(fDocumentContainer.getSelectAction(), fFirstSingletonIndex + fSingletonCount);
            }
        }

        // Called whatever the outcome, because whether the singleton separator shows depends on
        // the container and the containment mode.
        updateSingletonSeparator();
    }


    /**
     * Shows the separator above the singleton items when there are visible
     * singletons, or when the main frame shares one document container.
     * On the Mac the separator is inserted or removed instead of hidden.
     */
    private void updateSingletonSeparator() {
        boolean shouldShow = fShowingSingletonCount > 0 ||
                             (fDocumentContainer != null &&
                              fFrame.isMainFrame() &&
                              fDesktop.getDocumentContainment() == 1);

        if (!PlatformInfo.isMacintosh()) {
            if (fSingletonSeparator != null) {
                fSingletonSeparator.setVisible(shouldShow);
            }
        } else {
            // On the Mac the separator is inserted or removed rather than hidden, and
            // fFirstSingletonIndex moves with it so singleton indexes stay right.
            if (shouldShow && fSingletonSeparator == null) {
                int separatorIndex = fFirstSingletonIndex;
                insertSeparator(separatorIndex);
                fSingletonSeparator= getMenuComponent(separatorIndex);
                ++fFirstSingletonIndex;
            } else if (!shouldShow && fSingletonSeparator != null) {
                remove(fSingletonSeparator);
                fSingletonSeparator= null;
                --fFirstSingletonIndex;
            }
        }
    }


    /**
     * Shows the separator above the group items only when there are visible groups.
     * On the Mac the separator is inserted or removed instead of hidden.
     */
    private void updateGroupSeparator() {
        boolean shouldShow = fShowingGroupCount > 0;

        if (!PlatformInfo.isMacintosh()) {
            if (fGroupSeparator != null) {
                fGroupSeparator.setVisible(shouldShow);
            }
        } else {
            if (shouldShow && fGroupSeparator == null) {
                // Inserted directly after the last singleton. fFirstSingletonIndex does not move,
                // because getFirstGroupIndex works the separator in from fShowingGroupCount.
                int separatorIndex = fFirstSingletonIndex + fSingletonCount;
                insertSeparator(separatorIndex);
                fGroupSeparator = getMenuComponent(separatorIndex);
            } else if (!shouldShow && fGroupSeparator != null) {
                remove(fGroupSeparator);
                fGroupSeparator = null;
            }
        }
    }


    /**
     * Indicate the last singleton menu item for menu merger
     */
    private void updateLastSingletonTag() {
        // Clears the tag on every singleton but the last and tags the last. Example: first index
        // 2, 3 singletons clears 2 and 3 and tags 4. With no singletons the loop does not run and
        // nothing is tagged.
        int singletonCount = fSingletonCount;
        int index = fFirstSingletonIndex;
        int lastSingletonIndex = index + singletonCount - 1;
        JComponent item;
        for (; index < lastSingletonIndex; ++index) {
            item = (JComponent)getMenuComponent(index);
            item.putClientProperty("MenuMergeTagKey", null);    // NON-NLS
        }

        if (singletonCount > 0) {
            item = (JComponent)getMenuComponent(lastSingletonIndex);
            item.putClientProperty("MenuMergeTagKey", DTMenuMergeTag.LAST_SINGLETON);   // NON-NLS
        }
    }


    /**
     * Indicate the last group item for menu merger
     */
    private void updateLastGroupTag() {
        int groupCount = fGroupCount;
        int index = getFirstGroupIndex();
        int lastGroupIndex = index + groupCount - 1;
        JComponent item;
        for (; index < lastGroupIndex; ++index) {
            item = (JComponent)getMenuComponent(index);
            item.putClientProperty("MenuMergeTagKey", null);    // NON-NLS
        }

        if (groupCount > 0) {
            item = (JComponent)getMenuComponent(lastGroupIndex);
            item.putClientProperty("MenuMergeTagKey", DTMenuMergeTag.LAST_GROUP);       // NON-NLS
        }
    }


    /**
     * Indicate the last registered document menu item for menu merger
     */
    private void updateLastDocumentTag() {
        JComponent item;
        boolean hasSeenDocument = false;
        // Walks up from the bottom and skips separators and items without an action. It stops at
        // the first item whose action is not an ActivationAction. Only the lowest document item
        // gets LAST_DOCUMENT, and the ones above it are cleared.
        for (int i = getMenuComponentCount() - 1; i >= 0; --i) {
            item = (JComponent)getMenuComponent(i);
            if (!(item instanceof JMenuItem)) {
                continue;
            }

            Action action = ((JMenuItem)item).getAction();
            if (action == null) {
                continue;
            }
            if (!(action instanceof DTWindowRegistry.ActivationAction)) {
                break;
            }
            item.putClientProperty("MenuMergeTagKey", hasSeenDocument?null:DTMenuMergeTag.LAST_DOCUMENT);  // NON-NLS
            hasSeenDocument = true;
        }
    }


    /**
     * The group separator sits between the last singleton and the first group. On the Mac it is
     * absent while no group shows, so there is one index less. Example: fFirstSingletonIndex 2, 3
     * singletons gives 6, or 5 on the Mac with no showing group.
     */
    private int getFirstGroupIndex() {
        int index = fFirstSingletonIndex + fSingletonCount + 1;
        if (PlatformInfo.isMacintosh() && fShowingGroupCount == 0) {
            --index;
        }
        return index;
    }


    public void dispose() {
        // Detaching from both lists stops later add, remove and move events from reaching a
        // disposed menu.
        fDesktop.getSingletons().removeListener(this);
        fDesktop.getNotifyingGroups().removeListener(this);
        fDesktop.getWindowRegistry().depopulate(this);
        super.dispose();
    }



    /**
     * Merges this Window menu with the given menu.
     */
    void merge(JMenu mergee) {
        DTMenu.merge(this, mergee);
        fHasBeenMerged = true;
    }


    /**
     * Adds the actual contents to the emptied out menu.
     */
    protected void populate() {
        if (fCloseAllDocumentsAction != null) {
            // Close All is enabled only while some registered window is visible or some group
            // shows.
            fCloseAllDocumentsAction.setEnabled(fDesktop.getWindowRegistry().hasAnyVisible() || fShowingGroupCount > 0);
        }

        fDesktop.getWindowRegistry().populate(this);
        updateLastDocumentTag();
    }


    /**
     * Always repopulates the menu.
     */
    protected void populateIfNecessary() {
        // The menu is rebuilt each time, so the Close All state and the document items are never
        // stale.
        populate();
    }



    /**
     * A menu item that knows its type and updates the menu for changes in its
     * enabled state.
     */
    class VanishingMenuItem extends MJMenuItem {

        /** The item type indicator */
        int fType;

        /** Set once the superclass constructor has finished */
        boolean fSuperDone;


        /**
         * Swing's action setup can call setEnabled from inside super(action), before fSuperDone is
         * true. The counters are then left alone, because the caller counts the finished item
         * through isEnabled().
         */
        VanishingMenuItem(int type, Action action) {
            super(action);
            fType = type;
            fSuperDone = true;
        }


        public void setEnabled(boolean enabled) {
            if (enabled != isEnabled()) {
                super.setEnabled(enabled);

                // A disabled item is also hidden, so a section with no enabled items shows
                // nothing, and the separator counts track only items that stay visible.
                setVisible(enabled);

                if (fSuperDone) {
                    if (fType == SINGLETON) {
                        if (enabled) {
                            ++fShowingSingletonCount;
                        } else {
                            --fShowingSingletonCount;
                        }

                        updateSingletonSeparator();
                    } else if (fType == GROUP) {
                        if (enabled) {
                            ++fShowingGroupCount;
                        } else {
                            --fShowingGroupCount;
                        }

                        updateGroupSeparator();
                    }
                }
            }
        }
    }



    /**
     * Action that closes all listed documents and, once that has completed,
     * all groups that have a location. If no documents are registered, it
     * closes the groups right away.
     */
    class CloseAllDocumentsAction extends MJAbstractAction {

        //--- Constructors ---------------------------------------------------

        CloseAllDocumentsAction() {
            super(Desktop.sRes.getString("action.CloseAll"));   // NON-NLS
            setComponentName("CloseAll");                       // NON-NLS
            DTMenuMergeTag.CLOSE_ALL.setTag(this);
            // Starts disabled and is enabled by populate.
            setEnabled(false);
        }


        //--- Other methods --------------------------------------------------

        public void actionPerformed(ActionEvent e) {
            if (fDesktop.getWindowRegistry().isEmpty()) {
                closeAllGroups();
            } else {
                DTCloseTransaction transaction = fDesktop.getWindowRegistry().getCloseAllListedTransaction();
                transaction.setDoneListener(new DTCloseTransaction.DoneListener() {
                    public void closeTransactionDone(final boolean completed) {
                        // Groups are closed only if the document close finished, so cancelling
                        // leaves them open.
                        if (completed) {
                            closeAllGroups();
                        }
                    }
                });
                transaction.start();
            }
        }
    }


    /**
     * For Close All: closes every group that has a location.
     */
    private void closeAllGroups() {
        List<DTGroup> groups = fDesktop.getGroups();
        for (int i= 0, count= groups.size(); i < count; ++i) {
            DTGroup group = groups.get(i);
            // Groups with no location are left open.
            if (group.getLocation() != null) {
                fDesktop.closeGroup(group, false, true);
            }
        }
    }
}
