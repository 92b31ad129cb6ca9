package com.mathworks.widgets.menus;

import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuGroupID;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.widgets.desk.DTMenuMergeTag;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Concrete implementation of MenuBuilder that creates a menu or popup with
 * distinct groups of items.
 *
 * The separators between groups serve as a visual cue indicating the group
 * such that it is obvious which menu items correspond to which group.
 * Separators and items that MenuBuilder added are removed and re-added each
 * time the contents change; other components in the menu are left alone.
 */
public final class DefaultMenuBuilder implements MenuBuilder
{
    /**
     * fGroups and fGroupList always hold the same IDs; the list fixes the display order and the
     * map holds each group's items.
     */
    private final MenuContainer fMenuContainer;
    private final Map<MenuGroupID, MenuGroup> fGroups;
    private final List<MenuGroupID> fGroupList;

    /**
     * An instance of MenuBuilder marks the items and separators it adds with this property.
     * It will use this property later to differentiate between components that
     * it added and other components that you may have added.
     */
    private static final String ADDED_BY_DEFAULT_MENU_BUILDER = "addedByDefaultMenuBuilder";

    /**
     * Constructor for creating a new, empty menu.
     *
     * @param groups IDs of the groups in which clients will add their menu items
     */
    public DefaultMenuBuilder(MenuGroupID... groups)
    {
        this(new MJMenu(), groups);
    }

    /**
     * Constructor for primary window menus ONLY.
     * @param label label for the menu
     * @param uniqueName unique string identifier for the menu
     * @param groups IDs of the groups in which clients will add their menu items
     */
    public DefaultMenuBuilder(String label, String uniqueName, MenuGroupID... groups)
    {
        this(new MJMenu(label), groups);
        getMenu().setName(uniqueName);
    }

    /**
     * Constructor for {@link Action}-generated menus ONLY.
     * @param action the action generating the menu
     * @param uniqueName the unique string identifier for the menu
     * @param groups groups in which clients will add their menu items
     */
    public DefaultMenuBuilder(Action action, String uniqueName, MenuGroupID... groups)
    {
        this(new MJMenu(action), groups);
        getMenu().setName(uniqueName);
    }

    /**
     * Constructor for a new menu that is given the merge tag.
     * @param tag the tag to set on the new menu
     * @param groupIds IDs of the groups in which clients will add their menu items
     */
    public DefaultMenuBuilder(DTMenuMergeTag tag, MenuGroupID... groupIds)
    {
        this(new MJMenu(), groupIds);
        // The chained constructor always wraps the new menu in a MenuMenuContainer, so this cast
        // holds.
        tag.setTag(((MenuMenuContainer)fMenuContainer).getMenu());
    }

    public DefaultMenuBuilder(MJMenu menu, MenuGroupID... groups)
    {
        this(new MenuMenuContainer(menu), groups);
    }

    public DefaultMenuBuilder(MJPopupMenu popup, MenuGroupID... groups)
    {
        this(new PopupMenuMenuContainer(popup), groups);
    }

    /**
     * Constructor for a builder filling the given menu container.
     *
     * @param groups IDs of the groups in which clients will add their menu items
     */
    private DefaultMenuBuilder(MenuContainer menuContainer, MenuGroupID... groups)
    {
        fMenuContainer = menuContainer;
        fGroups = new HashMap<MenuGroupID, MenuGroup>();
        fGroupList = new ArrayList<MenuGroupID>();

        // The varargs order becomes the display order. A repeated ID throws
        // IllegalArgumentException; with no IDs, every add throws until a group is inserted.
        for (final MenuGroupID group : groups)
        {
            insertNextGroup(group);
        }
    }

    public MJMenuItem add(MenuGroupID groupID, Action action)
    {
        // An unknown group throws. Each add rebuilds the whole menu, so the items show at once.
        MJMenuItem item = getGroup(groupID).add(action);

        refresh();

        return item;
    }

    public Component add(MenuGroupID groupID, Component component)
    {
        // The component is stored as given. Only a JComponent gets the marker, so any other
        // component is not removed on refresh.
        getGroup(groupID).add(component);

        refresh();

        return component;
    }

