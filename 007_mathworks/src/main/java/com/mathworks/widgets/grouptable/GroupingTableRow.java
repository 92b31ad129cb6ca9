package com.mathworks.widgets.grouptable;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.Row;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.WorkMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Row class used to represent each entry in the table model.
 */
public final class GroupingTableRow<T> extends DefaultExpandableRow {
    /**
     * A row is either a group header (fGroup set, fItem null) or an item row (fItem set, fGroup
     * null). Placeholder rows are item rows that stand in as a collapsed row's only child, so the
     * row still shows as expandable.
     */
    private final Group<T> fGroup;
    private final boolean fIsPlaceholder;
    private final ExpansionChangeListener<T> fExpansionChangeListener;
    private final GroupingTableConfiguration<T> fConfiguration;
    private final GroupingTablePopulator<T> fPopulator;
    private final Map<VerticalAttribute<T>, String> fVerticalAttributeValues;
    /**
     * Guards fExpansionContext. fVerticalAttributeValues is locked on itself. The boolean flags
     * are read and written outside both locks.
     */
    private final Object fContextLock;

    private CombinedExpansionContext<T> fExpansionContext;
    private boolean fChildrenPopulated;
    private boolean fExpandableStateInitialized;
    private boolean fDisposed;
    private T fItem;

    /**
     * A group header row has no item and no expansion listener, so it never creates an expansion
     * context or vertical attributes.
     */
    GroupingTableRow(
        final GroupingTableConfiguration<T> argConfiguration,
        final GroupingTablePopulator<T> argPopulator,
        final Group<T> argGroup
    ) {
        fGroup = argGroup;
        fItem = null;
        fExpansionChangeListener = null;
        fPopulator = argPopulator;
        fIsPlaceholder = false;
        fConfiguration = argConfiguration;
        fVerticalAttributeValues = new HashMap<VerticalAttribute<T>, String>();
        fContextLock = new Object();
    }

    GroupingTableRow(
        final GroupingTableConfiguration<T> argConfiguration,
        final GroupingTablePopulator<T> argPopulator,
        final T argItem
    ) {
        this(argConfiguration, argPopulator, argItem, false);
    }

