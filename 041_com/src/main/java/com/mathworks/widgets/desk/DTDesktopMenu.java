package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class DTDesktopMenu extends MJMenu implements MenuListener {
    // The desktop for this menu, if any.
    private Desktop fDesktop;
    // The frame for this menu.
    private DTFrame fFrame;
    // The client involved in this menu, if any.
    private DTClient fClient;
    // The group involved in this menu for a singleton frame, if any.
    private DTGroup fGroup;
    // The document container involved in this menu, if any.
    private DTDocumentContainer fDocumentContainer;
    // The Layout menu.
    private MJMenu fLayoutMenu;
    // The Tool Bars menu, if needed.
    private ToolBarMenu fToolBarMenu;
    // The Document Bar menu, if needed.
    private MJMenu fDocumentBarMenu;
    // For the first main frame, allow the creation of the desktop.
    private MJMenuItem fStartDesktopItem;
    // Status bar toggle
    private JMenuItem fStatusBarToggleItem;

    // Separators
    private JSeparator fStartDesktopSeparator;
    private Component fGroupSeparator;

    // The number of menu items relating to the client/selection:
    // maximize, minimize, etc.
    private int fClientItemCount;
    // The number of menu items related to layouts.
    private int fLayoutItemCount;
    // The number of menu items for singletons that do not belong to a group.
    private int fSingletonItemCount;
    // The number of menu items for groups.
    private int fGroupItemCount;
    // The number of menu items for singletons that belong to a group.
    private int fGroupSingletonItemCount;
    // The number of menu items for tool bars.
    private int fToolBarItemCount;
    // Flag to indicate whether or not we've added tool bar-related items yet.
    private boolean fToolBarItemsAdded;

    // The Organize Layouts action.
    private Action fOrganizeLayoutsAction;

    // Listeners keeping the singleton and group toggle items in sync.
    private DTNotifyingList.Listener<DTClient> fSingletonListListener = new SingletonListListener();
    private DTNotifyingList.Listener<DTGroup> fGroupListListener = new GroupListListener();
    
    public DTDesktopMenu(Desktop desktop, DTFrame frame, DTClient client, DTGroup group) {
        super(desktop.getString("menu.Desktop"));
        setName("DesktopMenu");

        DTMenuMergeTag.DESKTOP.setTag(this);
        
        fDesktop = desktop;
        fFrame = frame;
        fGroup = group;

        if (frame.isMainFrame()) {
            fLayoutMenu = new DTLayoutMenu(desktop, frame);
            add(fLayoutMenu);
            add(new DTLayoutActions.SaveAction(fDesktop));
            fOrganizeLayoutsAction = new DTLayoutActions.OrganizeAction(fDesktop);
            add(fOrganizeLayoutsAction);
            addSeparator();
            // This counts the Layout submenu and the Save and Organize items. Their separator is
            // counted by getFirstSingletonIndex, not here.
            fLayoutItemCount = 3;

            // Set up the singleton and group lists.
            DTNotifyingList singletons = fDesktop.getSingletons();
            singletons.addListener(fSingletonListListener);
            if (singletons.size() > 0) {
                for (int i = 0, n = singletons.size(); i < n; i++) {
                    DTClient singleton = (DTClient)singletons.get(i);
                    // Singletons that belong to a group are listed under their group item instead.
                    if (singleton.getGroup() == null) {
                        add(new ToggleItem(singleton));
                        fSingletonItemCount++;
                    }
                }
                addSeparator();
            }

            // When empty groups are closed, the group items and the group listener are never set
            // up, so fGroupItemCount stays 0.
            if (!fDesktop.closeEmptyGroups()) {
                DTNotifyingList notifyingGroups = fDesktop.getNotifyingGroups();
                notifyingGroups.addListener(fGroupListListener);
                if (notifyingGroups.size() > 0) {
                    boolean sepNeeded = false;
                    for (int i = 0, n = notifyingGroups.size(); i < n; i++) {
                        ToggleItem item = new ToggleItem((DTGroup)notifyingGroups.get(i));
                        add(item);
                        // A separator is added only if at least one group item is visible.
                        if (item.isVisible())
                            sepNeeded = true;
                        fGroupItemCount++;
                        
                        DTGroup curGroup = (DTGroup)notifyingGroups.get(i);
                        Collection groupSingletons = curGroup.getSingletons();
                        Iterator j = groupSingletons.iterator();
                        while(j.hasNext()) {
                            add(new ToggleItem((DTClient)j.next(), true));
                            fGroupSingletonItemCount++;
                        }
                    }
                    if (sepNeeded) {
                        addSeparator();
                        // The separator is kept so updateGroupSeparator and getFirstToolBarIndex
                        // can tell whether it exists.
                        fGroupSeparator = getMenuComponent(getMenuComponentCount() - 1);
                    }
                }
            }
        } else {
            if (group != null) {
                DTNotifyingList singletons = group.getSingletons();
                singletons.addListener(fSingletonListListener);
                if (singletons.size() > 0) {
                    boolean sepNeeded = false;
                    // The index is taken before the items are added, so the separator ends up
                    // above the singletons in a group frame.
                    int insertIndex = getMenuComponentCount();
                    for (int i = 0, n = singletons.size(); i < n; i++) {
                        ToggleItem item = new ToggleItem((DTClient)singletons.get(i));
                        add(item);
                        if (item.isVisible())
                            sepNeeded = true;
                        fSingletonItemCount++;
                    }
                    if (sepNeeded)
                        insertSeparator(insertIndex);
                }
            }
            
            // If we've got an announcer to set up, do that now.
            if (!fDesktop.hasMainFrame() && fDesktop.canHaveMainFrame()) {
                fStartDesktopItem = new MJMenuItem(fDesktop.getString("menuitem.StartDesktop"));
                fStartDesktopItem.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        fDesktop.initMainFrame(false);
                    }
                });
                add(fStartDesktopItem);
                fStartDesktopSeparator = new JSeparator();
                add(fStartDesktopSeparator);
            }
        }

        // Client items are inserted at index 0, and every index helper counts them first.
        setClient(client);

        // Tool Bars submenu.  If this is not present, the toggle menu items are added
        // here individually.
        if (fFrame.getToolBarContainer() != null && fFrame.getToolBarContainer().isAnyToolBarCustomizable()) {
            fToolBarMenu = new ToolBarMenu();
            add(fToolBarMenu);
        }

        // Status Bar toggle menu item
        fStatusBarToggleItem = new MJCheckBoxMenuItem(fFrame.getToggleStatusBarAction());
        // The item stays hidden until menuSelected finds a hidden status bar, and on Macintosh it
        // is never added.
        fStatusBarToggleItem.setVisible(false);
        if(!PlatformInfo.isMacintosh()) add(fStatusBarToggleItem);

        // Title toggle menu item
        if (fFrame.isMainFrame() )
            add(new MJCheckBoxMenuItem(((DTMultipleClientFrame)fFrame).getToggleTitlesAction()));

        // Set up a menu listener to manage the tool bars
        addMenuListener(this);
    }

    /*
     * Set the client to be managed by the client portion of this menu.
     * Can be null in the case of a group menu.
     *
     * @param : DTClient
     */
    void setClient(DTClient client) {
        // A non-null client equal to the current one is a no-op, while a null client always
        // rebuilds. refreshClient clears fClient first to force a rebuild for the same client.
        if (client == fClient && fClient != null)
            return;

        fClient = client;
        // Tool bar items are removed before the client items because getFirstToolBarIndex depends
        // on fClientItemCount. Clearing the client count first would shift the computed range onto
        // the wrong items.
        if (fToolBarMenu != null) {
            fToolBarMenu.clear();
        } else {
            if (fToolBarItemCount > 0) {
                // Removal walks backwards from the last tool bar item so the earlier indexes stay
                // valid. With the first tool bar item at 12 and three items, it removes 14, then
                // 13, then 12. The count includes the separator that menuSelected adds in non-main
                // frames.
                int insert = getFirstToolBarIndex() + fToolBarItemCount - 1;
                while (fToolBarItemCount > 0) {
                    Component curComp = getMenuComponent(insert);
                    remove(insert);
                    if (curComp instanceof JMenuItem) {
                        Action action = ((JMenuItem)curComp).getAction();
                        if (action instanceof ChildAction)
                            ((ChildAction)action).setParent(null);
                        MJUtilities.dispose((AbstractButton)curComp);
                    }
                    insert--;
                    fToolBarItemCount--;
                }
            }
        }
        fToolBarItemsAdded = false;
        
        if (fClientItemCount > 0) {
            while (fClientItemCount > 0) {
                Component curComp = getMenuComponent(0);
                remove(0);
                if (curComp instanceof JMenuItem)
                    MJUtilities.dispose((AbstractButton)curComp);
                fClientItemCount--;
            }
        }

        DTGroup group = fGroup;
        if (fClient != null)
            group = fClient.getGroup();
        else {
            // With no client, this frame is cast to DTMultipleClientFrame, so a null client is
            // expected only on multiple-client frames. The selected group, if any, then supplies
            // the group items.
            DTSelectable selection = ((DTMultipleClientFrame)fFrame).getSelection();
            if (selection instanceof DTGroup)
                group = (DTGroup)selection;
        }

        // Client items are inserted at index 0 one after another, so each insert lands above the
        // previous ones and the displayed order is the reverse of the code order. The group
        // minimize item, inserted last, ends up at the top.
        if (fClient != null && fFrame instanceof DTMultipleClientFrame && !PlatformInfo.isMacintosh()) {
            insert(fClient.getResizeAction(), 0);
            fClientItemCount++;
            insert(fClient.getMoveAction(), 0);
            fClientItemCount++;
        }
        
        // This group, if applicable, has to at least be undockable
        // before we'll permit undocking a client or not docking all
        // clients.
        boolean offerGroupUndock =
            fDesktop.hasMainFrame() &&
            (fFrame instanceof DTMultipleClientFrame) &&
            (group != null) &&
            (group.getLocation() != null) &&
            (group.getTitle() != null) &&
            ((
                group.getLocation().isDocked() ?
                group.permitUserUndock() :
                group.isDockable()
            ));
        // This client has to at least be undockable before we'll permit
        // the menu entry for undocking it.
        // But this client should not have any Dock/Undock menu entry
        // if this is a singleton that belongs to the group.
        if ((fClient != null) && (fClient.isDockable()) &&
                (fClient.getLocation() != null) &&
                (
                    !fClient.getLocation().isDocked() ||
                    fClient.permitUserUndock()
                ) &&
                (
                    !fClient.isSingleton() ||
                    fDesktop.hasMainFrame() ||
                    fClient.getGroup() != null
                )) {
            boolean clientDocked = fClient.getLocation().isDocked();
            // If undocking is not the expected action...
            if (clientDocked && offerGroupUndock && group.getLocation().isDocked()) {
                // ...we always want an undock menu item...
                ChildAction action = new ChildAction(fClient.getUndockAction());
                // ...but without its keyboard shortcut, if any.
                action.putValue(Action.ACCELERATOR_KEY, ChildAction.NULL_VALUE);
                // clientItemCount is included below
                insert(action, 0);
            } else {
                insert((clientDocked ? fClient.getUndockAction() : fClient.getDockAction()), 0);
            }
            fClientItemCount++;
        }
        if (fClient != null && (fFrame instanceof DTMultipleClientFrame) && fClient.isSingleton()) {
            if (fClient.permitUserMaximize()) {
                insert(fClient.getMaximizeAction(), 0);
                fClientItemCount++;
            }
            if (fClient.permitUserMinimize()) {
                insert(fClient.getMinimizeAction(), 0);
                fClientItemCount++;
            }
        }
        
        if (fFrame.isMainFrame() &&
            group != null &&
            group.getLocation() != null)
        {
            if (!PlatformInfo.isMacintosh()) {
                // use the group's actions as they are configured to work with
                // a selected group
                insert(group.getResizeAction(), 0);
                fClientItemCount++;
                insert(group.getMoveAction(), 0);
                fClientItemCount++;
            }
        }

        if (offerGroupUndock) {
            insert((group.getLocation().isDocked() ? group.getUndockAction() : group.getDockAction()), 0);
            fClientItemCount++;
        }
        if (fClient != null && fClient.getGroup() != null && fFrame instanceof DTSingleClientFrame) {
            insert(fClient.getGroup().getDockAllAction(), 0);
            fClientItemCount++;
        }

        if (fFrame.isMainFrame() &&
            group != null &&
            group.getLocation() != null)
        {
            if (group.permitUserMaximize()) {
                insert(group.getMaximizeAction(), 0);
                fClientItemCount++;
            }
            if (group.permitUserMinimize()) {
                insert(group.getMinimizeAction(), 0);
                fClientItemCount++;
            }
        }

        if (fClient == null && fFrame.isMainFrame()) {
            DTSelectable selection = ((DTMultipleClientFrame)fFrame).getSelection();
            if (selection instanceof DTDocumentContainer) {
                DTDocumentContainer container = (DTDocumentContainer)selection;
                if (container.getGroup() != null) {
                    insert(container.getGroup().getUndockAction(), 0);
                    fClientItemCount++;
                }
            }
        }

        // The separator goes right after the client items and is counted in fClientItemCount, so
        // the next setClient removes it along with them. Every index helper relies on this count
        // including it.
        if (fClientItemCount > 0 && fFrame.isMainFrame())
            insertSeparator(fClientItemCount++);
    }

    /*
     * This method is called when the client has changed in some way but it remains the client.
     */
    void refreshClient(DTClient client) {
        // Clearing fClient defeats the same-client early return in setClient, so all client items
        // are rebuilt.
        fClient = null;
        setClient(client);
    }
    
    /*
     * This method refreshes the menu when a generic UI change has been made.
     */
    void refresh() {
        refreshClient(fClient);
    }

    /**
     * For the case when a mainframe was not available, and was subsequently
     * made available.
     */
    void mainFrameCreated() {
        // The start item's separator is not counted among the client items, so it is removed here
        // by reference.
        if (fStartDesktopItem != null) {
            remove(fStartDesktopItem);
            remove(fStartDesktopSeparator);
            fStartDesktopItem = null;
            fStartDesktopSeparator = null;
        }
        refreshClient(fClient);
    }
    
    /**
     * For the case when there was a desktop, and the only mainframe was destroyed, so we
     * need to allow user to create another one.
     */
    void mainFrameDestroyed() {
        // refreshClient runs first. The separator is then put after the client and singleton
        // blocks before the start item, so the item ends up above it.
        refreshClient(fClient);
        // Add the announcer to the start of the desktop menu.
        if (fStartDesktopItem == null) {
            fStartDesktopItem = new MJMenuItem(fDesktop.getString("menuitem.StartDesktop"));
            fStartDesktopItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    fDesktop.initMainFrame(false);
                }
            });

            // Insert the item
            int pos = getFirstGroupIndex();
            insertSeparator(pos);
            fStartDesktopSeparator = (JSeparator)getMenuComponent(pos);
            insert(fStartDesktopItem, pos);
        }
    }

    /**
     * Provide the document container that the associated client is embedded in,
     * or null if it is not a document frame client.  Setting this will add
     * menu entries that are specific to the container, such as whether the
     * document bar is present, and property menus.
     *
     * @param:  DTDocumentContainer
     */
    void setDocumentContainer(DTDocumentContainer container) {
        if (fDocumentContainer == container)
            return;
        DTDocumentContainer oldContainer = fDocumentContainer;
        fDocumentContainer = container;
        
        // With no client, setClient may have put the old container's group undock item at the top.
        // It is taken off here because it belongs to the container being replaced.
        if (oldContainer != null &&
            oldContainer.getGroup() != null &&
            fClient == null &&
            fClientItemCount > 0) {
            // For the case of a container belongs to a group but the group is not on the menu
            Component topComp = getMenuComponent(0);
            if (topComp instanceof JMenuItem &&
                ((JMenuItem)topComp).getAction() == oldContainer.getGroup().getUndockAction()) {
                remove(0);
                fClientItemCount--;
                // A count of one here means only the separator added by setClient is left. For
                // example, an undock item plus the separator gives 2; removing the undock item
                // leaves 1, and the separator now at index 0 goes as well.
                if (fClientItemCount == 1) {
                    remove(0);
                    fClientItemCount = 0;
                }
            }
        }
            
        // The document bar submenu is rebuilt for each new container and appended at the end.
        if (fDocumentBarMenu != null) {
            remove(fDocumentBarMenu);
            fDocumentBarMenu = null;
        }
        if (fDocumentContainer != null) {
            fDocumentBarMenu = new DTDocumentBarMenu(fDesktop, fDocumentContainer);
            add(fDocumentBarMenu);
        }
    }

    public void dispose() {
        super.dispose();
        
        // Listeners are removed from the same lists they were added to in the constructor: the
        // desktop lists for the main frame, the group's singleton list otherwise.
        if (fFrame.isMainFrame()) {
            fDesktop.getSingletons().removeListener(fSingletonListListener);
            fDesktop.getNotifyingGroups().removeListener(fGroupListListener);
        } else {
            if (fGroup != null)
                fGroup.getSingletons().removeListener(fSingletonListListener);
        }

        // On Macintosh the status bar item was never added to this menu, so it is disposed here on
        // its own.
        if(PlatformInfo.isMacintosh()) {
            MJUtilities.dispose(fStatusBarToggleItem);
        }
    }

    //
    //  Menu positioning
    //
    private int getFirstSingletonIndex() {
        // Layout items plus their separator.
        return fClientItemCount + fLayoutItemCount + (fLayoutItemCount > 0 ? 1 : 0);
    }

    /**
     * The singleton separator is counted here and not in getFirstSingletonIndex. In a group frame
     * it sits above the singleton items, so getFirstSingletonIndex points at it there. For
     * example, a main frame with no client items has 3 layout items plus a separator, so the
     * singletons start at 4; two singletons plus their separator put the groups at 7.
     */
    private int getFirstGroupIndex() {
        // One for the singleton separator.
        return getFirstSingletonIndex() + fSingletonItemCount + (fSingletonItemCount > 0 ? 1 : 0);
    }

    /**
     * The scan runs forward from the first group item over group and indented singleton
     * ToggleItems. The first non-ToggleItem, either the group separator or a tool bar item, ends
     * it with -1, as does a group that has no item here.
     */
    private int getGroupIndex(DTGroup group) {
        for (int i = getFirstGroupIndex(); i < getMenuComponentCount(); i++) {
            Component ic = getMenuComponent(i);
            if (!(ic instanceof ToggleItem))
                return -1;
            if (((ToggleItem)ic).getAction() == group.getToggleAction())
                return i;
        }
        return -1;
    }

    /**
     * Tool bar items follow the group items, the group separator when present, and the indented
     * group singletons.
     */
    private int getFirstToolBarIndex() {
        return getFirstGroupIndex() + fGroupItemCount + (fGroupSeparator == null ? 0 : 1) + fGroupSingletonItemCount;
    }

    /**
     * This keeps one separator after the group items only while at least one of them is visible.
     */
    private void updateGroupSeparator() {
        boolean itemVisible = false;
        int startIndex = getFirstGroupIndex();
        int stopIndex = startIndex + fGroupItemCount;
        
        for (int i = startIndex; i < stopIndex; i++) {
            if (getMenuComponent(i).isVisible())
                itemVisible = true;
        }
        if (itemVisible && fGroupSeparator == null) {
            insertSeparator(stopIndex);
            fGroupSeparator = getMenuComponent(stopIndex);
        } else {
            if (!itemVisible && fGroupSeparator != null) {
                remove(fGroupSeparator);
                fGroupSeparator = null;
            }
        }
    }

    private class ToggleItem extends MJCheckBoxMenuItem {
        boolean iIsGroupItem;

        ToggleItem(DTClient client) {
            this(client, false);
        }

        ToggleItem(DTClient client, boolean indent) {
            super(client.getToggleAction());
            // The leading spaces indent a group's singleton under its group item.
            if (indent)
                setText("   " + getText());
            setVisible(client.getToggleAction().isEnabled());
        }

        ToggleItem(DTGroup group) {
            super(group.getToggleAction());
            iIsGroupItem = true;
            // As long as the action itself is enabled, we'll have it visible,
            // therefore the disabled state of this item indicates whether it is
            // visible or not.
            setVisible(group.getToggleAction().isEnabled());
        }

        /**
         * Visibility follows the enabled state, which the toggle action drives, so disabling the
         * action hides the item, and group items then recheck the group separator. Once the item
         * carries the disposed_button property, changes are ignored, so a disposed item no longer
         * affects the menu layout.
         */
        public void setEnabled(boolean enabled) {
            if ("true".equals(getClientProperty("disposed_button"))) {
                return;
            }
            if (enabled != isEnabled()) {
                super.setEnabled(enabled);
                setVisible(enabled);
                if (iIsGroupItem)
                    updateGroupSeparator();
            }
        }
    }
    
    private class SingletonListListener implements DTNotifyingList.Listener<DTClient> {
        public SingletonListListener() {
        }

        public void objectAdded(DTNotifyingList source, DTClient added, int index) {
            if (added.getGroup() == fGroup) {
                // In a group frame a separator above the singletons shifts them down by one.
                int addIndex = getFirstSingletonIndex() + index;
                if (fGroup != null && fSingletonItemCount > 0 &&
                    getMenuComponent(getFirstSingletonIndex()) instanceof JSeparator)
                    addIndex++;
                add(new ToggleItem(added), addIndex);
                fSingletonItemCount++;
                // In the main frame the separator follows the singletons, so it goes after the
                // first item. In a group frame it goes above them, at the first singleton index.
                if (fSingletonItemCount == 1) {
                    insertSeparator(getFirstSingletonIndex() + (fGroup != null ? 0 : 1));
                }
            } else {
                // Singletons of another group go, indented, right after their group's item at
                // their member position. If the group's item or the member is not found, nothing
                // is added.
                int groupIndex = getGroupIndex(added.getGroup());
                if (groupIndex == -1)
                    return;
                // Now that this listener is being notified, the newly added client
                // should in the "added" state and its preceding singletons in that group
                // should be in their "added" state so the index should be accurate.
                int memberIndex = added.getGroup().getSingletons().indexOf(added);
                if (memberIndex == -1)
                    return;
                add(new ToggleItem(added, true), groupIndex + memberIndex + 1);
                fGroupSingletonItemCount++;
            }
        }

        public void objectRemoved(DTNotifyingList source, DTClient removed, int index) {
            if (removed.getGroup() == fGroup) {
                int separatorIndex = getFirstSingletonIndex();
                boolean useSeparator = getMenuComponent(separatorIndex) instanceof JSeparator;
                // In a group frame the separator, when present, sits above the singletons, so the
                // items start one further down. In the main frame it sits below them, so the index
                // needs no shift.
                int useIndex = ((fGroup != null) && useSeparator ? separatorIndex + 1 : separatorIndex) + index;
                JMenuItem item = (JMenuItem)getMenuComponent(useIndex);
                remove(useIndex);
                fSingletonItemCount--;
                MJUtilities.dispose(item);
                // When the last singleton goes, its separator goes too. In the main frame the
                // separator has moved up to separatorIndex. In a group frame it is removed only if
                // it exists, since the constructor adds it only when some item was visible.
                if (fSingletonItemCount == 0) {
                    if (useSeparator || fGroup == null)
                        remove(separatorIndex);
                }
            } else {
                int groupIndex = getGroupIndex(removed.getGroup());
                if (groupIndex == -1)
                    return;
                // Now that this listener is being notified, the client has been removed from the list in the group,
                // so this index should still be accurate.
                int memberIndex = removed.getGroup().getSingletons().indexOf(removed);
                if (memberIndex == -1)
                    return;
                int useIndex = groupIndex + memberIndex + 1;
                JMenuItem item = (JMenuItem)getMenuComponent(useIndex);
                remove(useIndex);
                fGroupSingletonItemCount--;
                MJUtilities.dispose(item);
            }
        }

        public void objectMoved(DTNotifyingList source, DTClient moved, int fromIndex, int toIndex) {
            int from, to;
            if (moved.getGroup() == fGroup) {
                from = fromIndex + getFirstSingletonIndex();
                to = toIndex + getFirstSingletonIndex();
            } else {
                from = fromIndex + getGroupIndex(moved.getGroup()) + 1;
                to = toIndex + getGroupIndex(moved.getGroup()) + 1;
            }
            Component ic = getMenuComponent(from);
            remove(from);
            add(ic, to);
        }

        public void objectsReordered(DTNotifyingList source) {
        }
    }

    private class GroupListListener implements DTNotifyingList.Listener<DTGroup> {
        public GroupListListener() {
        }

        public void objectAdded(DTNotifyingList source, DTGroup added, int index) {
            List notifyingGroups = fDesktop.getNotifyingGroups();
            // The new group's item goes after the blocks of every earlier group, each block being
            // the group item plus one item per singleton. For example, two earlier groups with 2
            // and 0 singletons give an offset of 3 + 1 = 4.
            int groupIndex = 0;
            
            // Count the items of all earlier groups and their singletons.
            for (int i = 0, n = Math.min(index, notifyingGroups.size()); i < n; i++) {
                DTGroup curGrp = (DTGroup)notifyingGroups.get(i);
                if (curGrp != added)
                    groupIndex += (((Collection)curGrp.getSingletons()).size() + 1);
            }

            add(new ToggleItem(added), getFirstGroupIndex() + groupIndex);
            fGroupItemCount++;
            updateGroupSeparator();
        }

        public void objectRemoved(DTNotifyingList source, DTGroup removed, int index) {
            int groupIndex = getGroupIndex(removed);
            JMenuItem item = (JMenuItem)getMenuComponent(groupIndex);
            remove(groupIndex);
            fGroupItemCount--;
            MJUtilities.dispose(item);
            updateGroupSeparator();
        }

        // This method assumes that any client added or removed from the group
        // is done individually (not within a batch).
        public void objectMoved(DTNotifyingList source, DTGroup moved, int fromIndex, int toIndex) {

            // Remove all the items for this group first.
            Component[] items = new Component[moved.getSingletons().size()];
            // A group's singleton items directly follow its own item, so they are lifted out at
            // that fixed index before the group item is removed and re-added. They are then put
            // back right after its new position.
            int startIndex = getGroupIndex(moved) + 1;  // The group menu item should still be first
            for (int i = 0; i < items.length; i++) {
                items[i] = getMenuComponent(startIndex);
                remove(startIndex);
            }

            // Remove the group itself
            objectRemoved(source, moved, fromIndex);
            // And add it back.
            objectAdded(source, moved, toIndex);

            // Reinsert the items
            startIndex = getGroupIndex(moved) + 1;
            for (int i = 0; i < items.length; i++, startIndex++) {
                add(items[i], startIndex);
            }
        }
        
        public void objectsReordered(DTNotifyingList source) {
        }
    }

    public void menuSelected(MenuEvent e) {
        if (fLayoutMenu != null) {
            fLayoutMenu.setEnabled(fDesktop.getLayoutLibrary().layoutCount() > 0);
        }
        if (fOrganizeLayoutsAction != null) {
            fOrganizeLayoutsAction.setEnabled(fDesktop.getLayoutLibrary().userLayoutCount() > 0);
        }
        
        // If we're using the submenu, don't bother populating it until it's needed.
        // For the single-frame menu, add them in right now.
        if (fToolBarMenu == null && !fToolBarItemsAdded) {
            // Tool bar toggles are added lazily on the first open after each setClient, which
            // resets fToolBarItemsAdded. The insert point is taken before any toggles are added,
            // so a separator inserted there ends up above them.
            final int insert = getFirstToolBarIndex();

            if (fFrame.isMainFrame() || fClient == null) {
                if (fFrame.isMainFrame() || (fClient == null && fGroup != null && fGroup.offerToolBarToggles())) {
                    addToolBarToggles(fFrame.getToolBarContainer());
                }
                if (fFrame.isMainFrame() && fClient == null) {
                    DTSelectable selection = ((DTMultipleClientFrame)fFrame).getSelection();
                    if (selection instanceof DTGroup || selection instanceof DTDocuments) {
                        DTOccupant selOccupant = (DTOccupant)selection;
                        if (selOccupant.offerToolBarToggles())
                            addToolBarToggles(selOccupant.getInternalFrame().getToolBarContainer());
                    }
                }
            }
            if (fClient != null && fClient.offerToolBarToggles()) {
                if (fFrame instanceof DTSingleClientFrame) {
                    addToolBarToggles(fClient.getInternalFrame().getToolBarContainer());
                } else {
                    DTGroup group = fClient.getGroup();
                    if (group != null && group.hasDocumentContainer()) {
                        addToolBarToggles(group.getInternalFrame().getToolBarContainer());
                    }
                    if (fFrame.isMainFrame() && fClient.getToolBars().length > 0) {
                        addToolBarToggles(fClient.getInternalFrame().getToolBarContainer());
                    }
                }
            }
            // Only non-main frames get a separator above the tool bar items. It is counted in
            // fToolBarItemCount, so setClient removes it together with them.
            if (!fFrame.isMainFrame() && fToolBarItemCount > 0) {
                insertSeparator(insert);
                fToolBarItemCount++;
            }
            fToolBarItemsAdded = true;
        }

        // The status bar item is offered only while the frame has a status bar that is currently
        // hidden.
        boolean showStatusBar = fFrame.hasStatusBar() && !fFrame.isStatusBarVisible();

        fStatusBarToggleItem.setVisible(showStatusBar);
        fStatusBarToggleItem.setEnabled(showStatusBar);


        // We don't want to show the last Menu Component if it is a JSeparator
        // since it looks ugly.
        int lastOne = getMenuComponentCount();
        if(lastOne > 0) {
            if((getMenuComponent(lastOne-1)) instanceof JSeparator)
                remove(lastOne-1);
        }
        
    }

    public void menuDeselected(MenuEvent e) {}
    public void menuCanceled(MenuEvent e) {}
    
    private void addToolBarToggles(DTToolBarContainer tb) {
        if (tb == null)
            return;
        
        java.util.List actions = tb.getToggleActions();
        // Each container's toggles are appended after the tool bar items already added, so several
        // containers appear in call order.
        int insertionPoint = getFirstToolBarIndex() + fToolBarItemCount;
        for (int i = 0; i < actions.size(); i++) {
            // Each action is wrapped in a ChildAction whose name is then changed. setClient clears
            // the wrapper's parent when the item is removed.
            ChildAction child = new ChildAction((Action)actions.get(i));
            child.setName(tb.addTheWordToolBar(child.getName()));
            add(new MJCheckBoxMenuItem(child), insertionPoint++);
            fToolBarItemCount++;
        }
    }

    class ToolBarMenu extends MJMenu implements MenuListener {
        ToolBarMenu() {
            super(fDesktop.getString("menu.ToolBars"));
            addMenuListener(this);
        }

        public void menuSelected(MenuEvent e) {
            // The submenu is built only when it is empty, that is, on the first open after
            // clear(). The Customize item always ends it, with a separator only when toggles were
            // added above it.
            if (getMenuComponentCount() == 0) {
                if (fFrame.isMainFrame() || fClient == null) {
                    addToolBarToggles(fFrame.getToolBarContainer());
                    if (fFrame.isMainFrame() && fClient == null) {
                        DTSelectable selection = ((DTMultipleClientFrame)fFrame).getSelection();
                        if (selection instanceof DTGroup || selection instanceof DTDocuments) {
                            DTOccupant selOccupant = (DTOccupant)selection;
                            if (selOccupant.offerToolBarToggles())
                                addToolBarToggles(selOccupant.getInternalFrame().getToolBarContainer());
                        }
                    }
                }
                if (fClient != null && fClient.offerToolBarToggles()) {
                    if (fFrame instanceof DTSingleClientFrame) {
                        addToolBarToggles(fClient.getInternalFrame().getToolBarContainer());
                    } else {
                        DTGroup group = fClient.getGroup();
                        if (group != null && group.hasDocumentContainer()) {
                            addToolBarToggles(group.getInternalFrame().getToolBarContainer());
                        }
                        if (fFrame.isMainFrame() && fClient.getToolBars().length > 0) {
                            addToolBarToggles(fClient.getInternalFrame().getToolBarContainer());
                        }
                    }
                }
                if (this.getMenuComponentCount() > 0)
                    addSeparator();
                MJMenuItem customize = new MJMenuItem(fDesktop.getString("menuitem.Customize"));
                customize.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        fFrame.getDesktop().showToolBarCustomizationPanel(null);
                    }
                });
                add(customize);
            }
        }
        
        private void addToolBarToggles(DTToolBarContainer tb) {
            if (tb == null)
                return;
            Iterator iter = tb.getToggleActions().iterator();
            while (iter.hasNext())
                add(new MJCheckBoxMenuItem((Action)iter.next()));
        }

        /**
         * After clear() the submenu is empty, so it is rebuilt on the next open. The listener is
         * re-added only if it is no longer registered, so it stays registered once.
         */
        private void clear() {
            dispose();
            removeAll();
            if (!Arrays.asList(getMenuListeners()).contains(this))
                addMenuListener(this);
        }
        
        public void menuDeselected(MenuEvent e) {}
        public void menuCanceled(MenuEvent e) {}
    }
}
