/*
 * Saves and restores a file table's layout to per-project preferences: which columns and vertical
 * attributes are hidden, column order, column widths and, in flat view only, the grouping column
 * and mode. Every setting except grouping has two stored copies, one for flat view and one for
 * tree view. The Flattenable's isFlat answer at the moment of each call picks the copy that save
 * and load use. save writes only while enabled, but load always applies stored values. Each view's
 * hidden-column preference has its own read-write lock, shared by save and by the public methods
 * that add a hidden key or count hidden columns.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.Flattenable;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectTreeViewPreference;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.TableConfigurationSerializer;
import com.mathworks.widgets.grouptable.VerticalAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class ProjectTreeViewConfigurationSerializer implements TableConfigurationSerializer<FileSystemEntry> {
    /**
     * Hidden-key lists for each view; their defaults come from getFlatViewColumnsToHide and
     * getTreeViewColumnsToHide.
     */
    private final ProjectTreeViewPreference fColumnVisibilityPreferenceFlat;   
    private final ProjectTreeViewPreference fColumnVisibilityPreferenceTree;   
    private final ProjectTreeViewPreference fColumnSizesPreference;
    private final ProjectTreeViewPreference fColumnSizesPreferenceFlat;
    private final ProjectTreeViewPreference fColumnOrderPreference;
    private final ProjectTreeViewPreference fColumnOrderPreferenceFlat;
    /**
     * Only the two visibility preferences are guarded; size, order and grouping preferences are
     * read and written without locking.
     */
    private final ReentrantReadWriteLock fColumnVisibilityPreferenceFlatReadWriteLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock fColumnVisibilityPreferenceTreeReadWriteLock = new ReentrantReadWriteLock();
    private final ProjectTreeViewPreference fGroupByPreference;
    private final Flattenable fFlattenable;
    /**
     * Gates save only; load ignores it. Starts true.
     */
    private boolean fEnabled;

    public ProjectTreeViewConfigurationSerializer(ProjectInstancePreferenceStorage projectStorage,
                                                  String categoryName,
                                                  final Flattenable flattenable) {


        this.fFlattenable = flattenable;
        // Tree-view preferences use the bare names and the flat-view copies add an F suffix, so
        // both views keep separate layouts under the same category.
        this.fColumnSizesPreference = new ProjectTreeViewPreference(projectStorage, categoryName, "ColumnSizeMap", "");
        this.fColumnOrderPreference = new ProjectTreeViewPreference(projectStorage, categoryName, "ColumnOrder", "");
        // Default hidden keys come from a protected method, so a subclass can change what starts
        // hidden.
        this.fColumnVisibilityPreferenceTree = new ProjectTreeViewPreference(projectStorage, categoryName, "ColumnsInvisible", getTreeViewColumnsToHide());

        this.fColumnSizesPreferenceFlat = new ProjectTreeViewPreference(projectStorage, categoryName, "ColumnSizeMapF", "");
        this.fColumnOrderPreferenceFlat = new ProjectTreeViewPreference(projectStorage, categoryName, "ColumnOrderF", "");
        this.fColumnVisibilityPreferenceFlat = new ProjectTreeViewPreference(projectStorage, categoryName, "ColumnsInvisibleF", getFlatViewColumnsToHide());

        // The single grouping preference serves flat view only, because saveGroupingStatus and
        // loadGroupingStatus return early in tree view.
        this.fGroupByPreference = new ProjectTreeViewPreference(projectStorage, categoryName, "GroupBy", getDefaultGroupingMode());

        this.fEnabled = true;
    }

    /**
     * Same as the tree-view default except that "projectFilePath" stays visible.
     */
    protected String[] getFlatViewColumnsToHide() {
        return new String[]{"projectType", "size", "modified"};

    }

    protected String[] getTreeViewColumnsToHide() {
        return new String[]{"projectFilePath", "projectType", "size", "modified"};

    }

    /**
     * A subclass may return the two-entry form, column key then grouping-mode key, that
     * saveGroupingStatus writes and loadGroupingStatus expects.
     */
    protected String[] getDefaultGroupingMode() {
        return new String[0];
    }

    /**
     * Turning this off stops save from writing anything; load still applies what was stored
     * earlier.
     */
    public void enable(boolean enabled) {
        this.fEnabled = enabled;
    }

    
    /**
     * Each step chooses the flat or tree preference from isFlat at the time of its own call.
     */
    public void save(GroupingTableConfiguration<FileSystemEntry> configuration) {

        if (this.fEnabled) {
            saveInvisibleColumns(configuration);
            saveColumnOrder(configuration);
            saveColumnSizes(configuration);

            saveGroupingStatus(configuration);
        }

    }

    
    /**
     * Runs whether or not saving is enabled, restoring visibility, then order, then sizes, then
     * grouping.
     */
    public void load(GroupingTableConfiguration<FileSystemEntry> configuration) {


        hideInvisibleColumns(configuration);
        loadColumnOrder(configuration);
        loadColumnSizes(configuration);

        loadGroupingStatus(configuration);
    }

    /**
     * If the view switches between save and load, load reads the other view's copy, not the values
     * just saved.
     */
    private ProjectTreeViewPreference getColumnSizePreference() {
        if (this.fFlattenable.isFlat()) {
            return fColumnSizesPreferenceFlat;
        } else {
            return fColumnSizesPreference;
        }
    }

    private ProjectTreeViewPreference getColumnOrderPreference() {
        if (this.fFlattenable.isFlat()) {
            return fColumnOrderPreferenceFlat;
        } else {
            return fColumnOrderPreference;
        }
    }

    private ProjectTreeViewPreference getColumnVisibilityPreference() {
        if (this.fFlattenable.isFlat()) {
            return fColumnVisibilityPreferenceFlat;
        } else {
            return fColumnVisibilityPreferenceTree;
        }
    }

    /**
     * In tree view nothing is written, so the stored flat-view grouping survives. With no group
     * column both entries are written as empty strings; with a column but no mode, only the mode
     * entry is empty.
     */
    private void saveGroupingStatus(GroupingTableConfiguration<FileSystemEntry> configuration) {
        if (!this.fFlattenable.isFlat()) {

            return;
        }
        final GroupingTableColumn groupColumn = configuration.getGroupColumn();
        String groupColumnKey = "";
        String groupModeKey = "";

        if (groupColumn != null) {
            groupColumnKey = groupColumn.getKey();
            final GroupingMode groupMode = configuration.getGroupMode();
            if (groupMode != null) groupModeKey = groupMode.getKey();

        }

        this.fGroupByPreference.setStringArray(new String[]{groupColumnKey, groupModeKey});


    }

    /**
     * Anything other than exactly two non-empty entries leaves the configuration's grouping
     * untouched; the ["", ""] written when nothing is grouped therefore does not clear an existing
     * grouping.
     */
    private void loadGroupingStatus(GroupingTableConfiguration<FileSystemEntry> configuration) {
        if (!this.fFlattenable.isFlat()) {
            return;
        }
        final String[] prefStr = this.fGroupByPreference.getStringArray();
        if (prefStr.length != 2) {
            return;
        }

        final String prefGroupColumnKey = prefStr[0];
        final String prefGroupModeKey = prefStr[1];
        if (!isPopulatedString(prefGroupColumnKey) || !isPopulatedString(prefGroupModeKey)) {
            return;
        }

        final List<GroupingTableColumn<FileSystemEntry>> allColumns = configuration.getAllColumns();

        // Stops at the first column whose key matches; if that column does not know the mode key,
        // no grouping is set and no further columns are tried.
        for (final GroupingTableColumn<FileSystemEntry> column : allColumns) {
            if (column.getKey().equals(prefGroupColumnKey)) {
                final GroupingMode groupMode = column.getGroupingModeByKey(prefGroupModeKey);
                if (groupMode != null) {
                    configuration.setGroupMode(column, groupMode);
                }
                break;
            }
        }
    }

    /**
     * False for null and for "".
     */
    private static boolean isPopulatedString(String str) {
        return str != null && !str.isEmpty();
    }

    /**
     * Overwrites the whole stored size map for the current view with one entry per column.
     */
    private void saveColumnSizes(GroupingTableConfiguration<FileSystemEntry> configuration) {

        final List<GroupingTableColumn<FileSystemEntry>> allColumns = configuration.getAllColumns();
        final Map<String, String> sizesToSave = getSizesToSave(configuration, allColumns);


        final ProjectTreeViewPreference preference = getColumnSizePreference();
        preference.setStringMap(sizesToSave);
    }

    /**
     * Columns missing from the stored map are left out of the map passed to setColumnSizes, and
     * stored keys with no matching column are ignored. A stored "0" is passed on as 0. A
     * non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    private void loadColumnSizes(GroupingTableConfiguration<FileSystemEntry> configuration) {

        final ProjectTreeViewPreference preference = getColumnSizePreference();
        final Map<String, String> stringMap = preference.getStringMap();

        final List<GroupingTableColumn<FileSystemEntry>> allColumns = configuration.getAllColumns();

        final Map<GroupingTableColumn<FileSystemEntry>, Integer> savedSizes = new HashMap<GroupingTableColumn<FileSystemEntry>, Integer>();

        for (final GroupingTableColumn<FileSystemEntry> column : allColumns) {
            final String sizeString = stringMap.get(column.getKey());
            if (sizeString != null) {
                savedSizes.put(column, Integer.parseInt(sizeString));
            }
        }
        configuration.setColumnSizes(savedSizes);
    }


    /**
     * A configured width of 120 is stored as "120"; an unconfigured width is stored as "0".
     */
    private static <T> Map<String, String> getSizesToSave(GroupingTableConfiguration<T> configuration, List<GroupingTableColumn<T>> allColumns) {
        final Map<String, String> sizesToSave = new HashMap<String, String>();
        for (final GroupingTableColumn<T> column : allColumns) {
            final GroupingTableConfiguration.ColumnSize columnSize = configuration.getColumnSize(column);
            final String size = columnSize.isConfigured() ? Integer.toString(columnSize.getSize()) : "0";
            sizesToSave.put(column.getKey(), size);
        }
        return sizesToSave;
    }

    /**
     * Stores one key per column, in the order getAllColumns returns them.
     */
    private void saveColumnOrder(GroupingTableConfiguration<FileSystemEntry> configuration) {
        ProjectTreeViewPreference columnOrderPreference = getColumnOrderPreference();
        List<GroupingTableColumn<FileSystemEntry>> allColumns = configuration.getAllColumns();
        columnOrderPreference.setStringArray(getColumnKeys(allColumns));
    }

    /**
     * An empty stored array leaves the current order alone. Otherwise saved keys come first and
     * any current column not among them is appended in getAllColumns order, e.g. saved [b, a] with
     * columns [a, b, c] gives [b, a, c]. Saved keys with no current column are passed through
     * unchanged.
     */
    private void loadColumnOrder(GroupingTableConfiguration<FileSystemEntry> configuration) {
        final String[] savedColumnKeys = getColumnOrderPreference().getStringArray();
        if (savedColumnKeys.length > 0) {

            final List<String> orderedKeys = new ArrayList<String>();
            orderedKeys.addAll(Arrays.asList(savedColumnKeys));
            final List<GroupingTableColumn<FileSystemEntry>> allColumns = configuration.getAllColumns();
            for (final GroupingTableColumn<FileSystemEntry> column : allColumns) {
                final String colKey = column.getKey();
                if (!orderedKeys.contains(colKey)) {
                    orderedKeys.add(colKey);
                }
            }
            configuration.setColumnDisplayOrderByKeys(orderedKeys);
        }
    }

    /**
     * The lock and the preference are chosen in the same branch, so the lock held always belongs
     * to the preference being written.
     */
    private void saveInvisibleColumns(GroupingTableConfiguration<FileSystemEntry> configuration) {
        final Lock writeLock;
        final ProjectTreeViewPreference preference;
        if (this.fFlattenable.isFlat()) {
            writeLock = this.fColumnVisibilityPreferenceFlatReadWriteLock.writeLock();
            preference = this.fColumnVisibilityPreferenceFlat;
        } else {
            writeLock = this.fColumnVisibilityPreferenceTreeReadWriteLock.writeLock();
            preference = this.fColumnVisibilityPreferenceTree;
        }
        writeLock.lock();
        try {
            saveInvisibleColumnsForPreference(configuration, preference);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * A hidden key is either a column absent from getVisibleColumns or a vertical attribute the
     * configuration reports as invisible.
     */
    private static void saveInvisibleColumnsForPreference(final GroupingTableConfiguration<FileSystemEntry> configuration,
                                                          final ProjectTreeViewPreference preference) {
        final List<VerticalAttribute<FileSystemEntry>> invisibleVerticalAttributes = new ArrayList<VerticalAttribute<FileSystemEntry>>();
        for (final VerticalAttribute<FileSystemEntry> attribute : configuration.getAllVerticalAttributes()) {
            if (!configuration.isVerticalAttributeOrColumnVisible(attribute)) {
                invisibleVerticalAttributes.add(attribute);
            }
        }
        final List<GroupingTableColumn<FileSystemEntry>> columns = configuration.getAllColumns();
        columns.removeAll(configuration.getVisibleColumns());

        String[] allKeys = getKeys(columns, invisibleVerticalAttributes);
        // With nothing hidden, the single key "none" is stored instead of an empty array, so the
        // stored value is never empty; hideInvisibleColumns then hides nothing unless some column
        // has that key.
        if (allKeys.length == 0) {
            allKeys = new String[]{"none"};
        }

        preference.setStringArray(allKeys);
    }

    

    /**
     * Writes the flat-view list regardless of which view is current, and appends without checking
     * for duplicates, so adding the same key twice stores it twice.
     */
    public void addColumnKeyToInvisibleColumnPrefFlatView(final String columnKey) {
        addColumnKeyToInvisibleColumnPref(this.fColumnVisibilityPreferenceFlat, this.fColumnVisibilityPreferenceFlatReadWriteLock, columnKey);
    }

    public void addColumnKeyToInvisibleColumnPrefTreeView(final String columnKey) {
       addColumnKeyToInvisibleColumnPref(this.fColumnVisibilityPreferenceTree, this.fColumnVisibilityPreferenceTreeReadWriteLock, columnKey);
    }

    /**
     * Counts entries by treating ';' as the separator in the raw stored string: "a;b;c" has two
     * separators, giving 3, and an empty string gives 0. The read lock lets counts run together
     * while blocking a concurrent save or add on the same view.
     */
    private static int getHiddenColumnCount(ProjectTreeViewPreference preference, final ReentrantReadWriteLock readWriteLock) {
        final Lock readLock = readWriteLock.readLock();
        readLock.lock();
        try {
            final String hiddenColumnsPref = preference.getString();
            if (hiddenColumnsPref.isEmpty()) {
                return 0;
            } else {
                return (StringUtils.countMatches(hiddenColumnsPref, ";")) + 1;
            }
        } finally {
            readLock.unlock();
        }
    }

    public int getFlatViewHiddenColumnCount() {
        return getHiddenColumnCount(this.fColumnVisibilityPreferenceFlat, this.fColumnVisibilityPreferenceFlatReadWriteLock);
    }

    public int getTreeViewHiddenColumnCount() {
        return getHiddenColumnCount(this.fColumnVisibilityPreferenceTree, this.fColumnVisibilityPreferenceTreeReadWriteLock);
    }

    /**
     * The read, append and write happen under one write lock, so two concurrent adds to the same
     * view cannot lose one of the keys.
     */
    private static void addColumnKeyToInvisibleColumnPref(ProjectTreeViewPreference preference, final ReentrantReadWriteLock readWriteLock, String columnKey) {
        final Lock writeLock = readWriteLock.writeLock();
        writeLock.lock();
        try {
            String[] vals = preference.getStringArray();
            vals = (String[]) ArrayUtils.addAll(vals, new String[]{columnKey});
            preference.setStringArray(vals);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Columns that cannot be hidden keep their current visibility. Every vertical attribute is
     * set, visible unless its key is listed, and duplicate stored keys collapse in the set.
     */
    private void hideInvisibleColumns(GroupingTableConfiguration<FileSystemEntry> configuration) {
        ProjectTreeViewPreference preference = getColumnVisibilityPreference();
        String[] hiddenColumnKeys = preference.getStringArray();
        final Set<String> hiddenKeys = new HashSet<String>(Arrays.asList(hiddenColumnKeys));
        for (final GroupingTableColumn<FileSystemEntry> column : configuration.getAllColumns()) {
            if (column.canHide()) {
                final boolean visible = !hiddenKeys.contains(column.getKey());
                configuration.setColumnVisible(column, visible);
            }
        }
        for (final VerticalAttribute<FileSystemEntry> verticalAttribute : configuration.getAllVerticalAttributes()) {
            final boolean visible = !hiddenKeys.contains(verticalAttribute.getKey());
            configuration.setVerticalAttributeVisible(verticalAttribute, visible);
        }
    }

    private static <T> String[] getColumnKeys(final List<GroupingTableColumn<T>> groupingTableColumns) {
        final String[] keys = new String[groupingTableColumns.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = groupingTableColumns.get(i).getKey();
        }
        return keys;
    }

    /**
     * Column keys come first, then attribute keys; the array is sized to hold both lists.
     */
    private static <T> String[] getKeys(final List<GroupingTableColumn<T>> groupingTableColumns, final List<VerticalAttribute<T>> verticalAttributes) {
        final String[] keys = new String[groupingTableColumns.size() + verticalAttributes.size()];
        int i = 0;
        for (final GroupingTableColumn<T> column : groupingTableColumns) {
            keys[i++] = column.getKey();
        }
        for (final VerticalAttribute<T> attribute : verticalAttributes) {
            keys[i++] = attribute.getKey();
        }
        return keys;
    }
}
