package com.mathworks.widgets.grouptable;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SpanTableModel;
import com.jidesoft.grid.TreeTableModel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.util.Log;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ShutdownRuntimeException;
import com.mathworks.widgets.WorkMonitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tree table whose root-level rows are either plain item rows or one row per group, depending on
 * the configuration's group mode. Root contents come from an expansion context that is swapped by
 * setLocation.
 */
public class GroupingTableModel<T> extends TreeTableModel<GroupingTableRow<T>> implements SpanTableModel {

    public interface EditHandler<T> {
        void rename(T argItem, GroupingTableColumn<T> argColumn, String argNewValue);
    }

    private final WorkMonitor fWorkMonitor;
    private final GroupingTablePopulator<T> fPopulator;
    private final GroupingTableConfiguration<T> fConfiguration;

    private ExpansionContext<T> fRootContext;
    private ExpansionChangeListener<T> fRootContextListener;

    /**
     * List of rows at the root level of this tree model, either the actual
     * items to display at the root level in the case of ungrouped table, or
     * grouped rows (a row per group) if the table is grouped.
     */
    private final List<GroupingTableRow<T>> fRootLevelRows;
    private final MulticastChangeListener fOverflowListeners;
    private final MulticastChangeListener fLocationListeners;
    private EditHandler<T> fEditHandler;
    private GroupingTableTransaction.Target<T> fCurrentTarget;
    private WorkMonitor.Task fLastSetLocationTask;
    private ParameterRunnable<Runnable> fRefreshWrapper;
    private boolean fOverflowFlag;
    private final IntegerSettingRetriever fCurrentFolderSize;

    public GroupingTableModel(GroupingTableConfiguration<T> argConfiguration, WorkMonitor argWorkMonitor) {
        this(argConfiguration, argWorkMonitor, getCurrentFolderSizeSetting());
    }

    public GroupingTableModel(GroupingTableConfiguration<T> argConfiguration, WorkMonitor argWorkMonitor, IntegerSettingRetriever currentFolderSize) {
        fWorkMonitor = argWorkMonitor != null ? argWorkMonitor : new WorkMonitor();
        fRootLevelRows = new ArrayList<GroupingTableRow<T>>();
        fRootContextListener = new RootContextChangeListener();

        fConfiguration = argConfiguration;
        fCurrentFolderSize = currentFolderSize;
        fPopulator = new GroupingTablePopulator<T>(this);

        fConfiguration.addPropertyChangeListener(new ConfigurationListener());

        fLocationListeners = new MulticastChangeListener();
        fOverflowListeners = new MulticastChangeListener();

        // The listener lists must exist before this call, because setLocation fires
        // fLocationListeners. The initial flat context is what lets change() accept transactions.
        setLocation(null, null, new FlatExpansionContext<T>());
        setOriginalRows(fRootLevelRows);
    }

    GroupingTablePopulator<T> getPopulator() {
        return fPopulator;
    }

    public void setRenameHandler(EditHandler<T> argHandler) {
        fEditHandler = argHandler;
    }

    public void waitForPendingTransactions() {
        fPopulator.waitForPendingTransactions();
    }

    public GroupingTableConfiguration<T> getConfiguration() {
        return fConfiguration;
    }

    public WorkMonitor getWorkMonitor() {
        return fWorkMonitor;
    }

