/*
 * Builds the check-box menu items that let a user group, sort, and show or hide the columns and
 * vertical attributes of a grouping table's configuration, and keeps them in step with it. The
 * constructor creates the fixed stop-grouping and direction items, then fills four per-column
 * maps. A listener on the configuration refreshes every item's checked and enabled state on each
 * property change. It also rebuilds the maps when the set of columns or vertical attributes
 * changes. The create and add methods refresh the states and place the current items into a menu.
 * Each item's action writes back to the configuration, and dispose detaches the listener.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Disposable;
import com.mathworks.util.MulticastChangeListener;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.ChangeEvent;

/**
 * The grouping, sorting and column visibility actions available on the columns of a GroupingTable.
 */
public final class ColumnActions<T> implements Disposable
{
    /**
     * Every action and every refresh reads the configuration again through
     * fModel.getConfiguration() instead of keeping a copy of it.
     */
    private final GroupingTableModel<T> fModel;

    private final MJAbstractAction fStopGroupingAction;

    private final MJCheckBoxMenuItem fSortAscendingItem;
    private final MJCheckBoxMenuItem fSortDescendingItem;

    /**
     * All four maps are refilled by initializeColumnSpecificActions. LinkedHashMap keeps insertion
     * order, which is the columns' default order, so menus list their items in that order.
     */
    private final Map<GroupingMode<T>, MJCheckBoxMenuItem> fGroupItems;
    private final Map<GroupingTableColumn<T>, MJCheckBoxMenuItem> fSortItems;
    private final Map<GroupingTableColumn<T>, MJCheckBoxMenuItem> fShowColumnItems;
    private final Map<VerticalAttribute<T>, MJCheckBoxMenuItem> fShowVerticalAttributeItems;

    /**
     * Fired with this object as the source at the end of every rebuild of the per-column maps.
     */
    private final MulticastChangeListener fChangeListeners;
    /**
     * Added to the configuration in the constructor and removed only in dispose.
     */
    private final PropertyChangeListener fPropertyChangeListener;

    ColumnActions(GroupingTableModel<T> model)
    {
        fModel = model;

        fSortItems = new LinkedHashMap<>();
        fShowColumnItems = new LinkedHashMap<>();
        fShowVerticalAttributeItems = new LinkedHashMap<>();
        fGroupItems = new LinkedHashMap<>();
        // Enabled only while a group mode is set; updateStates handles this.
        fStopGroupingAction = new MJAbstractAction(GroupingTableResources.getString("table.stopGrouping")){
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                fModel.getConfiguration().ungroup();
            }
        };
        fStopGroupingAction.setComponentName("StopGrouping");

        // This acts only when a sort column exists and the sort is currently descending; it then
        // toggles that same column to flip the direction. Choosing Ascending while the sort is
        // already ascending does nothing, so this item can never clear the sort.
        fSortAscendingItem = new MJCheckBoxMenuItem(new MJAbstractAction(GroupingTableResources.getString("table.sortAscending")){
            @Override
            public void actionPerformed(ActionEvent e)
            {
                GroupingTableConfiguration<T> configuration = fModel.getConfiguration();
                if (configuration.getSortColumn() != null)
                {
                    if (configuration.isSortedDescending())
                    {
                        configuration.setSortColumnOrToggleDirection(configuration.getSortColumn());
                    }
                }
            }
        });
        fSortAscendingItem.setName("sort.ascending");
        // Mirror of the ascending action: it toggles only when a sort column exists and the sort
        // is currently ascending.
        fSortDescendingItem = new MJCheckBoxMenuItem(new MJAbstractAction(GroupingTableResources.getString("table.sortDescending")){
            @Override
            public void actionPerformed(ActionEvent e)
            {
                GroupingTableConfiguration<T> configuration = fModel.getConfiguration();
                if (configuration.getSortColumn() != null)
                {
                    if (!configuration.isSortedDescending())
                    {
                        configuration.setSortColumnOrToggleDirection(configuration.getSortColumn());
                    }
                }
            }
        });
        fSortDescendingItem.setName("sort.descending");

        // Created before the first rebuild, because initializeColumnSpecificActions fires it at
        // its end.
        fChangeListeners = new MulticastChangeListener();
        initializeColumnSpecificActions();

        fPropertyChangeListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                // Any property change refreshes the checked states. Only these two property names
                // rebuild the item maps; every other change keeps the existing items and only
                // updates their states.
                updateStates();
                if(e.getPropertyName().equals("all-columns") || e.getPropertyName().equals("all-vertical-attributes"))
                {
                    initializeColumnSpecificActions();
                }
            }
        };

        // Added last, after every field is assigned, so an event arriving now finds all the maps
        // and items in place.
        fModel.getConfiguration().addPropertyChangeListener(fPropertyChangeListener);
    }

    @Override
    public void dispose()
    {
        fModel.getConfiguration().removePropertyChangeListener(fPropertyChangeListener);
    }

    /**
     * Clears all four maps and rebuilds them from the configuration. It walks the columns in
     * default order, then the vertical attributes, and notifies fChangeListeners when done.
     */
    private void initializeColumnSpecificActions()
    {
        fSortItems.clear();
        fShowColumnItems.clear();
        fGroupItems.clear();
        fShowVerticalAttributeItems.clear();

        // These sets remove duplicates across columns: sort items by display name, group items by
        // mode key. Only the first column in default order with a given name or key gets the item.
        Set<String> sortNames = new TreeSet<>();
        Set<String> groupingModeKeys = new TreeSet<>();

        final GroupingTableConfiguration<T> configuration = fModel.getConfiguration();
        for (final GroupingTableColumn<T> column : configuration.getAllColumnsInDefaultOrder())
        {
            // Vertical attribute columns get their show items from the attribute loop below, and
            // no sort, show or group items here.
            if (configuration.isVerticalAttributeColumn(column))
            {
                continue;
            }

            String sortName = column.getName();

            // If the column only offers a single sort option, use the sort option
            // as the name instead of the column name.
            if (column.getGroupingModes().size() == 1)
            {
                sortName = column.getGroupingModes().get(0).getName();
            }

            // Example: if two columns each have one grouping mode named "Date", both sort names
            // are "Date". The second add returns false, so only the first column gets a sort item.
            if (sortNames.add(sortName))
            {
                MJCheckBoxMenuItem sortItem = new MJCheckBoxMenuItem(new MJAbstractAction(sortName)
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // The direction items above call this same method with the current sort
                        // column to flip its direction.
                        fModel.getConfiguration().setSortColumnOrToggleDirection(column);
                    }
                });
                sortItem.setName("Sort" + column.getKey());
                fSortItems.put(column, sortItem);
            }

            // Only columns that report canHide appear in the show menu. The action toggles against
            // the configuration's current visibility, not against the check box's own state.
            if (column.canHide())
            {
                MJCheckBoxMenuItem showItem = new MJCheckBoxMenuItem(new MJAbstractAction(column.getName())
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        GroupingTableConfiguration<T> configuration = fModel.getConfiguration();
                        configuration.setColumnVisible(column, !configuration.isColumnVisible(column));
                    }
                });
                showItem.setName("Show" + column.getKey());
                fShowColumnItems.put(column, showItem);
            }

            for(final GroupingMode<T> mode: column.getGroupingModes())
            {
                // A mode whose key was already seen on an earlier column is skipped, so its item
                // always targets the first column that offered that key.
                if(!groupingModeKeys.add(mode.getKey()))
                {
                    continue;
                }

                MJCheckBoxMenuItem groupItem = new MJCheckBoxMenuItem(new MJAbstractAction(mode.getName())
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        fModel.getConfiguration().setGroupMode(column, mode);
                    }
                });
                groupItem.setName("Group" + column.getKey());
                // Keyed by mode, so updateStates checks this item when the configuration's group
                // mode equals that mode.
                fGroupItems.put(mode, groupItem);
            }
        }

        // Every vertical attribute gets a show item, with no canHide check. Its visibility is
        // toggled from isVerticalAttributeOrColumnVisible.
        for (final VerticalAttribute<T> attribute : configuration.getAllVerticalAttributes())
        {
            MJCheckBoxMenuItem showItem = new MJCheckBoxMenuItem(new MJAbstractAction(attribute.getName())
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    GroupingTableConfiguration<T> configuration = fModel.getConfiguration();
                    configuration.setVerticalAttributeVisible(attribute, !configuration.isVerticalAttributeOrColumnVisible(attribute));
                }
            });
            showItem.setName("Show" + attribute.getKey());
            fShowVerticalAttributeItems.put(attribute, showItem);
        }

        // Sent once the maps are complete, including the call made during construction.
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }

    /**
     * Returns the "Group By" menu
     */
    public MJMenu createGroupingMenu()
    {
        // Each call builds a new menu around the same shared item objects.
        MJMenu menu = new MJMenu(GroupingTableResources.getString("table.groupByMenu"));
        menu.setName("menu.group");
        // The states are refreshed first, so the checks match the configuration at the moment the
        // menu is built.
        updateStates();
        menu.add(fStopGroupingAction);
        menu.addSeparator();
        for (MJCheckBoxMenuItem item : fGroupItems.values())
        {
            menu.add(item);
        }
        return menu;
    }

    /**
     * Returns the "Sort By" menu
     */
    public MJMenu createSortingMenu()
    {
        MJMenu menu = new MJMenu(GroupingTableResources.getString("table.sortByMenu"));
        menu.setName("menu.sort");
        updateStates();
        for (MJCheckBoxMenuItem item : fSortItems.values())
        {
            menu.add(item);
        }
        // The separator splits the column choices from the two direction items.
        menu.addSeparator();
        menu.add(fSortAscendingItem);
        menu.add(fSortDescendingItem);
        return menu;
    }

    /**
     * Returns the menu for choosing the visible columns
     */
    public MJMenu createShowMenu()
    {
        MJMenu menu = new MJMenu(GroupingTableResources.getString("table.chooseColumns"));
        menu.setName("menu.show");
        addShowItems(menu);
        return menu;
    }

    /**
     * Same content as the MJPopupMenu overload below: first the column show items, then the
     * vertical attribute items.
     */
    private void addShowItems(MJMenu menu)
    {
        updateStates();
        for (MJCheckBoxMenuItem item : fShowColumnItems.values())
        {
            menu.add(item);
        }

        for (MJCheckBoxMenuItem item : fShowVerticalAttributeItems.values())
        {
            menu.add(item);
        }
    }

    /**
     * Adds the Show menu options into the given menu
     */
    void addShowItems(MJPopupMenu menu)
    {
        updateStates();
        for (MJCheckBoxMenuItem item : fShowColumnItems.values())
        {
            menu.add(item);
        }

        for (MJCheckBoxMenuItem item : fShowVerticalAttributeItems.values())
        {
            menu.add(item);
        }
    }

    /**
     * Copies the configuration's group mode, sort column, sort direction and visibility into every
     * item's selected and enabled flags. It goes through MJUtilities.runOnEventDispatchThread
     * because it changes Swing components.
     */
    private void updateStates()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                final GroupingTableConfiguration<T> configuration = fModel.getConfiguration();

                // Read once, so every group item and every sort item is compared against the same
                // values.
                final GroupingMode<T> groupMode = configuration.getGroupMode();
                final GroupingTableColumn<T> sortColumn = configuration.getSortColumn();
                final List<GroupingTableColumn<T>> visible = configuration.getVisibleColumns();

                fStopGroupingAction.setEnabled(configuration.getGroupMode() != null);
                for (Map.Entry<GroupingMode<T>, MJCheckBoxMenuItem> entry : fGroupItems.entrySet())
                {
                    // A null group mode unchecks every group item; otherwise only the item whose
                    // key equals the mode is checked.
                    entry.getValue().setSelected(groupMode != null && groupMode.equals(entry.getKey()));
                }

                for (Map.Entry<GroupingTableColumn<T>, MJCheckBoxMenuItem> entry : fSortItems.entrySet())
                {
                    entry.getValue().setSelected(sortColumn != null && sortColumn.equals(entry.getKey()));
                }

                for (Map.Entry<GroupingTableColumn<T>, MJCheckBoxMenuItem> entry : fShowColumnItems.entrySet())
                {
                    // A column item is checked exactly when its column appears in the visible
                    // list.
                    entry.getValue().setSelected(visible.contains(entry.getKey()));
                }

                for (Map.Entry<VerticalAttribute<T>, MJCheckBoxMenuItem> entry : fShowVerticalAttributeItems.entrySet())
                {
                    entry.getValue().setSelected(configuration.isVerticalAttributeOrColumnVisible(entry.getKey()));
                }

                // Only one sorting can happen at a time, so only one of these should be selected
                fSortAscendingItem.setEnabled(sortColumn != null);
                fSortDescendingItem.setEnabled(sortColumn != null);
                // The direction checks follow the flag even when there is no sort column; the
                // items are just disabled then. Example: with no sort column and
                // isSortedDescending false, Ascending shows as checked but greyed out.
                fSortAscendingItem.setSelected(!configuration.isSortedDescending());
                fSortDescendingItem.setSelected(configuration.isSortedDescending());
            }
        });
    }
}
