package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.util.Log;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.TableConfigurationSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a file view's table layout in settings: grouping, sorting, the visible columns, their
 * order and sizes, and the groups opened and closed. A setting never written leaves that part of
 * the layout as the table has it.
 */
public class ExplorerTableConfigurationSerializer implements TableConfigurationSerializer<FileSystemEntry> {
    private final Setting<String> fGroupColumn;
    private final Setting<String> fGroupMode;
    private final Setting<String> fSortColumn;
    private final Setting<Boolean> fSortDescending;
    private final Setting<String[]> fVisibleColumns;
    private final Setting<String[]> fColumnOrder;
    private final Setting<String[]> fColumnSizes;
    private final Setting<String[]> fOpenGroups;
    private final Setting<String[]> fClosedGroups;

    public ExplorerTableConfigurationSerializer(Setting<String> groupColumn, Setting<String> groupMode,
                                                Setting<String> sortColumn, Setting<Boolean> sortDescending,
                                                Setting<String[]> visibleColumns, Setting<String[]> columnOrder,
                                                Setting<String[]> columnSizes, Setting<String[]> openGroups,
                                                Setting<String[]> closedGroups) {
        fGroupColumn = groupColumn;
        fGroupMode = groupMode;
        fSortColumn = sortColumn;
        fSortDescending = sortDescending;
        fVisibleColumns = visibleColumns;
        fColumnOrder = columnOrder;
        fColumnSizes = columnSizes;
        fOpenGroups = openGroups;
        fClosedGroups = closedGroups;
    }

    public void save(GroupingTableConfiguration<FileSystemEntry> configuration) {
        try {
            GroupingTableColumn<FileSystemEntry> group = configuration.getGroupColumn();
            GroupingMode<FileSystemEntry> mode = configuration.getGroupMode();
            fGroupColumn.set(group == null ? "" : group.getKey());
            fGroupMode.set(group == null || mode == null ? "" : mode.getKey());
            GroupingTableColumn<FileSystemEntry> sort = configuration.getSortColumn();
            fSortColumn.set(sort == null ? "" : sort.getKey());
            fSortDescending.set(configuration.isSortedDescending());
            List<String> visible = new ArrayList<String>();
            List<String> sizes = new ArrayList<String>();
            for (GroupingTableColumn<FileSystemEntry> column : configuration.getVisibleColumns()) {
                visible.add(column.getKey());
                GroupingTableConfiguration.ColumnSize size = configuration.getColumnSize(column);
                if (size != null && size.isConfigured() && !size.isFixed()) {
                    sizes.add(column.getKey() + "=" + size.getSize());
                }
            }
            fVisibleColumns.set(visible.toArray(new String[0]));
            fColumnSizes.set(sizes.toArray(new String[0]));
            List<String> order = new ArrayList<String>();
            for (GroupingTableColumn<FileSystemEntry> column : configuration.getAllColumns()) {
                order.add(column.getKey());
            }
            fColumnOrder.set(order.toArray(new String[0]));
            fOpenGroups.set(keys(configuration.getExpandedGroups()));
            fClosedGroups.set(keys(configuration.getCollapsedGroups()));
        } catch (SettingException x) {
            Log.logException(x);
        }
    }

    private static String[] keys(Set<Group<FileSystemEntry>> groups) {
        List<String> keys = new ArrayList<String>();
        for (Group<FileSystemEntry> group : groups) {
            keys.add(group.getKey());
        }
        return keys.toArray(new String[0]);
    }

    public void load(GroupingTableConfiguration<FileSystemEntry> configuration) {
        String[] order = get(fColumnOrder);
        if (order != null) {
            configuration.setColumnDisplayOrderByKeys(Arrays.asList(order));
        }
        String[] visible = get(fVisibleColumns);
        if (visible != null) {
            List<String> keys = Arrays.asList(visible);
            for (GroupingTableColumn<FileSystemEntry> column : configuration.getAllColumns()) {
                if (column.canHide()) {
                    configuration.setColumnVisible(column, keys.contains(column.getKey()));
                }
            }
        }
        String[] sizes = get(fColumnSizes);
        if (sizes != null) {
            Map<GroupingTableColumn<FileSystemEntry>, Integer> map = new HashMap<GroupingTableColumn<FileSystemEntry>, Integer>();
            for (String size : sizes) {
                int equals = size.lastIndexOf('=');
                GroupingTableColumn<FileSystemEntry> column = equals < 0 ? null
                        : configuration.getColumnByKey(size.substring(0, equals));
                if (column != null) {
                    map.put(column, Integer.valueOf(size.substring(equals + 1)));
                }
            }
            configuration.setColumnSizes(map);
        }
        String sortKey = get(fSortColumn);
        GroupingTableColumn<FileSystemEntry> sort = sortKey == null ? null : configuration.getColumnByKey(sortKey);
        if (sort != null) {
            Boolean descending = get(fSortDescending);
            configuration.setSortColumnAndDescending(sort, descending != null && descending);
        }
        String groupKey = get(fGroupColumn);
        GroupingTableColumn<FileSystemEntry> group = groupKey == null ? null : configuration.getColumnByKey(groupKey);
        String modeKey = get(fGroupMode);
        if (group != null && modeKey != null && group.getGroupingModeByKey(modeKey) != null) {
            configuration.setGroupMode(group, group.getGroupingModeByKey(modeKey));
        }
        setExpanded(configuration, get(fOpenGroups), true);
        setExpanded(configuration, get(fClosedGroups), false);
    }

    private static void setExpanded(GroupingTableConfiguration<FileSystemEntry> configuration, String[] keys,
                                    boolean expanded) {
        if (keys != null) {
            for (String key : keys) {
                configuration.setExpanded(new Group<FileSystemEntry>(key, key), expanded);
            }
        }
    }

    /** The setting's value, or null when it was never written. */
    private static <T> T get(Setting<T> setting) {
        try {
            return setting.get();
        } catch (SettingException x) {
            return null;
        }
    }
}
