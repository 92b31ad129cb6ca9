package com.mathworks.widgets.grouptable;

import com.jidesoft.grid.CellSpan;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Converter;
import com.mathworks.util.MRUList;
import com.mathworks.util.MulticastChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Represents complete grouping state of the table. This includes the configuration of columns
 * (their display order, which ones are visible, their widths, etc.), the grouping structure
 * (expanded/collapsed state of groups, etc.), vertical attributes, and the current sort column
 * and direction.
 *
 * @param <T> - the underlying class of the objects being displayed. 
 */
public class GroupingTableConfiguration<T> {

    public static final String ALL_COLUMNS_PROPERTY = "all-columns";
    public static final String ALL_VERTICAL_ATTRIBUTES_PROPERTY = "all-vertical-attributes";
    public static final String VISIBLE_COLUMNS_PROPERTY = "visible-columns";
    public static final String ALL_COLUMN_SIZES_PROPERTY = "all-column-sizes";
    public static final String VISIBLE_COLUMN_SIZES_PROPERTY = "visible-column-sizes";
    public static final String COLUMN_POSITIONS_PROPERTY = "column-positions";
    public static final String EXPANDED_GROUPS_PROPERTY = "expanded-groups";
    public static final String COLLAPSED_GROUPS_PROPERTY = "collapsed-groups";
    public static final String SORT_COLUMN_PROPERTY = "sort-column";
    public static final String SORT_DESCENDING_PROPERTY = "sort-descending";
    public static final String EXPANSION_PROVIDERS_PROPERTY = "expansion-providers";
    public static final String GROUP_MODE_PROPERTY = "group-mode";
    public static final String PRE_SORTER_PROPERTY = "pre-sorter";
    public static final String VISIBLE_VERTICAL_ATTRIBUTES_PROPERTY = "visible-vertical-attributes";
    public static final String AFFORDANCES_PROPERTY = "affordances";

    private static final int EXPANDED_ITEM_LIMIT = 65536;
    /**
     * Marks synthetic vertical-attribute columns. A regular column whose key starts with this
     * prefix would be taken for one.
     */
    private static final String VERTICAL_ATTRIBUTE_COLUMN_PREFIX = "__vertical_attribute:";

    private final AtomicReference<List<GroupingTableColumn<T>>> fVisibleColumnsCache = new AtomicReference<List<GroupingTableColumn<T>>>();
    private final PropertyChangeSupport fPropertySupport;

    private List<GroupingTableColumn<T>> fColumnsInDefaultOrder = null;
    private List<ColumnConfiguration> fColumns = null;
    private List<GroupingTablePair<T>> fPairs = null;

    private List<ExpansionProvider<T>> fExpansionProviders;
    private Set<Group<T>> fExpandedGroups;
    private Set<Group<T>> fCollapsedGroups;
    private MRUList<T> fExpandedItems;
    private Map<String, Integer> fAverageWidthEstimate = null;
    private TableConfigurationSerializer<T> fSerializer = null;
    private List<VerticalAttribute<T>> fAllVerticalAttributes;
    private Set<VerticalAttribute<T>> fVisibleVerticalAttributes;
    private GroupingTableColumn<T> fMainColumn = null;

    private List<Affordance<T>> fAffordances;

    private MulticastChangeListener fVerticalAttributeDisplayChangeListener;
    private MulticastChangeListener fGroupingWillChangeListener;

    private CellSpan[] fCellSpanCache;

    private Comparator<T> fPreSorter = null;
    private GroupingTableColumn<T> fGroupColumn;
    private GroupingMode<T> fGroupMode;
    private GroupingTableColumn<T> fSortColumn;
    private int fFixedPositionColumnCount;
    private boolean fSortDescending;

    private double fWidthEstimateScaleFactor = 1;

    private boolean fIgnoreMinColWidth = false;
    

    /**
     * Constructor that can be used when column pairings aren't desired.
     */
    public GroupingTableConfiguration(List<GroupingTableColumn<T>> columns) {
        this(columns, new ArrayList<GroupingTablePair<T>>());
    }

    /**
     * Constructor that can be used when there's no persistent state and no vertical attributes.
     */
    public GroupingTableConfiguration(List<GroupingTableColumn<T>> columns, List<GroupingTablePair<T>> pairs) {
        this(columns, pairs, null);
    }

    /**
     * Constructor for no vertical attributes.
     */
    public GroupingTableConfiguration(List<GroupingTableColumn<T>> columns, List<GroupingTablePair<T>> pairs, TableConfigurationSerializer<T> serializer) {
        // No main column, no vertical attributes, and no fixed-position columns.
        this(columns, null, new ArrayList<VerticalAttribute<T>>(), pairs, serializer,0);
    }

    public void fireColumnResortRequest() {
        GroupingTableConfiguration<T> result = new GroupingTableConfiguration<T>(this);
        fPropertySupport.firePropertyChange(SORT_COLUMN_PROPERTY, null, getAllColumns());
    }