    public void insertNextGroup(MenuGroupID groupID)
    {
        // Inserting a group never refreshes; an empty group adds nothing to the menu anyway.
        insertGroup(fGroupList.size(), groupID);
    }

    public void insertGroupBefore(MenuGroupID before, MenuGroupID groupID)
    {
        if (fGroupList.indexOf(before) == -1)
        {
            throw new IllegalArgumentException("Group ID \"" + before + "\" is not in the list of groups");
        }

        insertGroup(fGroupList.indexOf(before), groupID);
    }

    public void insertGroupAfter(MenuGroupID after, MenuGroupID groupID)
    {
        int insertAt = fGroupList.indexOf(after);

        if (insertAt == -1)
        {
            throw new IllegalArgumentException("Group ID \"" + after + "\" is not in the list of groups");
        }

        // Example: with groups [A, B], insertGroupAfter(A, C) gives [A, C, B].
        insertGroup(insertAt + 1, groupID);
    }

    public MJMenu getMenu()
    {
        if (!(fMenuContainer instanceof MenuMenuContainer))
        {
            throw new IllegalStateException("This MenuBuilder was not constructed to return a JMenu.");
        }

        return ((MenuMenuContainer)fMenuContainer).getMenu();
    }

    public MJPopupMenu getPopupMenu()
    {
        if (!(fMenuContainer instanceof PopupMenuMenuContainer))
        {
            throw new IllegalStateException("This MenuBuilder was not constructed to return a JPopupMenu.");
        }

        return ((PopupMenuMenuContainer)fMenuContainer).getPopup();
    }

    public boolean isEmpty()
    {
        // With no groups at all, the builder counts as empty.
        boolean isEmpty = true;

        for (final MenuGroup group : fGroups.values())
        {
            isEmpty &= group.isEmpty();
        }

        return isEmpty;
    }

    /**
     * Remove all items contributed to this menu by MenuBuilder. Does not remove
     * items added manually.
     *
     * WARNING: Use with caution. It is highly recommended that you take no
     * action on the DefaultMenuBuilder after calling clearContents() because
     * the results may be unpredictable.
     */
    public void clearContents()
    {
        for (final MenuGroupID groupID : fGroupList)
        {
            // Groups stay registered; only their items are dropped, and refresh then strips them
            // from the menu.
            fGroups.get(groupID).clear();
        }

        refresh();
    }

    private void insertGroup(int index, MenuGroupID groupID)
    {
        if (fGroups.containsKey(groupID))
        {
            throw new IllegalArgumentException("Group ID \"" + groupID + "\" already exists in the list of groups");
        }

        fGroups.put(groupID, new MenuGroup());
        fGroupList.add(index, groupID);
    }

    private MenuGroup getGroup(MenuGroupID groupID)
    {
        final MenuGroup group = fGroups.get(groupID);

        if (group == null)
        {
            throw new IllegalArgumentException("Group \"" + groupID + "\" doesn't exist; must be created via insertGroupAfter or insertGroupBefore");
        }

        return group;
    }

    private void refresh()
    {
        // Removing first keeps old builder items and separators from piling up. Items added by
        // hand stay put, and builder items are appended after them.
        fMenuContainer.removeAddedItems();

        for (final MenuGroupID groupID : fGroupList)
        {
            fGroups.get(groupID).addToMenuContainer(fMenuContainer);
        }
    }

    private static void markAsAdded(Component component)
    {
        if (component instanceof JComponent)
        {
            ((JComponent)component).putClientProperty(ADDED_BY_DEFAULT_MENU_BUILDER, true);
        }
    }

    private static boolean shouldRemoveComponent(Component component)
    {
        return (component instanceof JComponent) &&
                (((JComponent)component).getClientProperty(ADDED_BY_DEFAULT_MENU_BUILDER) != null);
    }