    /**
     * Applies a transaction against the backing store of this model. This is
     * possible only when the root context of the model is a flat expansion
     * context.
     * <p>
     * @throws IllegalArgumentException if this model has no backing store.
     */
    public void change(final GroupingTableTransaction<T> argTransaction) {
        // The flat-context check runs on the event dispatch thread, so the exception is raised
        // there.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
          public void run() {
            if (!FlatExpansionContext.class.isInstance(fRootContext)) {
                throw new IllegalArgumentException(
                    "Data changes cannot be made directly to the model when using " +
                    "expansion providers with a set location");
            }
            @SuppressWarnings("unchecked")
            FlatExpansionContext<T> flatContext = (FlatExpansionContext<T>) fRootContext;
            flatContext.change(argTransaction);
          }
        });
    }

    public void setLocation(final T argLocation) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
          public void run() {
            // Reuse the expansion context of the row already showing this location, if there is
            // one. Otherwise build a fresh combined context for the location.
            GroupingTableRow<T> rowForLocation = GroupingTableUtils.findRowRecursively(fRootLevelRows, argLocation);
            CombinedExpansionContext<T> context = null;
            if (rowForLocation != null) {
                context = rowForLocation.getExpansionContext();
            }
            if (context == null) {
                context = new CombinedExpansionContext<T>(argLocation, fConfiguration);
            }
            setLocation(argLocation, rowForLocation, context);
          }
        });
    }

    /**
     * Propagates refresh to all parts of the model: this will make it re-fetch all
     * items in this model.
     */
    public void refreshAllExpansionContexts() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
          public void run() {
            fRootContext.refresh();
            for (GroupingTableRow<T> eachRow : fRootLevelRows) {
                GroupingTableUtils.refreshRecursively(eachRow);
            }
          }
        });
    }

    /**
     * Resets the model's root expansion context. This will make it re-fetch all
     * items in this model. Note that in some use cases, this will operate just like
     * refreshAllExpansionContexts. However, this method should be used in use
     * cases where there might be different subclasses of expansion contexts
     * (eg, in workspace, where no backing store -> backing store or vice versa).
     */
    public void reset() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fRootContext != null) {
                    // Capture the location before closing, since fRootContext is cleared next.
                    // Nulling it keeps setLocation from removing the listener and closing the
                    // context a second time.
                    final T rootLocation = fRootContext.getItem();
                    fRootContext.removeListener(fRootContextListener);
                    fRootContext.close();
                    fRootContext = null;
                    setLocation(rootLocation);
                }
            }
        });
    }

    public void dispose() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fRootContext != null) {
                    fRootContext.removeListener(fRootContextListener);
                    fRootContext.close();
                    fRootContext = null;
                }
                for (GroupingTableRow<T> eachRow : fRootLevelRows) {
                    eachRow.dispose();
                }
                fRootLevelRows.clear();
                // A new empty list is passed rather than fRootLevelRows.
                setOriginalRows(new ArrayList<GroupingTableRow<T>>());
            }
        });
    }

    /**
     * Refreshes this particular item: subclasses should take whatever action
     * is needed for their specific implementation.
     */
    public void refreshExpansionContext(GroupingTableRow<T> row) {
        GroupingTableUtils.refreshRecursively(row);
    }

    /**
     * Adds an overflow listener.
     *
     * @param argListener an overflow listener.
     */
    public void addOverflowListener(ChangeListener argListener) {
        fOverflowListeners.addChangeListener(argListener);
    }

    /**
     * @return true if in overflow state
     */
    public boolean inOverflowState() {
        return fOverflowFlag;
    }

    /**
     * Sets the model in or out of overflow state.
     */
    public void setOverflowState(boolean val) {
        // Repeating the current state does nothing, so listeners fire only on a real transition.
        if (val == fOverflowFlag) {
            return;
        }
        fOverflowFlag = val;

        if (val) {
            // Collapse all expanded nodes before going into overflow state
            collapseChildren(fRootLevelRows);
            collapseAll();
            getConfiguration().addCollapsed();
            getConfiguration().clearExpanded();
            
            for (GroupingTableRow<T> eachRow: fRootLevelRows) {
                eachRow.dispose();
            }

            fRootLevelRows.clear();
            // Leaving overflow does none of this; only the listeners are told.
            refresh();
        }
        fOverflowListeners.stateChanged(new ChangeEvent(this));
    }

    public void collapseChildren(List<GroupingTableRow<T>> children) {
        if (children != null) {
            for (GroupingTableRow<T> child: children) {
                // Children are handled before their parent, so a whole subtree is marked
                // collapsed.
                collapseChildren(child.getCastedChildren());
                getConfiguration().setExpanded(child.getItem(), false);
            }
        }
  }

    /**
     * Detect whether table is going into overflow state.
     * We are in overflow state if either our current size + things that are coming into the model
     * is greater than or equal to {@link GroupingTableModel#getMaxTableEntries()}.
     *
     * @param changeNum number of rows that are coming into the model
     * @return true if this move is going to put us into overflow state
     * else returns whether we are currently in overflow state.
     */
    public boolean detectOverflow(int changeNum) {
        // Example: with 900 rows, 100 incoming and a limit of 1000, 900 + 100 >= 1000 enters
        // overflow. Once in overflow this returns true without recounting.
        int currentRowCount = getRowCount();
        if (!inOverflowState() && (currentRowCount + changeNum) >= getMaxTableEntries()) {
            setOverflowState(true); // transition from non-overflow state to overflow state
            return true;
        }
        return inOverflowState();
    }

    public void addLocationListener(ChangeListener argListener) {
        fLocationListeners.addChangeListener(argListener);
    }

    public T getLocation() {
        return fRootContext == null ? null : fRootContext.getItem();
    }

    /**
     * Sets the location to be represented by this table.
     */
    private void setLocation(final T argLocation, final GroupingTableRow<T> argLocationRow, final ExpansionContext<T> argContext) {
        // Runs synchronously: directly on the event dispatch thread, otherwise through
        // invokeAndWait. Failures there are only logged.
        Runnable runnable = new Runnable() {
            public void run() {

                // "setLocation" is a bail out, we are no longer in overflow state
                setOverflowState(false);

                // A new progress task is started and the previous one finished even when the
                // context is unchanged. This makes each location change supersede an unfinished
                // earlier population.
                WorkMonitor.Task newTask = fWorkMonitor.startTask(GroupingTableResources.getString("table.populating"));
                if(fLastSetLocationTask != null) {
                    fLastSetLocationTask.finished();
                }
                fLastSetLocationTask = newTask;

                if (fRootContext == argContext) {
                    return;
                }

                if (fRootContext != null) {
                    fRootContext.removeListener(fRootContextListener);
                    fRootContext.close();
                }

                // A fresh listener instance makes any callback still arriving on the old listener
                // fail the equals check in RootContextChangeListener.
                fRootContextListener = new RootContextChangeListener();

                // Copy the old rows before clearing, so they can be disposed after the new root
                // level is built.
                List<GroupingTableRow<T>> oldRootRows = new ArrayList<GroupingTableRow<T>>(fRootLevelRows);
                fRootLevelRows.clear();

                if (argLocation != null && argLocationRow != null) {
                    // Detach the expansion context from the current row since
                    // we will need to reuse this later to populate the new children.
                    argLocationRow.detachExpansionContext();
                    // Children are detached from the location row before the old root rows (which
                    // may contain that row) are disposed. Always take index 0, since removeChild
                    // shifts the rest down.
                    while (argLocationRow.getChildrenCount() > 0) {
                        GroupingTableRow<T> child = argLocationRow.getCastedChildAt(0);
                        argLocationRow.removeChild(child);
                        if (!child.isPlaceholder()) {
                            // Placeholders are not moved to the root level.
                            fRootLevelRows.add(child);
                        }
                    }
                    // Moved rows may carry grouping from their old level, so they are flattened
                    // and regrouped under the current group mode.
                    ungroupOrRegroupRootLevelRows();
                }

                for (GroupingTableRow<T> eachRow : oldRootRows) {
                    eachRow.dispose();
                }

                fRootContext = argContext;
                fRootContext.addListener(fRootContextListener);
                // Dropped so the next getCurrentTarget builds a target bound to the new root
                // context.
                fCurrentTarget = null;

                // Populate the new location.  If the location already has
                // children, we're done.  If it doesn't, we need to retrieve
                // them asynchronously.
                boolean finishedSynchronously = true;
                // Only an empty root level is fetched asynchronously. The EDT finisher then
                // finishes the task instead of line 345.
                if (fRootLevelRows.isEmpty()) {
                    GroupingTableUtils.populate(fPopulator, fRootContext, getCurrentTarget(), fWorkMonitor.createEdtFinisher(fLastSetLocationTask));
                    finishedSynchronously = false;
                }
                fLocationListeners.stateChanged(new ChangeEvent(this));
                refresh();

                // Finish the task, we are done.
                if (finishedSynchronously) {
                    fLastSetLocationTask.finished();
                }
            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InterruptedException | InvocationTargetException e) {
                Log.logException(e);
            }
        }
    }

    /**
     * Applies a transaction to this model immediately on the calling thread, without waiting.
     */
    public void applyTransactionImmediately(GroupingTableTransaction<T> argTransaction) {
        // Only the first element whose item is currently a visible row decides the target, and the
        // whole transaction is applied to it. Elements with null data are skipped. If no element
        // matches, nothing is applied.
        assert SwingUtilities.isEventDispatchThread();
        // Attempt to find the first item in the changes that's actually in
        // the table directly, and apply this immediately.  If there is none,
        // nothing is applied.
        for (GroupingTableTransaction.Element<T> element : argTransaction) {
            T item = element.getData();
            if (item == null) {
                continue;
            }
            int itemIndex = rowIndexOf(item);
            if (itemIndex > -1) {
                Row row = getRowAt(itemIndex);
                Expandable parent = row.getParent();
                // A parent that is not a GroupingTableRow means the row sits at root level, so the
                // model's own target is used.
                if (!(parent instanceof GroupingTableRow)) {
                    argTransaction.apply(getCurrentTarget());
                    break;
                } else {
                    GroupingTableRow<T> parentRow = castToGroupingTableRow(parent);
                    argTransaction.apply(parentRow.createTransactionTarget());
                    break;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private GroupingTableRow<T> castToGroupingTableRow(Object argRowObject) {
        return (GroupingTableRow<T>) argRowObject;
    }

    public Object getPairedValue(int rowIndex, int columnIndex) {
        GroupingTableColumn<T> pairedColumn = fConfiguration.getPairedColumn(columnIndex);
        T item = getRowAt(rowIndex).getItem();
        // Null when the column has no paired column or the row carries no item.
        return (pairedColumn == null || item == null) ? null : pairedColumn.getValue(item);
    }

    /**
     * The first row index for which 'item' is the userObject, or -1 if there is none.
     */
    public int rowIndexOf(T item) {
        // Linear scan over visible rows only, so rows under collapsed parents are not found. A
        // null item never matches.
        for (int i = 0; i < getRowCount(); i++) {
            GroupingTableRow<T> row = getRowAt(i);
            if (row.getItem() != null && row.getItem().equals(item)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isGroup(Row argRow) {
        return argRow instanceof GroupingTableRow && castToGroupingTableRow(argRow).getGroup() != null;
    }

    public Group<T> getGroup(T argItem) {
        // Only root-level group rows are searched, and the first group containing the item wins.
        for (GroupingTableRow<T> row : fRootLevelRows) {
            if (row.getGroup() != null &&
                row.getGroup().getItems().contains(argItem)) {
                return row.getGroup();
            }
        }
        return null;
    }

    public Map<Integer, Group<T>> getGroupRows() {
        // Keys are visible row indices, so the map is only valid until the next refresh.
        Map<Integer, Group<T>> result = new HashMap<Integer, Group<T>>();
        for (int i = 0; i < getRowCount(); i++) {
            GroupingTableRow<T> row = getRowAt(i);
            if (row.getGroup() != null) {
                result.put(i, row.getGroup());
            }
        }
        return result;
    }

    /**
     * Renames the item at the specified row.  This action is delegated to an {@link EditHandler} that has been set
     * in this model.
     */
    @Override
    public void setValueAt(Object argValue, int argRowIndex, int argColumnIndex) {
        assert fEditHandler != null;

        // When the edited column is half of a pair and has no editor, the edit is redirected to
        // the neighbouring column. For the first column that is index + 1, for the second index -
        // 1.
        GroupingTablePair<T> pair = fConfiguration.getPair(argColumnIndex);
        if (pair != null) {
            GroupingTableColumn<T> column = fConfiguration.getVisibleColumn(argColumnIndex);
            if (pair.getFirstColumn().getEditor() == null && column.equals(pair.getFirstColumn())) {
                argColumnIndex++;
            } else if (pair.getSecondColumn().getEditor() == null && column.equals(pair.getSecondColumn())) {
                argColumnIndex--;
            }
        }
        T item = getRowAt(argRowIndex).getItem();
        GroupingTableColumn<T> column = fConfiguration.getVisibleColumn(argColumnIndex);
        fEditHandler.rename(item, column, argValue.toString());
    }

    // maximum # of entries/rows that we can add before entering into overflow state.
    public int getMaxTableEntries() {
        return fCurrentFolderSize.getSetting();
    }

    private GroupingTableTransaction.Target<T> getCurrentTarget() {
        // Synchronized so that concurrent callers get the same target instance.
        synchronized(this) {
            if (fCurrentTarget == null) {
                fCurrentTarget = new RowListTransactionTarget<T>(new RowListTransactionTarget.Adapter<T>() {

                    /**
                     * This is to make sure that transactions that are initiated by a provider will be
                     * thrown away if we have changed the underlying rootContext.
                     */
                    private final ExpansionContext<T> iRootContextAtCreationTime = fRootContext;

                    public List<GroupingTableRow<T>> start() {
                        // Group rows are replaced by their children, so transactions always work
                        // on a flat item list.
                        List<GroupingTableRow<T>> result = new ArrayList<GroupingTableRow<T>>();
                        for (GroupingTableRow<T> eachRootLevelRow : fRootLevelRows) {
                            if (eachRootLevelRow.getGroup() != null) {
                                result.addAll(eachRootLevelRow.getCastedChildren());
                            } else {
                                result.add(eachRootLevelRow);
                            }
                        }
                        return result;
                    }

                    public void commitRows(List<GroupingTableRow<T>> argRows, Map<T, Integer> argIndices, boolean argStructureChanged) {
                        // Commits from a target created for an earlier root context are discarded,
                        // and so is a commit made while no root context is set.
                        if (iRootContextAtCreationTime != null && fRootContext != null &&
                            fRootContext.equals(iRootContextAtCreationTime)) {
                            if (argStructureChanged) {
                                setRootLevelRows(argRows, argIndices);
                                ungroupOrRegroupRootLevelRows();
                            }
                            refresh();
                        }
                    }

                    public GroupingTableRow<T> createRow(T item) {
                        return new GroupingTableRow<T>(fConfiguration, fPopulator, item);
                    }

                    public GroupingTableConfiguration<T> getConfiguration() {
                        return fConfiguration;
                    }

                    public boolean detectOverflow(int changeNum) {
                        return fPopulator.getModel().detectOverflow(changeNum);
                    }

                    public boolean inOverflowState() {
                        return fPopulator.getModel().inOverflowState();
                    }
                });
            }
            return fCurrentTarget;
        }
    }

    private static IntegerSettingRetriever getCurrentFolderSizeSetting() {
        return new GroupingTableDefaultIntegerSettingRetriever();
    }

    private void ungroupOrRegroupRootLevelRows() {
        // Flatten any existing groups, rebuild the item-to-index map, then group again. The group
        // rows themselves are re-sorted, not their children.
        List<GroupingTableRow<T>> allRows = GroupingTableUtils.flattenGroups(fRootLevelRows);
        setRootLevelRows(allRows, GroupingTableUtils.getRowIndices(allRows));
        if (fConfiguration.getSortColumn() != null) {
            GroupingTableUtils.sortNonRecursively(fRootLevelRows, fConfiguration.getAscendingSortComparator(), fConfiguration.isSortedDescending());
        }
        refresh();
    }

    private void setRootLevelRows(List<GroupingTableRow<T>> argRows, Map<T, Integer> argIndices) {
        fRootLevelRows.clear();
        if (fConfiguration.getGroupMode() != null) {
            List<Group<T>> groups = fConfiguration.getGroupMode().getGroups(GroupingTableUtils.rowsToItems(argRows));
            for (Group<T> group : groups) {
                GroupingTableRow<T> groupRow = new GroupingTableRow<T>(fConfiguration, fPopulator, group);
                List<GroupingTableRow<T>> groupItemRows = new ArrayList<GroupingTableRow<T>>(group.size());
                for (T item : group.getItems()) {
                    Integer index = argIndices.get(item);
                    // argIndices maps each item to its position in argRows. Every item the group
                    // mode returns must be one of those rows.
                    assert index != null && index >= 0 && index < argIndices.size();
                    GroupingTableRow<T> row = argRows.get(index);
                    if (row.getParent() != null) {
                        // A row may still hang under an old group row, so it is detached before it
                        // gets its new parent.
                        row.getParent().removeChild(row);
                    }
                    groupItemRows.add(row);
                }
                groupRow.setChildren(groupItemRows);
                // Groups start expanded unless the configuration marks them collapsed. A group
                // with no recorded state is recorded as expanded.
                groupRow.setExpanded(!fConfiguration.isGroupCollapsed(group));
                if (!fConfiguration.isGroupCollapsed(group) &&
                    !fConfiguration.isGroupExpanded(group)) {
                    fConfiguration.setExpanded(group, true);
                }
                fRootLevelRows.add(groupRow);
            }
        } else {
            fRootLevelRows.clear();
            for (GroupingTableRow<T> row : argRows) {
                fRootLevelRows.add(row);
            }
        }
    }

    public Class<?> getColumnClass(int columnIndex) {
        Class<?> result = fConfiguration.getVisibleColumns().get(columnIndex).getType();
        // If either column of the pair is String, the whole column is reported as String. For
        // example, an Integer column paired with a String column is treated as String.
        if (!result.equals(String.class)) {
            // get the pair for this column index
            GroupingTablePair pair = fConfiguration.getPair(columnIndex);
            // if the pair parameter is not null, is this a pair and is either one of the
            // columns in this pair a string?  If so, update to be String.class
            if (pair != null && (pair.getFirstColumn().getType().equals(String.class) || pair.getSecondColumn().getType().equals(String.class))) {
                return String.class;
            }
        }
        return result;
    }

    public Class<?> getCellClassAt(int row, int column) {
        return getColumnClass(column);
    }

    @Override
    public int getColumnCount() {
        return fConfiguration == null ? 0 : fConfiguration.getVisibleColumnCount();
    }

    public CellSpan getCellSpanAt(int row, int column) {
        // No row: span a single cell.
        if (row == -1) {
            // Row -1 means no row, so a single cell is spanned.
            return new GroupingTableCellSpan(row, column, 1);
        } else {
            if (fConfiguration.getGroupMode() != null) {
                GroupingTableRow<T> rowObject = getRowAt(row);
                if (rowObject.getGroup() != null) {
                    // A group row spans every visible column from column 0.
                    return new GroupingTableCellSpan(row, 0, fConfiguration.getVisibleColumnCount());
                }
            }
            return fConfiguration.getCellSpan(row, column);
        }
    }

    public boolean isCellSpanOn() {
        return true;
    }

    /**
     * Current rules for whether one can edit a cell are:
     *
     * 1. If the column has an editor
     * 2. If the column is part of a column pair and either column of the pair has an editor
     *
     * In either case the row must have an item.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Negative indices (no cell) are never editable.
        if (rowIndex < 0 || columnIndex < 0) {
            return false;
        }

        GroupingTablePair pair = fConfiguration.getPair(columnIndex);

        return ((fConfiguration.getVisibleColumns().get(columnIndex).getEditor() != null) ||
                (pair != null && pair.getFirstColumn().getEditor() != null) ||
                (pair != null && pair.getSecondColumn().getEditor() != null))
               && ((GroupingTableRow) getRowAt(rowIndex)).getItem() != null;
    }

    private class ConfigurationListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("sort-column")) {
                // Sorting is always done ascending, then reversed for descending order.
                GroupingTableUtils.sortRecursively(fRootLevelRows, fConfiguration.getAscendingSortComparator());
                if (fConfiguration.isSortedDescending()) {
                    GroupingTableUtils.reverseOrderRecursively(fRootLevelRows, fConfiguration.isGrouped());
                }
                refresh();
            } else if (e.getPropertyName().equals("sort-descending")) {
                // Only reverses the current order, which assumes the rows are already sorted by
                // the sort column.
                GroupingTableUtils.reverseOrderRecursively(fRootLevelRows, fConfiguration.isGrouped());
                refresh();
            } else if (e.getPropertyName().equals("group-mode")) {
                ungroupOrRegroupRootLevelRows();
                refresh();
            }
        }
    }

    /**
     * Runs the standard refresh through the refresh wrapper, if one has been set for this table.
     */
    @Override
    public void refresh() {
        if (fRefreshWrapper != null) {
            // The wrapper receives the superclass refresh as a Runnable and decides when, or
            // whether, to run it.
            fRefreshWrapper.run(new Runnable() {
                public void run() {
                    GroupingTableModel.super.refresh();
                }
            });
        } else {
            super.refresh();
        }
    }

    public void setRefreshWrapper(ParameterRunnable<Runnable> argWrapper) {
        fRefreshWrapper = argWrapper;
    }

    private class RootContextChangeListener implements ExpansionChangeListener<T> {
        public void hasChildrenChanged() { }

        public void childrenChanged(final GroupingTableTransaction<T> argTransaction) {
            // Only the listener currently installed forwards changes. Instances replaced by
            // setLocation are ignored.
            if (fRootContextListener.equals(this)) {
                fPopulator.requestTransaction(argTransaction, getCurrentTarget());
            }
        }
    }

    static public interface IntegerSettingRetriever {
        public Integer getSetting();
    }

    static public class GroupingTableDefaultIntegerSettingRetriever implements IntegerSettingRetriever {

        public Integer getSetting() {
            try {
                Setting<Integer> currentFolderSetting = getCurrentFolderSetting();
                return currentFolderSetting.get();
            } catch (ShutdownRuntimeException ignored) {
                // During shutdown the limit is 0, so detectOverflow reports overflow for any
                // non-negative row count.
                return 0;
            } catch (SettingException e) {
                // Setting lookup failures are rethrown unchecked, because getSetting declares no
                // checked exceptions.
                throw new RuntimeException(e);
            }
        }

        public Setting<Integer> getCurrentFolderSetting() throws SettingNotFoundException, SettingTypeException {
            SettingPath settingPath = new SettingPath(new String[]{"matlab", "desktop", "currentfolder"});
            return new Setting(settingPath, Integer.class, "CurrentFolderSize");
        }
    }

}