    /**
     * Constructor that sets up the starting state.
     *
     * @param columns the columns to be displayed, in initial order. This order will be the default order.
     * @param mainColumn the "main" column of the table.
     * @param verticalAttributes the data attributes which can be displayed in a third dimension.
     * @param pairs the column pairs defined for the table.
     * @param serializer the serializer responsible for persisting column configurations.
     * @param fixedPositionColumnCount the number of columns at the start of the table which are always visible and cannot be moved around.
     */
    public GroupingTableConfiguration(
            List<GroupingTableColumn<T>> columns,
            GroupingTableColumn<T> mainColumn,
            List<? extends VerticalAttribute<T>> verticalAttributes,
            List<GroupingTablePair<T>> pairs,
            TableConfigurationSerializer<T> serializer,
            int fixedPositionColumnCount) {

        fFixedPositionColumnCount = fixedPositionColumnCount;

        fSerializer = serializer;
        fMainColumn = mainColumn;

        // A separate copy, so moves and sorts of fColumns leave the default order unchanged.
        fColumnsInDefaultOrder = new ArrayList<GroupingTableColumn<T>>(columns);

        fColumns = new ArrayList<ColumnConfiguration>();

        fAverageWidthEstimate = new HashMap<String, Integer>();

        for (GroupingTableColumn<T> column : columns) {
            fColumns.add(new ColumnConfiguration(column));
        }

        // Column-capable attributes get a prefixed column appended after the regular ones, and
        // like every column it starts visible.
        for (VerticalAttribute<T> attribute : verticalAttributes) {
            if (attribute.shouldShowInColumnWhenWide()) {
                fColumns.add(new ColumnConfiguration(createVerticalAttributeColumn(attribute)));
            }
        }

        fAllVerticalAttributes = new ArrayList<VerticalAttribute<T>>(verticalAttributes);
        fVerticalAttributeDisplayChangeListener = new MulticastChangeListener();

        fGroupingWillChangeListener = new MulticastChangeListener();

        fPairs = new ArrayList<GroupingTablePair<T>>(pairs);

        fExpandedGroups = new HashSet<Group<T>>();
        fCollapsedGroups = new HashSet<Group<T>>();
        fVisibleVerticalAttributes = new HashSet<VerticalAttribute<T>>();

        // Caps the remembered expanded items at EXPANDED_ITEM_LIMIT entries.
        fExpandedItems = new MRUList<T>(EXPANDED_ITEM_LIMIT);
        fExpansionProviders = new ArrayList<ExpansionProvider<T>>();

        fAffordances = new ArrayList<Affordance<T>>();

        // The visible-columns cache must be built before the cell-span cache, which reads it.
        // Every change to fColumns below rebuilds both in this order.
        generateVisibleColumnsCache();
        generateCellSpanCache();

        // Created before loadSerializer, so setters called during loading can fire. The saving
        // listener is added only after loading, so the state load applies is not written straight
        // back.
        fPropertySupport = new PropertyChangeSupport(this);

        if (fSerializer != null) {
            loadSerializer();
            fPropertySupport.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    fSerializer.save(GroupingTableConfiguration.this);
                }
            });
        }
    }

    /**
     * Shallow copy: the ColumnConfiguration objects are shared with the source, so a later
     * visibility change on one configuration shows in the other. Listeners are fresh,
     * loadSerializer is not called, and fFixedPositionColumnCount and fIgnoreMinColWidth keep
     * their defaults.
     */
    private GroupingTableConfiguration(GroupingTableConfiguration<T> copy) {
        fSerializer = copy.getSerializer();
        fMainColumn = copy.getMainColumn();
        fWidthEstimateScaleFactor = copy.getWidthEstimateScaleFactor();

        fColumnsInDefaultOrder = new ArrayList<GroupingTableColumn<T>>(copy.getColumnsInDefaultOrder());
        // Same ColumnConfiguration objects as the source, not copies.
        fColumns = new ArrayList<ColumnConfiguration>(copy.getColumns());
        fAverageWidthEstimate = new HashMap<String, Integer>(copy.getAverageWidthEstimate());
        fAllVerticalAttributes = new ArrayList<VerticalAttribute<T>>(copy.getAllVerticalAttributes());
        fVerticalAttributeDisplayChangeListener = new MulticastChangeListener();

        fGroupingWillChangeListener = new MulticastChangeListener();

        fPairs = new ArrayList<GroupingTablePair<T>>(copy.getPairs());

        fExpandedGroups = new HashSet<Group<T>>(copy.getExpandedGroups());
        fCollapsedGroups = new HashSet<Group<T>>(copy.getCollapsedGroups());
        fVisibleVerticalAttributes = new HashSet<VerticalAttribute<T>>(copy.getVisibleVerticalAttributes());

        // Rebuilt by adding in the source's iteration order, within the same limit.
        fExpandedItems = new MRUList<T>(EXPANDED_ITEM_LIMIT);
        for (T next : copy.getExpandedItems()) {
            fExpandedItems.add(next);
        }

        fExpansionProviders = new ArrayList<ExpansionProvider<T>>(copy.getExpansionProviders());
        fAffordances = new ArrayList<Affordance<T>>(copy.getAffordances());

        fSortColumn = copy.getSortColumn();
        fPreSorter = copy.getPreSorter();
        fSortDescending = copy.isSortedDescending();

        fGroupColumn = copy.getGroupColumn();
        fGroupMode = copy.getGroupMode();

        generateVisibleColumnsCache();
        generateCellSpanCache();

        fPropertySupport = new PropertyChangeSupport(this);

        if (fSerializer != null) {
            fPropertySupport.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    fSerializer.save(GroupingTableConfiguration.this);
                }
            });
        }
    }


    /**
     * Loads state from the serializer, if there is one.
     */
    public void loadSerializer() {
        if (fSerializer != null) {
            fSerializer.load(this);
        }
    }

    /**
     * Switches the configuration from one configuration to another. Use this in cases where you
     * have various named configurations that the user can switch between. This method fires events
     * for the applicable properties.
     *
     * @param newConfiguration the configuration to switch to
     * @return a copy of the configuration as it was before the switch
     */
    public GroupingTableConfiguration<T> switchConfiguration(GroupingTableConfiguration<T> newConfiguration) {
        // This snapshot supplies the "before" value of every event below. Fields are assigned just
        // before their own events, so a listener sees only the fields updated so far.
        GroupingTableConfiguration<T> result = new GroupingTableConfiguration<T>(this);

        // Listeners added through addVerticalAttributeDisplayChangeListener are dropped here;
        // grouping-will-change listeners and the fixed-position count are kept.
        fVerticalAttributeDisplayChangeListener = new MulticastChangeListener();
        fPairs = new ArrayList<GroupingTablePair<T>>(newConfiguration.getPairs());

        fSerializer = newConfiguration.getSerializer();
        fMainColumn = newConfiguration.getMainColumn();
        fColumnsInDefaultOrder = new ArrayList<GroupingTableColumn<T>>(newConfiguration.getColumnsInDefaultOrder());
        fColumns = new ArrayList<ColumnConfiguration>(newConfiguration.getColumns());
        generateVisibleColumnsCache();
        generateCellSpanCache();

        fPropertySupport.firePropertyChange(ALL_COLUMNS_PROPERTY, result.getAllColumns(), getAllColumns());
        fPropertySupport.firePropertyChange(VISIBLE_COLUMNS_PROPERTY, result.getVisibleColumns(), getVisibleColumns());
        fPropertySupport.firePropertyChange(COLUMN_POSITIONS_PROPERTY, result.getAllColumns(), getAllColumns());
        fPropertySupport.firePropertyChange(ALL_COLUMN_SIZES_PROPERTY, result.getAllColumnSizes(), getAllColumnSizes());
        fPropertySupport.firePropertyChange(VISIBLE_COLUMN_SIZES_PROPERTY, result.getVisibleColumnSizes(), getVisibleColumnSizes());

        fPreSorter = newConfiguration.getPreSorter();

        fPropertySupport.firePropertyChange(PRE_SORTER_PROPERTY, result.getPreSorter(), fPreSorter);

        fSortColumn = newConfiguration.getSortColumn();

        fPropertySupport.firePropertyChange(SORT_COLUMN_PROPERTY, result.getSortColumn(), getSortColumn());

        fSortDescending = newConfiguration.isSortedDescending();

        fPropertySupport.firePropertyChange(SORT_DESCENDING_PROPERTY, result.isSortedDescending(), isSortedDescending());

        fGroupMode = newConfiguration.getGroupMode();
        fGroupColumn = newConfiguration.getGroupColumn();
        fPropertySupport.firePropertyChange(GROUP_MODE_PROPERTY, result.getGroupMode(), getGroupMode());

        fExpandedItems = new MRUList<T>(EXPANDED_ITEM_LIMIT);
        for (T next : newConfiguration.getExpandedItems()) {
            fExpandedItems.add(next);
        }
        fExpansionProviders = new ArrayList<ExpansionProvider<T>>(newConfiguration.getExpansionProviders());

        fPropertySupport.firePropertyChange(EXPANSION_PROVIDERS_PROPERTY, result.getExpansionProviders(), getExpansionProviders());

        fAffordances = new ArrayList<Affordance<T>>(newConfiguration.getAffordances());

        fPropertySupport.firePropertyChange(AFFORDANCES_PROPERTY, result.getAffordances(), getAffordances());

        fAllVerticalAttributes = new ArrayList<VerticalAttribute<T>>(newConfiguration.getAllVerticalAttributes());
        fVisibleVerticalAttributes = new HashSet<VerticalAttribute<T>>(newConfiguration.getVisibleVerticalAttributes());

        fPropertySupport.firePropertyChange(ALL_VERTICAL_ATTRIBUTES_PROPERTY, result.getAllVerticalAttributes(), getAllVerticalAttributes());
        fPropertySupport.firePropertyChange(VISIBLE_VERTICAL_ATTRIBUTES_PROPERTY, result.getVisibleVerticalAttributes(), getVisibleVerticalAttributes());

        // Expanded and collapsed groups are replaced last and fire no events.
        fExpandedGroups = new HashSet<Group<T>>(newConfiguration.getExpandedGroups());
        fCollapsedGroups = new HashSet<Group<T>>(newConfiguration.getCollapsedGroups());

        return result;
    }

    /**
     * Adds a change listener which will be notified when grouping is about to change,
     * before the new grouping mode is applied.
     */
    public void addGroupingWillChangeListener(ChangeListener listener) {
        fGroupingWillChangeListener.addChangeListener(listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String property,PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(property,listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String property,PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(property,listener);
    }

    public int getFixedPositionColumnCount() {
        return fFixedPositionColumnCount;
    }

    public List<ExpansionProvider<T>> getExpansionProviders() {
        // A fresh list each time, so event old and new values differ and callers can't alter the
        // internal list.
        return new ArrayList<ExpansionProvider<T>>(fExpansionProviders);
    }

    public void addExpansionProvider(ExpansionProvider<T> provider) {
        List<ExpansionProvider<T>> oldProviders = getExpansionProviders();
        fExpansionProviders.add(provider);
        fPropertySupport.firePropertyChange(EXPANSION_PROVIDERS_PROPERTY, oldProviders, getExpansionProviders());
    }

    public void removeExpansionProvider(ExpansionProvider<T> provider) {
        List<ExpansionProvider<T>> oldProviders = getExpansionProviders();
        fExpansionProviders.remove(provider);
        fPropertySupport.firePropertyChange(EXPANSION_PROVIDERS_PROPERTY, oldProviders, getExpansionProviders());
    }


    /**
     * Returns a list of columns in their default order.
     */
    public List<GroupingTableColumn<T>> getAllColumnsInDefaultOrder() {
        return new ArrayList<GroupingTableColumn<T>>(fColumnsInDefaultOrder);
    }


    /**
     * Returns a list of all columns contained in this configuration, in their current display order.
     */
    public List<GroupingTableColumn<T>> getAllColumns() {
        List<GroupingTableColumn<T>> result = new ArrayList<GroupingTableColumn<T>>();
        for (ColumnConfiguration next : fColumns) {
            result.add(next.getColumn());
        }
        return result;
    }

    /**
     * Returns a given column, given its key. Returns null if no such column exists.
     */
    public GroupingTableColumn<T> getColumnByKey(String key) {
        for (GroupingTableColumn<T> column : getAllColumns()) {
            if (column.getKey().equals(key)) {
                return column;
            }
        }
        return null;
    }

    /**
     * Moves a specific column between two other specific columns. Note that it's possible for the two columns
     * to be non-adjacent (example: while moving the "Date" column, which is to be moved into the gap between
     * "Subject" and "Priority", the table may only show "Subject", "Priority", and other non-visible columns
     * between the "Date" and its destination. In such cases, the "Date" column should end up to the right of
     * its left neighbor and to the left of its right neighbor, even if other non-visible columns are still to
     * the right of its right neighbor.
     * Note that it's also possible for the left neighbor or the right neighbor to be null.
     */
    public void moveColumn(GroupingTableColumn<T> columnToMove, GroupingTableColumn<T> newLeftNeighbor, GroupingTableColumn<T> newRightNeighbor) {
        List<GroupingTableColumn<T>> oldVisibleColumns = getVisibleColumns();
        int oldVisibleIndex = oldVisibleColumns.indexOf(columnToMove);
        int oldLeftIndex = newLeftNeighbor == null ? -1 : oldVisibleColumns.indexOf(newLeftNeighbor);
        int oldRightIndex = newRightNeighbor == null ? -1 : oldVisibleColumns.indexOf(newRightNeighbor);

        // Nothing moves if the moved column or either neighbor is visible at an index below
        // fFixedPositionColumnCount-1. Example: a count of 3 locks visible indices 0 and 1.
        if ((oldVisibleIndex > -1 && oldVisibleIndex < (fFixedPositionColumnCount-1)) ||
                (oldLeftIndex > -1 && oldLeftIndex < (fFixedPositionColumnCount-1)) ||
                (oldRightIndex > -1 && oldRightIndex < (fFixedPositionColumnCount-1 )) ) {
            return;
        }

        List<GroupingTableColumn<T>> oldAllColumns = getAllColumns();
        int oldIndex = getAllColumns().indexOf(columnToMove);
        // A column not in this configuration gives index -1, and get(-1) throws
        // IndexOutOfBoundsException.
        ColumnConfiguration configurationToMove = fColumns.get(oldIndex);

        if (newLeftNeighbor != null) {
            // The neighbor's index is looked up after the removal, so the insert point already
            // accounts for the shift. With both neighbors null, nothing moves, but the caches are
            // still rebuilt and the event is still fired.
            fColumns.remove(oldIndex);
            int leftNeighborIndex = getAllColumns().indexOf(newLeftNeighbor);
            fColumns.add(leftNeighborIndex + 1, configurationToMove);
        } else if (newRightNeighbor != null) {
            fColumns.remove(oldIndex);
            int rightNeighborIndex = getAllColumns().indexOf(newRightNeighbor);
            fColumns.add(rightNeighborIndex, configurationToMove);
        }

        generateVisibleColumnsCache();
        generateCellSpanCache();

        fPropertySupport.firePropertyChange(COLUMN_POSITIONS_PROPERTY, oldAllColumns, getAllColumns());
    }

    /**
     * Returns true if the column is currently visible.
     */
    public boolean isColumnVisible(GroupingTableColumn<T> column) {
        return getVisibleColumns().contains(column);
    }

    /**
     * Returns the visible column whose display order in the current configuration is the given index.
     * That is, the column at index 0 will be the leftmost column in the table.
     */
    public GroupingTableColumn<T> getVisibleColumn(int displayOrderIndex) {
        // Throws IndexOutOfBoundsException outside 0..getVisibleColumnCount()-1.
        return getVisibleColumns().get(displayOrderIndex);
    }

    /**
     * Returns the number of columns currently visible in the configuration. Each individual
     * column will be located at some index < this number.
     */
    public int getVisibleColumnCount() {
        // Equal to the visible column count only while both caches are rebuilt together.
        return fCellSpanCache.length;
    }



    public List<GroupingTableColumn<T>> getVisibleColumns() {
        List<GroupingTableColumn<T>> columns = fVisibleColumnsCache.get();
        // The cached list is replaced, never mutated, so this view stays a fixed snapshot and
        // works as an event's old value. An empty cache returns a fresh list.
        return columns == null || columns.isEmpty() ? new ArrayList<GroupingTableColumn<T>>(0) : Collections.unmodifiableList(columns);
    }

    /**
     * Sets a column visible or non-visible. If the column is being made visible where previously it was not,
     * it will adjust column widths so that the previously visible columns give up space for it.
     */
    public void setColumnVisible(GroupingTableColumn<T> column, boolean visible) {
        setColumnVisible(column, visible, true);
    }

    /**
     * Sets a column visible or non-visible. If the column is being made visible where previously it was not
     * and keepWidthConstant is true, it will adjust column widths so that the previously visible columns
     * give up space for it.
     */
    public void setColumnVisible(GroupingTableColumn<T> column, boolean visible, boolean keepWidthConstant) {
        ColumnConfiguration configuration = findConfiguration(column);

        List<GroupingTableColumn<T>> oldVisibleColumns = getVisibleColumns();
        int index = oldVisibleColumns.indexOf(column);
        // Fixed-position columns can't be hidden; showing a column always proceeds.
        // findConfiguration throws for an unknown column before anything changes.
        if (index >=0 && !visible && index < fFixedPositionColumnCount) {
            return;
        }
        configuration.setVisible(visible);
        generateVisibleColumnsCache();
        generateCellSpanCache();

        List<GroupingTableColumn<T>> newVisibleColumns = getVisibleColumns();

        // Space is reclaimed only when the column really went from hidden to visible.
        if (keepWidthConstant && newVisibleColumns.size() > oldVisibleColumns.size()) {
            takeSpaceBackFromOtherColumns(column);
        }

        fPropertySupport.firePropertyChange(VISIBLE_COLUMNS_PROPERTY, oldVisibleColumns, newVisibleColumns);
    }
    

    private void takeSpaceBackFromOtherColumns(GroupingTableColumn<T> column) {
        ColumnSize newColumnSize = null;
        List<GroupingTableColumn<T>> visibleColumns = getVisibleColumns();
        List<GroupingTableColumn<T>> columnsToTakeFrom = new ArrayList<GroupingTableColumn<T>>();
        int totalPriorSize = 0;
        int totalNeededPriorSize = 0;

        for (GroupingTableColumn<T> next : visibleColumns) {
            ColumnSize size = getColumnSize(next);

            // Nothing is resized while any visible column has no configured size, unless the
            // column being shown is a vertical attribute column.
            if (!size.isConfigured() && !isVerticalAttributeColumn(column)) {
                return;
            }

            if (next.equals(column)) {
                // A newly shown fixed-size column takes no space from the others.
                if (size.isFixed()) {
                    return;
                }
                newColumnSize = size;
            } else {
                if (!size.isFixed()) {
                    columnsToTakeFrom.add(next);
                }
                totalPriorSize += size.getSize();
                totalNeededPriorSize += getScaledWidthEstimate(next);
            }
        }

        if (newColumnSize != null) {
            int index = visibleColumns.indexOf(column);
            int spaceToTake;
            if (isVerticalAttributeColumn(column)) {
                // A vertical attribute column asks for the larger of the slack and its own
                // estimate, with a floor of 10. Example: others total 600 against estimates of
                // 450, so slack is 150; its own estimate is 80; it takes 150.
                spaceToTake = Math.max(totalPriorSize - totalNeededPriorSize, Math.max(10, getScaledWidthEstimate(column)));
            } else {
                spaceToTake = newColumnSize.getSize();
            }
            // A column shown at the far left takes nothing.
            if (index > 0) {
                for (GroupingTableColumn<T> next : columnsToTakeFrom) {
                    int currentSize = getColumnSize(next).getSize();
                    // Each donor, taken left to right, keeps at least 10. Example: a donor of 200
                    // facing a need of 250 gives 190; the remaining 60 carries to the next donor.
                    int toTake = Math.min(currentSize - 10, spaceToTake);
                    // Resizes are silent; setColumnVisible fires only the visible-columns event.
                    setColumnSize(next, false, currentSize - toTake, false);
                    spaceToTake -= toTake;

                    // If the donors run out first, the rest of the need is dropped.
                    if (spaceToTake == 0) {
                        break;
                    }
                }
            }
        }
    }


    /**
     * LinkedHashMap keeps current display order.
     */
    public Map<GroupingTableColumn<T>, ColumnSize> getAllColumnSizes() {
        Map<GroupingTableColumn<T>, ColumnSize> result = new LinkedHashMap<GroupingTableColumn<T>, ColumnSize>();
        for (ColumnConfiguration next : fColumns) {
            result.put(next.getColumn(), next.getSize());
        }
        return result;
    }

    public Map<GroupingTableColumn<T>, ColumnSize> getVisibleColumnSizes() {
        Map<GroupingTableColumn<T>, ColumnSize> result = new LinkedHashMap<GroupingTableColumn<T>, ColumnSize>();
        for (ColumnConfiguration next : fColumns) {
            if (next.isVisible()) {
                result.put(next.getColumn(), next.getSize());
            }
        }
        return result;
    }

    public void setFixedColumnSize(GroupingTableColumn<T> column, int size) {
        setColumnSize(column, true, size);
    }
    
    /**
     * One-way: there is no way to clear the flag, and it fires no event.
     */
    public void setIgnoreMinColWidth() {
        fIgnoreMinColWidth = true;
    }
    
    public boolean getIgnoreMinColWidth() {
        return fIgnoreMinColWidth;
    }

    public void setColumnSizes(Map<GroupingTableColumn<T>, Integer> map) {
        Map<GroupingTableColumn<T>, ColumnSize> oldSizes = getAllColumnSizes();
        Map<GroupingTableColumn<T>, ColumnSize> oldVisibleSizes = getVisibleColumnSizes();
        for (Map.Entry<GroupingTableColumn<T>, Integer> entry: map.entrySet()) {
            // Fixed columns are skipped; the others are stored as non-fixed. A single pair of
            // events is fired at the end rather than one per column.
            if (!getColumnSize(entry.getKey()).isFixed()) {
                setColumnSize(entry.getKey(), false, entry.getValue(), false);
            }
        }
        fPropertySupport.firePropertyChange(ALL_COLUMN_SIZES_PROPERTY, oldSizes, getAllColumnSizes());
        fPropertySupport.firePropertyChange(VISIBLE_COLUMN_SIZES_PROPERTY, oldVisibleSizes, getVisibleColumnSizes());
    }

    public void setColumnSizeIfNotFixed(GroupingTableColumn<T> column, int size) {
        if (!getColumnSize(column).isFixed()) {
            setColumnSize(column, false, size);
        }
    }

    private void setColumnSize(GroupingTableColumn<T> column, boolean fixed, int size) {
        setColumnSize(column, fixed, size, true);
    }

    /**
     * Sizes are snapshotted first so the events carry old and new maps. PropertyChangeSupport
     * fires nothing when the two maps are equal.
     */
    private void setColumnSize(GroupingTableColumn<T> column, boolean fixed, int size, boolean fire) {
        ColumnConfiguration configuration = findConfiguration(column);
        Map<GroupingTableColumn<T>, ColumnSize> oldSizes = getAllColumnSizes();
        Map<GroupingTableColumn<T>, ColumnSize> oldVisibleSizes = getVisibleColumnSizes();
        // ColumnSize is replaced rather than changed, so earlier snapshots keep their values.
        configuration.setSize(new ColumnSize(fixed, size));
        if (fire) {
            fPropertySupport.firePropertyChange(ALL_COLUMN_SIZES_PROPERTY, oldSizes, getAllColumnSizes());
            fPropertySupport.firePropertyChange(VISIBLE_COLUMN_SIZES_PROPERTY, oldVisibleSizes, getVisibleColumnSizes());
        }

    }

    public void convertToColumn(VerticalAttribute<T> attribute, boolean keepWidthConstant) {
        GroupingTableColumn<T> column = getColumnForVerticalAttribute(attribute);
        // The attribute is hidden before the column is shown. getColumnForVerticalAttribute throws
        // before any change for attributes that can't be columns.
        setVerticalAttributeVisible(attribute, false);
        setColumnVisible(column, true, keepWidthConstant);
    }

    public void convertToVerticalAttribute(GroupingTableColumn<T> column) {
        // Throws before any change for a column without the vertical-attribute prefix.
        VerticalAttribute<T> attribute = getVerticalAttributeForColumn(column);
        setColumnVisible(column, false);
        setVerticalAttributeVisible(attribute, true);
    }

    public void setAverageWidthEstimate(String key, Integer value) {
        fAverageWidthEstimate.put(key, value);
    }

    public int getScaledWidthEstimate(GroupingTableColumn<T> column) {
        Integer result = fAverageWidthEstimate.get(column.getKey());
        // Lookup order: the stored estimate (scaled); else a fixed column's own size (unscaled);
        // else a vertical attribute column's attribute estimate; else 0.
        if (result == null && findConfiguration(column).getSize().isFixed()) {
            return findConfiguration(column).getSize().getSize();
        } else if (result == null && isVerticalAttributeColumn(column)) {
            return getScaledWidthEstimate(getVerticalAttributeForColumn(column));
        }

        return scaleWidthEstimate(result);
    }

    public int getScaledWidthEstimate(VerticalAttribute<T> attribute) {
        Integer result = fAverageWidthEstimate.get(attribute.getKey());
        return scaleWidthEstimate(result);
    }

    public void setWidthEstimateScaleFactor(double factor) {
        fWidthEstimateScaleFactor = factor;
    }

    private int scaleWidthEstimate(Integer rawEstimate) {
        // Truncates toward zero. Example: factor 1.5 and estimate 75 give 112.
        return rawEstimate == null ? 0 : (int) (fWidthEstimateScaleFactor * rawEstimate);
    }

    private GroupingTableColumn<T> createVerticalAttributeColumn(final VerticalAttribute<T> attribute) {
        return new GroupingTableColumn<T>(VERTICAL_ATTRIBUTE_COLUMN_PREFIX + attribute.getKey(), attribute.getName(), true, new Converter<T, String>() {
            public String convert(T x) {
                return attribute.getText(x);
            }
        });
    }

    public GroupingTableColumn<T> getColumnForVerticalAttribute(VerticalAttribute<T> attribute) {
        // Throws for attributes that can't be columns. Returns null when no column has the
        // prefixed key.
        if (!attribute.shouldShowInColumnWhenWide()) {
            throw new IllegalArgumentException("Vertical attribute " + attribute.getKey() + " cannot be shown as a column");
        }

        for (GroupingTableColumn<T> column : getAllColumns()) {
            if (column.getKey().equals(VERTICAL_ATTRIBUTE_COLUMN_PREFIX + attribute.getKey())) {
                return column;
            }
        }

        return null;
    }

    public VerticalAttribute<T> getVerticalAttributeForColumn(GroupingTableColumn<T> column) {
        if (!column.getKey().startsWith(VERTICAL_ATTRIBUTE_COLUMN_PREFIX)) {
            throw new IllegalArgumentException("Column " + column.getKey() + " does not represent a vertical attribute");
        }

        for (VerticalAttribute<T> attribute : getAllVerticalAttributes()) {
            // Strips the prefix to match the bare attribute key; returns null if none matches.
            if (attribute.getKey().equals(column.getKey().substring(VERTICAL_ATTRIBUTE_COLUMN_PREFIX.length()))) {
                return attribute;
            }
        }

        return null;
    }

    public boolean isVerticalAttributeColumn(GroupingTableColumn<T> column) {
        return column.getKey().startsWith(VERTICAL_ATTRIBUTE_COLUMN_PREFIX);
    }

    /**
     * Returns null for a column not in this configuration.
     */
    public ColumnSize getColumnSize(GroupingTableColumn<T> column) {
        return getAllColumnSizes().get(column);
    }

    public boolean isGroupExpanded(Group<T> group) {
        return fExpandedGroups.contains(group);
    }

    public boolean isGroupCollapsed(Group<T> group) {
        return fCollapsedGroups.contains(group);
    }

    public Set<Group<T>> getExpandedGroups() {
        return Collections.unmodifiableSet(new HashSet<Group<T>>(fExpandedGroups));
    }

    public Set<Group<T>> getCollapsedGroups() {
        return Collections.unmodifiableSet(new HashSet<Group<T>>(fCollapsedGroups));
    }

    public List<VerticalAttribute<T>> getAllVerticalAttributes() {
        return new ArrayList<VerticalAttribute<T>>(fAllVerticalAttributes);
    }

    public int getVisibleVerticalAttributeCount() {
        return fVisibleVerticalAttributes.size();
    }

    /**
     * Returned in the order of fAllVerticalAttributes, not the set's iteration order.
     */
    public List<VerticalAttribute<T>> getVisibleVerticalAttributes() {
        List<VerticalAttribute<T>> result = new ArrayList<VerticalAttribute<T>>();
        for (VerticalAttribute<T> attribute : getAllVerticalAttributes()) {
            if (fVisibleVerticalAttributes.contains(attribute)) {
                result.add(attribute);
            }
        }
        return result;
    }

    public boolean isVerticalAttributeOrColumnVisible(VerticalAttribute<T> attribute) {
        /*
         * The attribute counts as visible either as a vertical attribute or as its column.
         */
        return (fVisibleVerticalAttributes.contains(attribute) || (attribute.shouldShowInColumnWhenWide() && isColumnVisible(getColumnForVerticalAttribute(attribute))));
    }

    public void setVerticalAttributeVisible(VerticalAttribute<T> attribute, boolean visible) {
        if (!getAllVerticalAttributes().contains(attribute)) {
            throw new IllegalArgumentException("Unknown vertical attribute: " + attribute);
        }

        /*
         * If we're asked to make it non-visible but it isn't shown as a vertical attribute,
         * it may be shown as a column; re-route to a column visibility call.
         */
        if (!visible && !fVisibleVerticalAttributes.contains(attribute) && attribute.shouldShowInColumnWhenWide()) {
            GroupingTableColumn<T> column = getColumnForVerticalAttribute(attribute);
            if (isColumnVisible(column)) {
                setColumnVisible(column, false);
            }
            // Returns without firing the vertical-attributes event; setColumnVisible fires its
            // own.
            return;
        }

        List<VerticalAttribute<T>> oldVisible = getVisibleVerticalAttributes();

        if (visible) {
            fVisibleVerticalAttributes.add(attribute);
            // The display-change listener stays attached only while the attribute is shown
            // vertically.
            attribute.addDisplayChangeListener(fVerticalAttributeDisplayChangeListener);
        } else {
            fVisibleVerticalAttributes.remove(attribute);
            attribute.removeDisplayChangeListener(fVerticalAttributeDisplayChangeListener);
        }

        List<VerticalAttribute<T>> newVisible = getVisibleVerticalAttributes();

        fPropertySupport.firePropertyChange(VISIBLE_VERTICAL_ATTRIBUTES_PROPERTY, oldVisible, newVisible);
    }

    public void addVerticalAttributeDisplayChangeListener(ChangeListener listener) {
        fVerticalAttributeDisplayChangeListener.addChangeListener(listener);
    }

    public void addAffordance(Affordance<T> affordance) {
        List<Affordance<T>> oldAffordances = getAffordances();
        fAffordances.add(affordance);
        fPropertySupport.firePropertyChange(AFFORDANCES_PROPERTY, oldAffordances, getAffordances());
    }

    public void removeAffordance(Affordance<T> affordance) {
        List<Affordance<T>> oldAffordances = getAffordances();
        fAffordances.remove(affordance);
        fPropertySupport.firePropertyChange(AFFORDANCES_PROPERTY, oldAffordances, getAffordances());
    }

    public List<Affordance<T>> getAffordances() {
        return new ArrayList<Affordance<T>>(fAffordances);
    }

    public void clearExpanded() {
        fExpandedGroups.clear();
    }

    /**
     * Leaves fExpandedGroups as is, so those groups are in both sets until clearExpanded runs.
     * Neither method fires events.
     */
    public void addCollapsed() {
        fCollapsedGroups.addAll(fExpandedGroups);
    }

    public void setExpanded(Group<T> group, boolean expanded) {

        Set<Group<T>> out = expanded ? fCollapsedGroups : fExpandedGroups;
        Set<Group<T>> in = expanded ? fExpandedGroups : fCollapsedGroups;

        Set<Group<T>> oldCollapsedGroups = getCollapsedGroups();
        Set<Group<T>> oldExpandedGroups = getExpandedGroups();

        // Adding to one set and removing from the other keeps this group in exactly one set.
        in.add(group);
        out.remove(group);

        fPropertySupport.firePropertyChange(EXPANDED_GROUPS_PROPERTY, oldExpandedGroups, getExpandedGroups());
        fPropertySupport.firePropertyChange(COLLAPSED_GROUPS_PROPERTY, oldCollapsedGroups, getCollapsedGroups());
    }

    /**
     * Expanded items fire no events.
     */
    public void setExpanded(T item, boolean expanded) {
        if (!expanded) {
            fExpandedItems.remove(item);
        } else {
            fExpandedItems.add(item);
        }
    }

    public void collapseAllGroups() {
        Set<Group<T>> oldExpandedGroups = getExpandedGroups();
        Set<Group<T>> oldCollapsedGroups = getCollapsedGroups();

        fCollapsedGroups.addAll(fExpandedGroups);
        fExpandedGroups.clear();

        fPropertySupport.firePropertyChange(EXPANDED_GROUPS_PROPERTY, oldExpandedGroups, getExpandedGroups());
        fPropertySupport.firePropertyChange(COLLAPSED_GROUPS_PROPERTY, oldCollapsedGroups, getCollapsedGroups());
    }

    public void expandAllGroups() {
        Set<Group<T>> oldExpandedGroups = getExpandedGroups();
        Set<Group<T>> oldCollapsedGroups = getCollapsedGroups();

        fExpandedGroups.addAll(fCollapsedGroups);
        fCollapsedGroups.clear();

        fPropertySupport.firePropertyChange(EXPANDED_GROUPS_PROPERTY, oldExpandedGroups, getExpandedGroups());
        fPropertySupport.firePropertyChange(COLLAPSED_GROUPS_PROPERTY, oldCollapsedGroups, getCollapsedGroups());
    }

    public boolean isExpanded(T item) {
        return fExpandedItems.contains(item);
    }

    public boolean hasAnythingExpanded() {
        return fExpandedItems.size() > 0 || !fExpandedGroups.isEmpty();
    }

    public GroupingTableColumn<T> getGroupColumn() {
        return fGroupColumn;
    }

    public GroupingMode<T> getGroupMode() {
        return fGroupMode;
    }

    public boolean isGrouped() {
        return getGroupMode() != null;
    }

    public void ungroup() {
        setGroupMode(null, null);
    }

    /**
     * Will-change listeners run on the event dispatch thread first. The mode change itself is
     * queued with invokeLater, so getGroupMode and isGrouped still report the old mode right after
     * this call returns.
     */
    public void setGroupMode(final GroupingTableColumn<T> column, final GroupingMode<T> mode) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fGroupingWillChangeListener.stateChanged(new ChangeEvent(GroupingTableConfiguration.this));
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        GroupingMode<T> oldMode = getGroupMode();
                        // Mode and column change together, but only the mode fires an event.
                        fGroupMode = mode;
                        fGroupColumn = column;
                        fPropertySupport.firePropertyChange(GROUP_MODE_PROPERTY, oldMode, fGroupMode);
                    }
                });
            }
        });
    }


    public GroupingTableColumn<T> getSortColumn() {
        return fSortColumn;
    }

    /**
     * -1 when there is no sort column or when it is hidden.
     */
    public int getSortColumnIndex() {
        GroupingTableColumn<T> column = getSortColumn();
        return column == null ? -1 : getVisibleColumns().indexOf(column);
    }

    public boolean isSortedDescending() {
        return fSortDescending;
    }

    OldAscendingSortComparator<T> getOldAscendingSortComparator() {
        return new OldAscendingSortComparator<T>(this, fPreSorter);
    }

    Comparator<T> getAscendingSortComparator() {
        return new AscendingSortComparator<T>(this, fPreSorter);
    }

    public void setPreSorter(Comparator<T> comparator) {
        Comparator<T> oldPreSorter = fPreSorter;
        fPreSorter = comparator;
        fPropertySupport.firePropertyChange(PRE_SORTER_PROPERTY, oldPreSorter, fPreSorter);
    }

    public void setSortColumnOrToggleDirection(GroupingTableColumn<T> column) {
        // The same column while ascending switches to descending; a new column, or the same column
        // while descending, sorts ascending.
        setSortColumnAndDescending(column, fSortColumn != null && column != null && fSortColumn.equals(column) && !fSortDescending);
    }

    public void setSortColumnAndDescending(GroupingTableColumn<T> column, boolean descending) {
        GroupingTableColumn<T> oldSortColumn = getSortColumn();
        boolean oldSortDescending = isSortedDescending();

        fSortColumn = column;
        // Fired before fSortDescending changes, so sort-column listeners still see the old
        // direction.
        fPropertySupport.firePropertyChange(SORT_COLUMN_PROPERTY, oldSortColumn, fSortColumn);

        fSortDescending = descending;
        fPropertySupport.firePropertyChange(SORT_DESCENDING_PROPERTY, oldSortDescending, fSortDescending);
    }


    public GroupingTableColumn<T> getPairedColumn(int displayOrderIndex) {
        GroupingTableColumn<T> column = getVisibleColumns().get(displayOrderIndex);
        GroupingTablePair<T> pair = getPair(column);
        if (pair != null) {
            return pair.getFirstColumn().equals(column) ? pair.getSecondColumn() : pair.getFirstColumn();
        } else {
            return null;
        }
    }

    public GroupingTablePair<T> getPair(int displayOrderIndex) {
        return getPair(getVisibleColumns().get(displayOrderIndex));
    }

    public GroupingTablePair<T> getPair(GroupingTableColumn<T> column) {
        List<GroupingTableColumn<T>> visibleColumns = getVisibleColumns();
        int index = visibleColumns.indexOf(column);
        if (index == -1) {
            return null;
        } else {
            // The right neighbor is checked first, so a column that could pair on both sides pairs
            // to the right. Pairs count only when adjacent in visible order.
            if (index < visibleColumns.size() - 1) {
                GroupingTableColumn<T> right = visibleColumns.get(index + 1);
                for (GroupingTablePair<T> pair : fPairs) {
                    if (pair.matches(column, right)) {
                        return pair;
                    }
                }
            }

            if (index > 0 && visibleColumns.size() > 1) {
                GroupingTableColumn<T> left = visibleColumns.get(index - 1);
                for (GroupingTablePair<T> pair : fPairs) {
                    if (pair.matches(left, column)) {
                        return pair;
                    }
                }
            }

            return null;
        }
    }

    /**
     * An index outside the cache yields a one-column span instead of throwing.
     */
    public CellSpan getCellSpan(int row, int column) {
        if (column < 0 || column >= fCellSpanCache.length) {
            return new GroupingTableCellSpan(row, column, 1);
        } else {
            return new GroupingTableCellSpan(row, fCellSpanCache[column].getColumn(), fCellSpanCache[column].getColumnSpan());
        }
    }

    private void generateVisibleColumnsCache() {
        List<GroupingTableColumn<T>> columns = new ArrayList<GroupingTableColumn<T>>();
        for (ColumnConfiguration next : fColumns) {
            if (next.isVisible()) {
                columns.add(next.getColumn());
            }
        }
        // The whole list is swapped in one step, so readers see either the old list or the new one
        // complete.
        fVisibleColumnsCache.set(columns);
    }

    /**
     * Example: visible [A, B, C] with pair (A, B) gives anchors and spans [0:2, 0:2, 2:1]. The
     * second column of a pair points back to index-1.
     */
    private void generateCellSpanCache() {
        List<GroupingTableColumn<T>> visibleColumns = getVisibleColumns();
        fCellSpanCache = new CellSpan[visibleColumns.size()];

        for (int index=0;index<visibleColumns.size();index++) {
            GroupingTableColumn<T> column = visibleColumns.get(index);
            GroupingTablePair<T> pair = getPair(column);
            if (pair!=null) {
                if (pair.getFirstColumn().equals(column)) {
                    fCellSpanCache[index] = new GroupingTableCellSpan(0, index, 2);
                } else {
                    fCellSpanCache[index] = new GroupingTableCellSpan(0, index - 1, 2);
                }
            } else {
                fCellSpanCache[index] = new GroupingTableCellSpan(0, index, 1);
            }
        }
    }

    public void setColumnDisplayOrderByKeys(final List<String> keys) {
        // Rewrites the caller's list in place, so keys must be a mutable list. A key equal to a
        // column-capable vertical attribute's key, e.g. "Size", becomes the prefixed column key
        // "__vertical_attribute:Size".
        for (int i = 0;i<keys.size();i++) {
            /*
             * The list of keys we've been passed may contain VerticalAttribute
             * keys without "__vertical_attribute:" prefixes. We therefore need to translate those
             * to vertical attribute column keys.
             */
            String key = keys.get(i);
            for (VerticalAttribute<T> attribute : getAllVerticalAttributes()) {
                if (attribute.shouldShowInColumnWhenWide() && attribute.getKey().equals(key)) {
                    keys.set(i, VERTICAL_ATTRIBUTE_COLUMN_PREFIX + key);
                    break;
                }
            }
        }

        /*
         * The tricky part here is that we need to preserve the positions of the non-serialized columns --
         * and namely, the vertical attribute columns, but possibly others.
         *
         * The not-sufficient "brute force" method would be to just re-order the existing columns based
         * on the given key list. That will work for all keys in the list, so long as they exist and need
         * to be repositioned among themselves. But it will leave the non-existent keys' columns completely
         * out of place. E.g. "Priority", "Subject" (existing) ends up going to the wrong place if the "List"
         * column (non-existing) is supposed to come before it.
         *
         * So instead we define a comparison method that translates across the different sets of ordering rules.
         * In that way, any two columns, X and Y, get compared as follows:
         *
         * If X and Y both exist in the key list, then they're compared according to the key list ordering system.
         * If X exists but Y does not, then X is compared to Y based on where Y was in the list of all available
         * columns, combined with the contents of the key list. Ergo, if "List" went from being the #0 column
         * (index 0) to non-existent, but "Priority" is in both key list and available columns, then "List" will
         * still be compared to other columns as if it were at index 0, but "Priority" will be compared to things
         * according to its key list ordering. Thus, "List" will end up still to the left of "Priority", but
         * it might actually be to the right of all the existing columns from the key list. This is the best
         * we can do.
         * Likewise, if Y exists but X does not, then X is compared to Y based on where X was in the list of all
         * available columns, combined with the new contents of the key list.
         * And if neither X nor Y exist in the key list, then they're compared based on their original indices
         * among the list of all available columns.
         */
        final List<GroupingTableColumn<T>> oldAvailableColumns = getAllColumns();
        final List<GroupingTableColumn<T>> oldVisibleColumns = getVisibleColumns();

        // Keys in the list sort by their list position (0 and up); columns whose keys are absent
        // sort by their old index negated (0 and down). Collections.sort is stable, so ties keep
        // the current order. Example: old order [A, B, C], keys ["C", "B"] gives C=0, B=1, A=-0=0;
        // A and C tie and A stays first, so the result is [A, C, B].
        Collections.sort(fColumns, new Comparator<ColumnConfiguration>() {
            public int compare(ColumnConfiguration x, ColumnConfiguration y) {
                // indexOf uses the first occurrence, so a duplicated key is ordered by its first
                // position.
                int xIndex = keys.indexOf(x.getColumn().getKey());
                int yIndex = keys.indexOf(y.getColumn().getKey());

                if (xIndex < 0) {
                    xIndex = -oldAvailableColumns.indexOf(x.getColumn());
                }
                if (yIndex < 0) {
                    yIndex = -oldAvailableColumns.indexOf(y.getColumn());
                }

                return xIndex - yIndex;
            }
        });

        List<GroupingTableColumn<T>> newAllColumns = getAllColumns();

        /*
         * Put the fixed-position columns back where they belong. There is no point to doing this
         * beyond the size of oldAvailableColumns, which may be smaller than fFixedPositionColumnCount.
         */
        for (int i = 0;i<Math.min(oldAvailableColumns.size(), fFixedPositionColumnCount);i++) {
            int newIndex = getAllColumns().indexOf(oldAvailableColumns.get(i));
            Collections.swap(fColumns, i, newIndex);
        }

        generateVisibleColumnsCache();
        generateCellSpanCache();
        // Reordering fires all-columns and visible-columns events, not column-positions.
        fPropertySupport.firePropertyChange(ALL_COLUMNS_PROPERTY, oldAvailableColumns, getAllColumns());
        fPropertySupport.firePropertyChange(VISIBLE_COLUMNS_PROPERTY, oldVisibleColumns, getVisibleColumns());
    }



    private ColumnConfiguration findConfiguration(GroupingTableColumn<T> column) {
        for (ColumnConfiguration next : fColumns) {
            if (next.getColumn().equals(column)) {
                return next;
            }
        }

        // Sizing and visibility calls reject unknown columns through this method.
        throw new IllegalArgumentException("Column not supported by this configuration: " + column.getKey());
    }


    private TableConfigurationSerializer<T> getSerializer() {
        return fSerializer;
    }

    private GroupingTableColumn<T> getMainColumn() {
        return fMainColumn;
    }

    private double getWidthEstimateScaleFactor() {
        return fWidthEstimateScaleFactor;
    }

    /**
     * Returns the live internal list; the copy constructor and switchConfiguration wrap it in a
     * new list.
     */
    private List<GroupingTableColumn<T>> getColumnsInDefaultOrder() {
        return fColumnsInDefaultOrder;
    }

    private List<ColumnConfiguration> getColumns() {
        return fColumns;
    }

    private Map<String, Integer> getAverageWidthEstimate() {
        return fAverageWidthEstimate;
    }

    private List<GroupingTablePair<T>> getPairs() {
        return fPairs;
    }

    private MRUList<T> getExpandedItems() {
        return fExpandedItems;
    }

    private Comparator<T> getPreSorter() {
        return fPreSorter;
    }

    /**
     * Represents the size of a given column.
     */
    public static class ColumnSize {

        private final boolean fFixed;
        private final boolean fConfigured;
        private final int fSize;

        public ColumnSize() {
            fFixed = false;
            fSize = 0;
            fConfigured = false;
        }

        public ColumnSize(boolean fixed, int size) {
            fFixed = fixed;
            fSize = size;
            fConfigured = true;
        }

        public boolean isConfigured() {
            return fConfigured;
        }

        public boolean isFixed() {
            return fFixed;
        }

        /**
         * Check isConfigured first; an unconfigured size throws here.
         */
        public int getSize() {
            if (!fConfigured) {
                throw new IllegalStateException("The size of this column is not currently configured; a default sizing should be used.");
            }
            return fSize;
        }

        private int getInnerSize() {
            return fSize;
        }

        /**
         * Reads fSize directly so that comparing unconfigured sizes does not throw.
         */
        public boolean equals(Object x) {
            return  x instanceof ColumnSize &&
                    ((ColumnSize)x).isFixed() == isFixed() &&
                    ((ColumnSize)x).isConfigured() == isConfigured() &&
                    ((ColumnSize)x).getInnerSize() == fSize;
        }
    }

    private class ColumnConfiguration {

        private final GroupingTableColumn<T> fColumn;
        private boolean fVisible;
        private ColumnSize fSize;

        /**
         * New columns start visible with an unconfigured size.
         */
        ColumnConfiguration(GroupingTableColumn<T> column) {
            fColumn = column;
            fVisible = true;
            fSize = new ColumnSize();
        }

        GroupingTableColumn<T> getColumn() {
            return fColumn;
        }

        ColumnSize getSize() {
            return fSize;
        }

        void setSize(ColumnSize size) {
            fSize = size;
        }

        boolean isVisible() {
            return fVisible;
        }

        void setVisible(boolean visible) {
            fVisible = visible;
        }
    }

}