    /**
     * argPlaceholder is captured by the listener, so child updates build rows of the same kind as
     * this one.
     */
    private GroupingTableRow(
        final GroupingTableConfiguration<T> argConfiguration,
        final GroupingTablePopulator<T> argPopulator,
        final T argItem,
        final boolean argPlaceholder
    ) {
        fConfiguration = argConfiguration;
        fGroup = null;
        fPopulator = argPopulator;
        fItem = argItem;
        fIsPlaceholder = argPlaceholder;
        fVerticalAttributeValues = new HashMap<VerticalAttribute<T>, String>(2);
        fContextLock = new Object();

        fExpansionChangeListener = new ExpansionChangeListener<T>() {
            public void childrenChanged(final GroupingTableTransaction<T> argUpdate) {
                // While collapsed, child updates are dropped. Children are populated again from
                // the context on the next expansion.
                if (!isExpanded()) {
                    // Since we're not expanded, ignore such changes.
                    return;
                }

                argUpdate.apply(createTransactionTarget(argPlaceholder));
            }

            public void hasChildrenChanged() {
                // Runs on the EDT. Only a collapsed row has its expandable state cleared and
                // queued again for initialization through notifyVisible.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        if (! isExpanded()) {
                            fExpandableStateInitialized = false;
                            fPopulator.notifyVisible(GroupingTableRow.this);
                        }
                    }
                });
            }
        };
    }
    
    /**
     * Get the number of loaded vertical attributes for this row
     * @return The number of vertical attributes that have loaded
     */
    public int getLoadedVerticalAttributeCount() {
        return getLoadedVerticalAttributes().size();
    }

    /**
     * Checks all of the vertical attributes for this row's node to see if all are
     * loaded.  The checks are performed as if the row expansion state were the same
     * state as the row's current expansion state.
     * 
     * @return Whether any of the row's displayed vertical attributes have yet to be loaded.
     */
    public boolean isAnyVerticalAttributeMissing() {
        // Group header rows have no vertical attributes.
        if (fItem == null) {
            return false;
        }

        synchronized (fVerticalAttributeValues) {
            for (final VerticalAttribute<T> next : fConfiguration.getVisibleVerticalAttributes()) {
                // When collapsed, only attributes that ask to be shown while collapsed are
                // counted.
                if (isExpanded() || next.shouldShowWhenCollapsed(fItem)) {
                    if (!fVerticalAttributeValues.containsKey(next)) {
                        return true;
                    }
                }
            }
            
            return false;
        }
    }

    /**
     * Forces loading of all visible vertical attributes that have not been loaded yet.
     */
    void loadAllNonLoadedVerticalAttributes() {
        // Loads every visible attribute whatever the expansion state, so a collapsed row also
        // loads values it does not show yet.
        if (fItem == null) {
            return;
        }

        for (final VerticalAttribute<T> next : fConfiguration.getVisibleVerticalAttributes()) {
            getOrLoadVerticalAttribute(next);
        }
    }

    /**
     * @return all loaded vertical attribute (attribute-to-value) pairs for this node, taking
     * into account the current expanded/collapsed state which can limit which attributes
     * are shown.
     */
    public LinkedHashMap<VerticalAttribute<T>, String> getLoadedVerticalAttributes() {
        // Insertion order follows getVisibleVerticalAttributes, which sets the display order.
        final LinkedHashMap<VerticalAttribute<T>, String> result =
            new LinkedHashMap<VerticalAttribute<T>, String>();

        synchronized (fVerticalAttributeValues) {
            if (fItem != null) {
                // Iterate over all visible vertical attributes, in order, and add those
                // values that have actually been loaded already.
                for (final VerticalAttribute<T> next : fConfiguration.getVisibleVerticalAttributes()) {
                    if (isExpanded() || next.shouldShowWhenCollapsed(fItem)) {
                        if (fVerticalAttributeValues.containsKey(next)) {
                            final String value = fVerticalAttributeValues.get(next);

                            // Only include non-null, non-blank values.
                            if ((value != null) && (value.trim().length() > 0)) {
                                result.put(next, value);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * @return the value of the specified vertical attribute for this node
     */
    private String getOrLoadVerticalAttribute(final VerticalAttribute<T> argAttribute) {
        if (fItem == null) {
            return null;
        }

        synchronized (fVerticalAttributeValues) {
            // containsKey is used instead of a null check, so a null text is cached and not
            // fetched again.
            if (!fVerticalAttributeValues.containsKey(argAttribute)) {
                // getText runs while the map lock is held, so other threads loading this row's
                // attributes wait for it.
                fVerticalAttributeValues.put(argAttribute, argAttribute.getText(fItem));
            }

            return fVerticalAttributeValues.get(argAttribute);
        }
    }

    /**
     * Reset any context information associated with this row.  This ignores any pending
     * modifications that have not yet been transferred to this row's child nodes.
     */
    public void reset() {
        final ExpansionContext<T> context;

        // The context is taken and cleared under the lock, but it is closed and rebuilt outside
        // the lock.
        synchronized (fContextLock) {
            context = fExpansionContext;

            if (context != null) {
                // Mark that we need to reinit children and have no context.
                fExpansionContext = null;
                fExpandableStateInitialized = false;
            }
        }

        if (context != null) {
            // Force expandable state initialization now; this creates a new expansion context.
            context.close();
            // Only done when a context existed. A row that never initialized stays uninitialized.
            initializeExpandableState();
        }
    }

    /**
     * Determine whether this row has any children, creating the expansion context if
     * necessary.
     */
    void initializeExpandableState() {
        // The flag is read and set without a lock. Setting it first keeps a later call from
        // repeating the setup of children.
        final boolean alreadyInitialized = fExpandableStateInitialized;
        fExpandableStateInitialized = true;

        ExpansionContext<T> expansionContext;

        synchronized (fContextLock) {
            expansionContext = fExpansionContext;

            if (expansionContext == null) {
                // Placeholders and group header rows never get a context.
                if ((!fIsPlaceholder) && (fItem != null)) {
                    // We are initializing the row by creating an expansion context.
                    // We create it and then will delegate the remainder of the work to that context.

                    fExpansionContext = new CombinedExpansionContext<T>(fItem, fConfiguration);
                    fExpansionContext.addListener(fExpansionChangeListener);
                    expansionContext = fExpansionContext;
                }
            }
        }

        // Children are set up only on the first initialization and never for a disposed row. Later
        // calls only make sure a context exists.
        if (!alreadyInitialized && !fDisposed) {
            if (!fIsPlaceholder && (expansionContext != null)) {
                if (expansionContext.hasChildren()) {
                    // Deferred to the EDT because this can run off it, as it does from
                    // ExpandableStateInitializer.
                    SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                setExpandable(true);
                            }
                        }
                    );

                    // Add a temporary child that represents the possibility that an
                    // expansion of this row might occur.
                    GroupingTableUtils.populateFirstChild(expansionContext, createTransactionTarget(true));
                } else {
                    // This row has no children; don't set the expandable state for the row
                    // and just allocate an empty list to hold the children.
                    setChildren(new ArrayList<GroupingTableRow<T>>(0));
                }
            }
        }
    }

    public boolean isExpandableStateInitialized() {
        return fExpandableStateInitialized;
    }

    @Override
    public void setChildren(final List<?> argChildren) {
        // Setting children by any path counts as initializing the expandable state.
        fExpandableStateInitialized = true;

        // Copy small lists into a new ArrayList of exactly the needed size.
        List<?> children = argChildren;

        // Null and lists of 10 or more are passed on unchanged, so those lists are shared with the
        // caller. Smaller lists are copied.
        if ((argChildren != null) && (argChildren.size() < 10)) {
            final List<Object> temp = new ArrayList<Object>(children.size());
            temp.addAll(argChildren);
            children = temp;
        }

        super.setChildren(children);
    }

    @Override
    public void setExpanded(final boolean argExpanded) {
        final ExpansionContext<T> context;
        final boolean needToPopulate;

        synchronized (fContextLock) {
            context = fExpansionContext;
            // Children are populated only when expanding, only with a context, and only once until
            // a collapse resets fChildrenPopulated.
            needToPopulate = argExpanded && ((fExpansionContext != null) && !fChildrenPopulated);
        }

        // If we are initializing the row node, initialize the children asynchronously.
        if (needToPopulate) {
            final WorkMonitor monitor = fPopulator.getWorkMonitor();
            final WorkMonitor.Task task = monitor.startTask(GroupingTableResources.getString("table.populating"));
            // Set before the asynchronous populate starts, so a repeated expansion does not start
            // a second one.
            fChildrenPopulated = true;

            final GroupingTableTransaction.Target<T> clearTarget = createTransactionTarget(true);

            // Clear the temporary child.
            final GroupingTableTransaction<T> clearTransaction = new GroupingTableTransaction<T>();
            clearTransaction.add(GroupingTableTransaction.Type.CLEAR);
            // Removes the placeholder child before the real children are populated.
            clearTransaction.apply(clearTarget);

            // Now asynchronously populate the children.
            GroupingTableUtils.populate(
                fPopulator,
                context,
                createTransactionTarget(false),
                monitor.createEdtFinisher(task)
            );
        }

        // Set the state of the item within the configuration.
        if (fItem != null) {
            // Recorded per item, so commitRows can restore the expansion after the children are
            // replaced.
            fConfiguration.setExpanded(fItem, argExpanded);
        }

        // If we are collapsing (and we are not a Group node), then remove the
        // subnodes and leave instead a place holder entry.
        if (!argExpanded && (fItem != null)) {
            // Group header rows keep their children when collapsed.
            removeChildrenAndLeavePlaceholder();
        }

        super.setExpanded(argExpanded);

        // Queue up an expanded request for the newly-expanded row.
        if (argExpanded && fPopulator != null) {
            // Runs after super.setExpanded, so isExpanded is already true when notifyExpanded
            // checks for missing attributes.
            fPopulator.notifyExpanded(this);
        }
    }

    public void removeAllChildren() {
        if (_children == null) {
            return;
        }
        // The copy taken before clearing drives both the deletion notice and the parent reset.
        final List<?> temp = new ArrayList<Object>(_children);
        _children.clear();
        // Listeners are notified only when not adjusting and attached to a model. Parents are
        // detached in either case.
        if ((!isAdjusting()) & (getTreeTableModel() != null)) {
            final List<Row> rowList = new ArrayList<Row>();
            for (final Object item : temp) {
                rowList.add((Row)item);
            }

            notifyChildrenDeleted(rowList);
        }

        for (final Object child : temp) {
            if (child instanceof GroupingTableRow) {
                castToGroupingTableRow(child).setParent(null);
            }
        }
    }

    /**
     * Remove children but leave a placeholder.  This is used when an expanded item
     * gets collapsed; it lets the table indicate that the entry can still
     * be expanded while reducing the memory held by a collapsed node.
     */
    private void removeChildrenAndLeavePlaceholder() {
        // Deferred to the EDT, so the children are replaced after setExpanded has returned.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final List<GroupingTableRow<T>> children = getCastedChildren();

                if ((children != null) && !children.isEmpty()) {
                    // Lowers the model's row count by the number of removed children.
                    fPopulator.getModel().detectOverflow(-children.size());
                    // The placeholder is built from the first child's item, taken before the
                    // children are disposed and cleared.
                    final GroupingTableRow<T> first = children.get(0);

                    for (final GroupingTableRow<T> next : children) {
                        next.dispose();
                    }

                    children.clear();
                    children.add(
                        new GroupingTableRow<T>(
                            fConfiguration,
                            fPopulator,
                            first.getItem(),
                            true
                        )
                    );

                    setChildren(children);
                    // Lets the next expansion populate the children again.
                    fChildrenPopulated = false;
                    fPopulator.refreshModel();
                }
            }
        });
    }

    /**
     * 
     * @return The list of this rows children
     */
    List<GroupingTableRow<T>> getCastedChildren() {
        return getChildren();
    }

    /**
     * 
     * @param argIndex the index of the child to retrieve
     * @return The requested child
     */
    GroupingTableRow<T> getCastedChildAt(final int argIndex) {
        return castToGroupingTableRow(getChildAt(argIndex));
    }

    /**
     * 
     * @return The context information for this row
     */
    CombinedExpansionContext<T> getExpansionContext() {
        synchronized (fContextLock) {
            return fExpansionContext;
        }
    }
    
    /**
     * 
     * @return <code>true</code> if this is a placeholder row, otherwise <code>false</code> 
     */
    boolean isPlaceholder() {
        return fIsPlaceholder;
    }

    /**
     * Updates the data associated with this row.
     * 
     * @param argItem The new item being set.
     *
     * @return Whether the update affects the sorting or grouping of the row.
     */
    GroupingTableTransaction.UpdateResult updateItem(final T argItem) {
        // Only an item equal to the current one may replace it, so the row's equals and hashCode
        // do not change. Only assertions check this.
        assert ( (fItem != null) && (fItem.equals(argItem)) );

        final T oldItem = fItem;
        fItem = argItem;

        synchronized (fVerticalAttributeValues) {
            // Recompute all of the cached values from the new item.
            for (final VerticalAttribute<T> next : new ArrayList<VerticalAttribute<T>>(fVerticalAttributeValues.keySet())) {
                fVerticalAttributeValues.remove(next);
                getOrLoadVerticalAttribute(next);
            }
        }

        // If the items differ according to the Comparator used to order our items, we need
        // to flag this update as affecting sorting.
        final OldAscendingSortComparator<T> comparator = fConfiguration.getOldAscendingSortComparator();
        // The comparator is checked first. Grouping is compared only when the ordering is
        // unchanged.
        if ((comparator != null) && (comparator.compare(oldItem, argItem) != 0)) {
            return GroupingTableTransaction.UpdateResult.AFFECTS_SORTING_OR_GROUPING;
        }

        // If we are grouped and the old item is in a different group than the new item,
        // we need to flag this update as affecting grouping.
        final GroupingMode<T> groupMode = fConfiguration.getGroupMode();
        if (groupMode != null) {
            // Each item is grouped on its own. Different group lists mean the row must move.
            final List<Group<T>> oldGroup = groupMode.getGroups(Arrays.asList(oldItem));
            final List<Group<T>> newGroup = groupMode.getGroups(Arrays.asList(fItem));

            if (!oldGroup.equals(newGroup)) {
                return GroupingTableTransaction.UpdateResult.AFFECTS_SORTING_OR_GROUPING;
            }
        }

        return GroupingTableTransaction.UpdateResult.DOES_NOT_AFFECT_SORTING_OR_GROUPING;
    }
    
    /**
     * 
     * @return The Group object currently associated with this row
     */
    public Group<T> getGroup() {
        return fGroup;
    }
    
    /**
     * 
     * @return The item currently associated with this row
     */
    public T getItem() {
        return fItem;
    }

    /**
     * Detach the row from its expansion context.
     */
    void detachExpansionContext() {
        // Unlike dispose, this does not close the context.
        synchronized (fContextLock) {
            if (fExpansionContext != null) {
                fExpansionContext.removeListener(fExpansionChangeListener);
            }

            fExpansionContext = null;
        }
    }

    /**
     * Dispose of all resources associated with this row.
     */
    void dispose() {
        synchronized (fContextLock) {
            if (fExpansionContext != null) {
                // Stop listening to and close the expansion context.
                fExpansionContext.removeListener(fExpansionChangeListener);
                // The context is closed while the lock is held, but fExpansionContext keeps its
                // reference.
                fExpansionContext.close();
            }
        }

        // Dispose of all children as well, if any.
        final List<GroupingTableRow<T>> children = getCastedChildren();
        if (children != null) {
            for (final GroupingTableRow<T> next : children) {
                next.dispose();
            }
        }

        // Set after the children are disposed. initializeExpandableState checks this flag and
        // skips setting up children.
        fDisposed = true;
    }

    public Object getValueAt(final int argColumn) {
        if (fGroup != null) {
            // This is a header.  Only the first column is used for headers.
            return (argColumn == 0) ? fGroup : null;
        } else {
            // This is a leaf node; map the column index to the column object
            // and let that do the work of accessing the value.
            final GroupingTableColumn<T> col = fConfiguration.getVisibleColumn(argColumn);
            // An unknown column index gives an empty string, not null.
            return (col == null) ? "" : col.getValue(fItem);
        }
    }

    public boolean equals(final Object obj) {
        // isInstance rejects null, so equals(null) is false.
        if (! GroupingTableRow.class.isInstance(obj)) {
            return false;
        }

        final GroupingTableRow<T> row = castToGroupingTableRow(obj);

        // Watch for a mismatch between whether the row is a Group and this row is not.
        if ((row.getGroup() == null) ^ (getGroup() == null)) {
            return false;
        }

        // If the given row is a Group, then compare the Group.
        if (row.getGroup() != null) {
            return getGroup().equals(row.getGroup());
        }

        // Compare the row elements.
        return getItem().equals(row.getItem());
    }

    /**
     * Cast the given object into a GroupingTableRow object.
     */
    private GroupingTableRow<T> castToGroupingTableRow(final Object argObject) {
        return (GroupingTableRow<T>) argObject;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the group for header rows and the item otherwise. Throws
        // NullPointerException when both are null.
        return fGroup != null ? fGroup.hashCode() : fItem.hashCode();
    }

    @Override
    public String toString() {
        return "group: " + fGroup + " item: " + fItem;
    }

    /**
     * Create a transaction target that lets us make the specified modifications to the
     * row.
     */
    GroupingTableTransaction.Target<T> createTransactionTarget() {
        return createTransactionTarget(false);
    }

    /**
     * Helper method to return a transaction target for this row.
     * @param isPlaceholder Whether the rows created by the target are place holder entries.
     */
    private GroupingTableTransaction.Target<T> createTransactionTarget(final boolean isPlaceholder) {
        // Each call builds a new target. isPlaceholder decides what kind of rows createRow makes.
        return new RowListTransactionTarget<T>(new RowListTransactionTarget.Adapter<T>() {
            public List<GroupingTableRow<T>> start() {
                final List<GroupingTableRow<T>> children = getCastedChildren();
                // Placeholders are left out of the working list, so a commit replaces them with
                // the updated rows.
                return (children == null)
                    ? new ArrayList<GroupingTableRow<T>>()
                    : GroupingTableUtils.withoutPlaceholders(children);
            }

            public void commitRows(
                final List<GroupingTableRow<T>> argUpdatedRows,
                final Map<T, Integer> argIncrementalUpdates,
                final boolean argStructureChanged
            ) {
                // setChildren also marks the expandable state as initialized.
                setChildren(argUpdatedRows);
                // A row without children is no longer expandable.
                if (argUpdatedRows.isEmpty()) {
                    setExpandable(false);
                } else {
                    setExpandable(true);
                }
                

                // Inform the model that changes have happened.
                fPopulator.refreshModel();

                // Restore the expanded state recorded in the configuration.
                if (fItem != null && fConfiguration.isExpanded(fItem)) {
                    // Goes through this row's setExpanded, which records the state again and
                    // queues a load of vertical attributes.
                    setExpanded(true);
                }
            }

            public GroupingTableRow<T> createRow(final T argItem) {
                return new GroupingTableRow<T>(fConfiguration, fPopulator, argItem, isPlaceholder);
            }

            public GroupingTableConfiguration<T> getConfiguration() {
                return fConfiguration;
            }

            /**
             * Indicate whether the table has reached an overflow state based upon the given
             * change in the number of rows.
             */
            public boolean detectOverflow(final int argNumberOfRowsAdded) {
                return fPopulator.getModel().detectOverflow(argNumberOfRowsAdded);
            }
            
            /**
             * Indicate whether the table has reached an overflow state based upon how many items
             * are currently appearing in it.
             */
            public boolean inOverflowState() {
                return fPopulator.getModel().inOverflowState();
            }
        });
    }
}