    private static void addSeparatorAndMarkAsAdded(JPopupMenu popup)
    {
        popup.addSeparator();
        // Mark the separator as one that MenuBuilder may later remove.
        int separatorIndexInComponents = popup.getComponentCount() - 1;
        // The separator just added is the last component, so it gets the marker and is removed on
        // the next refresh.
        markAsAdded((JComponent)popup.getComponents()[separatorIndexInComponents]);
    }

    private static void removeAddedItems(JPopupMenu popup)
    {
        // getComponents() returns a copy of the array, so removing components inside the loop
        // skips none.
        for (final Component component : popup.getComponents())
        {
            if (shouldRemoveComponent(component))
            {
                popup.remove(component);
            }
        }
    }

    private static Component getLastItem(JPopupMenu popup)
    {
        // Returns null for an empty popup.
        return (popup.getComponentCount() == 0) ? null : popup.getComponents()[popup.getComponentCount() - 1];
    }

    private static class MenuGroup
    {
        private final List<Component> fItems;

        private MenuGroup()
        {
            fItems = new ArrayList<Component>();
        }

        private MJMenuItem add(Action action)
        {
            MJMenuItem item = new MJMenuItem(action);
            add(item);
            return item;
        }

        // Generalization of add(Action) that doesn't have to be a menu item.
        private Component add(Component component)
        {
            markAsAdded(component);
            fItems.add(component);

            return component;
        }

        private boolean isEmpty()
        {
            return fItems.isEmpty();
        }

        private void clear()
        {
            fItems.clear();
        }

        private void addToMenuContainer(MenuContainer menuContainer)
        {
            if (!isEmpty())
            {
                // No leading separator for the first item, and none after an existing separator.
                // Example: A has 2 items, B is empty, C has 1, giving A1, A2, separator, C1.
                // Hand-added items count too, so a separator follows them.
                if ( menuContainer.getMenuItemCount() > 0 &&
                     !(menuContainer.getLastItem() instanceof JPopupMenu.Separator) )
                {
                    menuContainer.addSeparator();
                }

                for (final Component item : fItems)
                {
                    menuContainer.addMenuItem(item);
                }
            }
        }
    }

    private static class MenuMenuContainer implements MenuContainer
    {
        private final MJMenu fMenu;

        private MenuMenuContainer(MJMenu menu)
        {
            fMenu = menu;
        }

        public MJMenu getMenu()
        {
            return fMenu;
        }

        public int getMenuItemCount()
        {
            // Counts the popup's components, the same ones getLastItem and removeAddedItems look
            // at.
            return fMenu.getMenuComponentCount();
        }

        public void addMenuItem(Component item)
        {
            fMenu.add(item);
        }

        public void addSeparator()
        {
            // Added through the popup so the new separator is its last component and can be
            // marked.
            addSeparatorAndMarkAsAdded(fMenu.getPopupMenu());
        }

        public void removeAddedItems()
        {
            DefaultMenuBuilder.removeAddedItems(fMenu.getPopupMenu());
        }

        public Component getLastItem()
        {
            return DefaultMenuBuilder.getLastItem(fMenu.getPopupMenu());
        }
    }

    private static class PopupMenuMenuContainer implements MenuContainer
    {
        private final MJPopupMenu fPopup;

        private PopupMenuMenuContainer(MJPopupMenu popup)
        {
            fPopup = popup;
        }

        public MJPopupMenu getPopup()
        {
            return fPopup;
        }

        public int getMenuItemCount()
        {
            return fPopup.getComponentCount();
        }

        public void addMenuItem(Component item)
        {
            fPopup.add(item);
        }

        public void addSeparator()
        {
            addSeparatorAndMarkAsAdded(fPopup);
        }

        public void removeAddedItems()
        {
            DefaultMenuBuilder.removeAddedItems(fPopup);
        }

        public Component getLastItem()
        {
            return DefaultMenuBuilder.getLastItem(fPopup);
        }
    }

    /**
     * Lets MenuGroup and refresh fill a JMenu or a popup the same way.
     */
    private interface MenuContainer
    {
        int getMenuItemCount();
        void addMenuItem(Component item);
        void addSeparator();
        void removeAddedItems();

        Component getLastItem();
    }
}
