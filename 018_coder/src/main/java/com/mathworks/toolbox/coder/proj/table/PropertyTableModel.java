package com.mathworks.toolbox.coder.proj.table;

import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Model used by {@link PropertyTable}.
 *
 */
public class PropertyTableModel<T>
{
    /**
     * fRows holds only the visible rows, in display order: the root nodes and, below each expanded
     * node, its children (and their children, where those are expanded too). Expanding or
     * collapsing a node inserts or removes rows here.
     */
    private final List<PropertyTableNode<T>> fRows;
    private final List<PropertyTableColumn<T>> fColumns;
    private final Map<LinkKey<T>, JComponent> fLinks;
    private final MulticastChangeListener fListeners;
    private final List<PropertyTableModelEventListener> fTableModelEventListeners;
    private final Runnable fDisposer;

    private final Predicate<T> fEnabledPredicate;
    private final PropertyTableSearchPredicate<T> fSearchPredicate;
    /**
     * Set on the first non-empty search text. Cleared when the text is emptied or when the root
     * rows are replaced.
     */
    private List<PropertyTableNode<T>> fBackupRows;
    private String fSearchText;

    public PropertyTableModel(final List<? extends PropertyTableColumn<T>> columns,
                              final List<PropertyTableNode<T>> rows)
    {
        // This predicate accepts no value, so any non-empty search text filters every row out.
        this(columns, new PropertyTableSearchPredicate<T>()
        {
            @Override
            public boolean accept(final T value,
                                  final String searchText)
            {
                return false;
            }
        }, rows);
    }

    public PropertyTableModel(final List<? extends PropertyTableColumn<T>> columns,
                              final PropertyTableSearchPredicate<T> searchPredicate,
                              final List<PropertyTableNode<T>> rows)
    {
        // The disposer does nothing, and the enabled predicate enables every value.
        this(columns, new Runnable()
        {
            @Override
            public void run()
            {
                //  Nothing to do at dispose-time.
            }
        }, new Predicate<T>()
        {
            @Override
            public boolean accept(T o)
            {
                return true;
            }
        }, searchPredicate, rows);
    }

    public PropertyTableModel(final List<? extends PropertyTableColumn<T>> columns,
                              final Runnable disposer,
                              final Predicate<T> enabledPredicate,
                              final PropertyTableSearchPredicate<T> searchPredicate,
                              final List<PropertyTableNode<T>> rows)
    {
        // Both lists are copied, so later changes to the caller's lists do not affect the model.
        fColumns = new ArrayList<PropertyTableColumn<T>>(columns);
        fLinks = new HashMap<LinkKey<T>, JComponent>();
        fListeners = new MulticastChangeListener();
        fTableModelEventListeners = new LinkedList<PropertyTableModelEventListener>();
        fDisposer = disposer;
        fEnabledPredicate = enabledPredicate;
        fSearchPredicate = searchPredicate;
        fRows = new ArrayList<PropertyTableNode<T>>(rows);
    }

    public void setRootLevelRows(final List<PropertyTableNode<T>> rows)
    {
        fRows.clear();
        fRows.addAll(rows);
        // Any search backup holds the old rows, so it is dropped. Clearing the search text
        // afterwards keeps these new rows.
        fBackupRows = null;
        fireChange();
    }

    public void dispose()
    {
        fDisposer.run();
    }

    public void addTableModelEventListener(final PropertyTableModelEventListener listener)
    {
        fTableModelEventListeners.add(listener);
    }

    public void removeTableModelEventListener(final PropertyTableModelEventListener listener)
    {
        fTableModelEventListeners.remove(listener);
    }

    public void addChangeListener(final ChangeListener listener)
    {
        fListeners.addChangeListener(listener);
    }

    public void removeChangeListener(final ChangeListener listener)
    {
        fListeners.removeChangeListener(listener);
    }

    /**
     * Table-event listeners run first, in registration order, and the plain change listeners run
     * after them.
     */
    public void fireTableChanged(final PropertyTableModelEvent event)
    {
        for (PropertyTableModelEventListener listener : fTableModelEventListeners) {
            listener.tableChanged(event);
        }

        fireChange();
    }

    public void fireChange()
    {
        fListeners.stateChanged(new ChangeEvent(this));
    }

    public List<PropertyTableColumn<T>> getColumns()
    {
        // Returns a copy, so changing it does not change the model's columns.
        return new ArrayList<PropertyTableColumn<T>>(fColumns);
    }

    public PropertyTableColumn<T> getColumn(final int column)
    {
        return fColumns.get(column);
    }

    public boolean isCellEditable(final int row,
                                  final int column)
    {
        // For an out-of-range row, getValue returns null and isEditable receives that null.
        return fColumns.get(column).isEditable(getValue(row, column));
    }

    public int getRowCount()
    {
        return fRows.size();
    }

    public int getColumnCount()
    {
        return fColumns.size();
    }

    public String getColumnText(final int row,
                                final int column)
    {
        if (!isValidRow(row)) {
            return "";
        }

        final PropertyTableNode<T> node = fRows.get(row);
        // Group rows have no values, so they show their label in column 0 only.
        if (!node.isLeaf()) {
            final String groupLabel = node.getGroupLabel();
            return column == 0 ? groupLabel : "";
        } else {
            return fColumns.get(column).getText(node.getValue(column));
        }
    }

    public PropertyTableDecorator<T> getColumnDecorator(final int column)
    {
        return fColumns.get(column).getDecorator();
    }

    public JComponent getColumnLink(final int row,
                                    final int column)
    {
        if (!isValidRow(row)) {
            return null;
        }

        final PropertyTableNode<T> node = fRows.get(row);
        if (!node.isLeaf()) {
            return null;
        }

        final T value = node.getValue(column);
        final PropertyTableColumn<T> tableColumn = fColumns.get(column);

        // Links are cached by column and value equality. Rows holding equal values in the same
        // column share one component, which is created only once.
        final LinkKey<T> key = new LinkKey<T>(tableColumn, value);
        if (!fLinks.containsKey(key)) {
            final JComponent component = tableColumn.createLink(value);
            fLinks.put(key, component);
        }

        return fLinks.get(key);
    }

    /**
     * Sorts based on the values within the specified {@code column}.
     *
     * @param column  The index of the column.
     * @param descending  {@code true} if the sort is descending; {code false} if the sort is
     *                    ascending.
     * @param leafLevelOnly  {@code true} if the sort is limited to the leaf level; {code false}
     *                       if the sort operation applies to all levels.
     */
    public void sort(final int column,
                     final boolean descending,
                     final boolean leafLevelOnly)
    {
        final List<PropertyTableNode<T>> expandedRoots = new ArrayList<PropertyTableNode<T>>();
        for (PropertyTableNode<T> node : new ArrayList<PropertyTableNode<T>>(fRows)) {
            if (node.getParent() == null && node.isExpanded()) {
                expandedRoots.add(node);
                setExpanded(fRows.indexOf(node), false);
            }
        }

        sort(null, fRows, fColumns.get(column), column, descending, leafLevelOnly);

        for (PropertyTableNode<T> node : expandedRoots) {
            setExpanded(fRows.indexOf(node), true);
        }
        fireChange();
    }

    private void sort(final PropertyTableNode<T> parent,
                      final List<PropertyTableNode<T>> children,
                      final PropertyTableColumn<T> column,
                      final int columnIndex,
                      final boolean descending,
                      final boolean leafLevelOnly)
    {
        if (children.isEmpty()) {
            return;
        }

        boolean skipSort = false;
        // With leafLevelOnly, a sibling list keeps its order if any sibling has children. The
        // descendants of those siblings are still visited below.
        if (leafLevelOnly) {
            for (PropertyTableNode<T> child : children) {
                if (!child.getChildren().isEmpty()) {
                    skipSort = true;
                    break;
                }
            }
        }

        if (!skipSort) {
            Collections.sort(children, new Comparator<PropertyTableNode<T>>()
            {
                public int compare(final PropertyTableNode<T> lhs,
                                   final PropertyTableNode<T> rhs)
                {
                    final T lhsValue = lhs.getValue(columnIndex);
                    final T rhsValue = rhs.getValue(columnIndex);
                    final int compare = column.compareForAscendingSort(lhsValue, rhsValue);
                    return descending ? -compare : compare;
                }
            });

            // The sorted list is written back into the parent. A visible parent is collapsed first
            // and re-expanded afterwards, so its visible rows are rebuilt in the new order.
            // Children that were expanded open again, because they remember that state.
            if (parent != null) {
                final int nodeRow = fRows.indexOf(parent);
                boolean expanded = false;
                if (nodeRow >= 0) {
                    expanded = isExpanded(nodeRow);
                    setExpanded(nodeRow, false);
                }

                parent.setChildren(children);

                if (nodeRow >= 0 && expanded) {
                    setExpanded(nodeRow, true);
                }
            }
        }

        // Iterate over a copy: at the root level, children is fRows itself, and the collapse and
        // re-expand in deeper calls modify it.
        for (PropertyTableNode<T> node : new ArrayList<PropertyTableNode<T>>(children)) {
            // getChildren returns an unmodifiable list, so a mutable copy is sorted and then
            // written back through setChildren.
            sort(node, new ArrayList<PropertyTableNode<T>>(node.getChildren()), column, columnIndex,
                 descending, leafLevelOnly);
        }
    }

    /**
     * Iff the current row is expanded, it will be collapsed.
     * @param row  The given row to be replaced.
     * @param replacement  The node with which to replace the given row.
     */
    public void replaceRow(final int row,
                           final PropertyTableNode<T> replacement)
    {
        // Collapsing first removes the old node's visible descendants from fRows; otherwise they
        // would stay below the replacement. No table event is fired for the replacement itself.
        setExpanded(row, false);

        final PropertyTableNode<T> existing = fRows.get(row);
        if (existing.getParent() != null) {
            existing.getParent().replaceChild(existing, replacement);
        }

        fRows.set(row, replacement);
    }

    /**
     * Replaces the given {@code existing} node with the given {@code replacement} node.
     * If the provided {@code existing} node is a root-level element it will be replaced
     * as a root-level element. If it is a child-level element it will be replaced within
     * its existing parent.
     *
     * @param existing  The node to be replaced.
     * @param replacement  The node with which to replace the given node.
     */
    public void replaceNode(final PropertyTableNode<T> existing,
                            final PropertyTableNode<T> replacement)
    {
        final int existingRow = fRows.indexOf(existing);
        // Only visible nodes can be replaced; for any other node nothing happens.
        if (existingRow > -1) {
            replaceRow(existingRow, replacement);
        }
    }

    /**
     * Adds a top-level element at the end of the table.
     * @param row  The value of the new root-level row.
     * @return The row index of the new root-level row.
     */
    public int addRootLevel(final T row)
    {
        addRootLevel(fRows.size(), row);
        return fRows.size() - 1;
    }

    /**
     * Adds a top-level group (a row that provides a visual header with a given label).
     * @param row  The row number at which to add the group.
     * @param groupName  The name of the group.
     * @return The node that represents the new group.
     */
    public PropertyTableNode<T> addRootLevelGroup(final int row, final String groupName)
    {
        // A primary group at root level gets nest level 0. Group nodes have no values, so they are
        // not leaves.
        final PropertyTableNode<T> node = new PropertyTableNode<T>(null, true, groupName);
        fRows.add(row, node);
        fireTableChanged(new PropertyTableModelEvent(this, row, row, PropertyTableModelEvent.INSERT));
        return node;
    }

    /**
     * Adds a top-level element above the given row.
     * @param row  The row number at which to add the element.
     * @param value  The value of the new root-level row.
     */
    public void addRootLevel(final int row, final T value)
    {
        fRows.add(row, new PropertyTableNode<T>(null, false, Arrays.asList(value)));
        fireTableChanged(new PropertyTableModelEvent(this, row, row, PropertyTableModelEvent.INSERT));
    }

    /**
     * Adds a new row at the end of the given parent row.
     * @param parentRow The row number to which to add the child.
     * @param value The value of new child.
     * @return The row number of the new child.
     */
    public int addChild(final int parentRow, final T value)
    {
        final PropertyTableNode<T> parent = fRows.get(parentRow);
        // This skips every visible descendant of the parent, not only its direct children, because
        // isChildOf checks all ancestors. Example: a parent at row 2 with rows 3 and 4 below it
        // gives index 5 and childIndex 2.
        setExpanded(parentRow, true);
        int index = parentRow + 1;
        while (index < fRows.size()) {
            final PropertyTableNode<T> child = fRows.get(index);
            if (!child.isChildOf(parent)) {
                break;
            }

            ++index;
        }

        addChild(parentRow, index - parentRow - 1, value);

        return index;
    }

    /**
     * Adds the specified {@code value} as a child to the parent at {@code parentRow} at a
     * specific index denoted by {@code childIndex}.
     *
     * @param parentRow  The row number to which to add the child.
     * @param childIndex  The 0-based offset from parent's node at which to add the child.
     * @param value  The value of the new child.
     */
    public void addChild(final int parentRow, final int childIndex, final T value)
    {
        final PropertyTableNode<T> parent = fRows.get(parentRow);

        // childIndex counts visible rows below the parent, not positions in its child list. The
        // row just above the insertion point must be the parent or one of its descendants. A
        // negative childIndex fails this check too.
        final int childRow = childIndex + (parentRow + 1);
        boolean invalidIndex = (childRow <= parentRow);
        if (!invalidIndex) {
            final PropertyTableNode<T> childAbove = fRows.get(childRow - 1);
            invalidIndex = invalidIndex || (childAbove != parent && !childAbove.isChildOf(parent));
        }

        if (invalidIndex) {
            throw new IllegalArgumentException(
                String.format(
                    "The specified child index is not contained within the parent row: " +
                    "childIndex=%d, row=%d", childRow, parentRow
                )
            );
        }

        //  The parent of the new entry must be expanded.
        setExpanded(parentRow, true);

        // The child is created only after the parent is expanded, because the constructor
        // registers it with the parent. If a collapsed parent already held it, the expansion would
        // insert it, and the add below would insert it a second time.
        final PropertyTableNode<T> child = new PropertyTableNode<T>(parent, false, Arrays.asList(value));
        fRows.add(childRow, child);
        fireTableChanged(new PropertyTableModelEvent(this, childRow, childRow, PropertyTableModelEvent.INSERT));
    }

    /**
     * Adds a new row after the given row.  The new row will have the same parent as the given row.
     * @param row The row number after which to add the new row.
     * @param value The value of new row.
     * @return The row number of the new row.
     */
    public int addChildBelow(final int row, final T value)
    {
        // The row must have a parent node, since addBelow is called on that parent.
        final PropertyTableNode<T> node = fRows.get(row);
        final PropertyTableNode<T> parent = node.getParent();

        final PropertyTableNode<T> newNode = parent.addBelow(node, value);
        // The new row goes after the node's visible descendants. This matches its position right
        // after the node in the parent's child list.
        int index = row + 1;
        while (index < fRows.size()) {
            final PropertyTableNode<T> child = fRows.get(index);
            if (!child.isChildOf(node)) {
                break;
            }

            ++index;
        }

        fRows.add(index, newNode);
        fireTableChanged(new PropertyTableModelEvent(this, index, index, PropertyTableModelEvent.INSERT));
        return index;
    }

    /**
     * Removes the given row.  If the row (or any descendants) were expanded, it will be collapsed
     * before removing.
     * @param row The row number to remove.
     */
    public void remove(final int row)
    {
        // Collapsing first removes the descendant rows, and each collapse fires its own DELETE.
        // Only the row itself then remains to remove.
        setExpanded(row, false);

        final PropertyTableNode<T> removed = fRows.get(row);
        if (removed.getParent() != null) {
            removed.getParent().removeChild(removed);
        }

        fRows.remove(row);
        fireTableChanged(new PropertyTableModelEvent(this, row, row, PropertyTableModelEvent.DELETE));
    }

    /**
     * Removes the given node from the model.
     * @param node The node to remove.
     */
    public void remove(final PropertyTableNode<T> node)
    {
        // Nodes that are not currently visible are ignored.
        if (fRows.indexOf(node) > -1) {
            remove(fRows.indexOf(node));
        }
    }

    public PropertyTableNode<T> getParent(final int row)
    {
        return fRows.get(row).getParent();
    }

    /**
     * Key for the link cache. Both the column and the value are compared with equals, and hashCode
     * sums both hashes so that equal keys hash alike.
     */
    private static class LinkKey<T>
    {
        private final PropertyTableColumn<T> fColumn;
        private final T fValue;

        LinkKey(final PropertyTableColumn<T> column, final T value)
        {
            fColumn = column;
            fValue = value;
        }

        @Override
        public boolean equals(final Object obj)
        {
            return obj instanceof LinkKey &&
                fValue.equals(((LinkKey) obj).fValue) &&
                fColumn.equals(((LinkKey) obj).fColumn);
        }

        @Override
        public int hashCode()
        {
            return fValue.hashCode() + fColumn.hashCode();
        }
    }

    public String getColumnName(final int column)
    {
        return fColumns.get(column).getName();
    }

    public boolean isPrimaryGroupHeader(final int row)
    {
        if (!isValidRow(row)) {
            return false;
        }

        return fRows.get(row).isPrimaryGroupNode();
    }

    public boolean isLeaf(final int row)
    {
        return isValidRow(row) && fRows.get(row).isLeaf();
    }

    public boolean isVisible(final PropertyTableNode<T> node)
    {
        return fRows.indexOf(node) > -1;
    }

    /**
     * Gets the column values of every row and of all of its descendants.
     * @return The list of all values.
     */
    public List<T> getAllData()
    {
        // Depth-first order: a node's own values come before its children's. Group nodes add no
        // values.
        final List<T> allNodes = new LinkedList<T>();
        for (PropertyTableNode<T> row : fRows) {
            if (row.getParent() == null) {
                getAllData(row, allNodes);
            }
        }
        return allNodes;
    }

    private void getAllData(final PropertyTableNode<T> node,
                            final List<T> allNodes)
    {
        for (T datum : node.getColumnValues()) {
            allNodes.add(datum);
        }

        for(PropertyTableNode<T> child : node.getChildren()) {
            getAllData(child, allNodes);
        }
    }

    public T getValue(final int row,
                      final int column)
    {
        // Out-of-range rows read as null rather than throwing.
        if (row >= 0 && row < fRows.size()) {
            return fRows.get(row).getValue(column);
        } else {
            return null;
        }
    }

    public PropertyTableNode<T> getNode(final int row)
    {
        return fRows.get(row);
    }

    public boolean isFinite(final int row,
                            final int column)
    {
        // Only leaf rows can be finite, and either the node or the column can make them so.
        return isLeaf(row) && (fRows.get(row).isFinite() || fColumns.get(column).isFinite());
    }

    public boolean isEnabled(final int row,
                             final int column)
    {
        final PropertyTableNode<T> node = fRows.get(row);
        // A group row is enabled when any leaf below it has an enabled value outside column 0.
        if (!node.isLeaf()) {
            return hasAnyEnabledDescendants(node);
        }

        final T value = getValue(row, column);
        return fEnabledPredicate.accept(value);
    }

    public boolean isExpandable(final int row)
    {
        return !fRows.get(row).getChildren().isEmpty();
    }

    public boolean isExpanded(final int row)
    {
        return fRows.get(row).isExpanded();
    }

    public int getNumberOfChildren(final int row, final boolean includeDescendants)
    {
        return includeDescendants ?
            fRows.get(row).getRecursiveChildrenCount() :
            fRows.get(row).getChildren().size();
    }

    public void expandAll()
    {
        // fRows grows as rows are expanded, and the loop re-reads its size. Newly inserted
        // children are therefore expanded too, and the whole tree opens.
        for (int i=0; i<fRows.size(); ++i) {
            if (isExpandable(i)) {
                setExpanded(i, true);
            }
        }
    }

    public void setExpanded(final int row, final boolean expanded)
    {
        setExpanded(row, expanded, true);
    }

    public int getNestLevel(final int row)
    {
        // For an empty model this returns 0 whatever the row is.
        return !fRows.isEmpty() ? fRows.get(row).getNestLevel() : 0;
    }

    public String getSearchText()
    {
        return fSearchText;
    }

    public boolean matchesSearch(final int row)
    {
        // Only leaf rows can match; group headers never do.
        return fSearchText != null && !fSearchText.isEmpty() &&
               fRows.get(row).isLeaf() && fRows.get(row).hasMatchingText(fSearchPredicate, fSearchText);
    }

    public void setSearchText(final String text)
    {
        fSearchText = text;

        // Clearing the text restores the rows saved before the first search. If no rows were
        // saved, there is nothing to restore.
        if ((text == null || text.isEmpty()) && fBackupRows != null) {
            final int currentRowCount = fRows.size();
            fRows.clear();
            // With no rows shown, this fires a DELETE for rows 0 to -1.
            fireTableChanged(new PropertyTableModelEvent(this, 0, currentRowCount - 1, PropertyTableModelEvent.DELETE));
            fRows.addAll(fBackupRows);
            fBackupRows = null;
            fireTableChanged(new PropertyTableModelEvent(this, 0, fRows.size() - 1, PropertyTableModelEvent.INSERT));
        } else if (text != null && !text.isEmpty()) {
            // The snapshot is taken only once, so a refined search filters the original rows
            // rather than the previous results.
            if (fBackupRows == null) {
                fBackupRows = new ArrayList<PropertyTableNode<T>>(fRows);
            }

            fRows.clear();

            //  Try to locate each of the top-level items.
            for (PropertyTableNode<T> row : fBackupRows) {
                // The snapshot also holds the rows of expanded children. Only root nodes are
                // copied, since copyMatching walks their descendants itself.
                if (row.getParent() == null) {
                    final PropertyTableNode<T> matchingNode = copyMatching(null, row, text);
                    if (matchingNode != null) {
                        fRows.add(matchingNode);
                    }
                }
            }

            // Copies start collapsed, so every node is expanded to show every match.
            expandAll();
            fireChange();
        }
    }

    private PropertyTableNode<T> copyMatching(final PropertyTableNode<T> newParent,
                                              final PropertyTableNode<T> backup,
                                              final String filterText)
    {
        // Builds a filtered copy and leaves the original tree untouched. The constructor attaches
        // the copy to newParent, and the copy is detached again if neither it nor any descendant
        // matches. Children are handled first so that this node knows whether any of them
        // survived.
        final PropertyTableNode<T> copy = new PropertyTableNode<T>(newParent, backup);
        for (PropertyTableNode<T> child : backup.getChildren()) {
            copyMatching(copy, child, filterText);
        }

        if (copy.hasMatchingText(fSearchPredicate, filterText) || !copy.getChildren().isEmpty()) {
            return copy;
        } else {
            if (newParent != null) {
                newParent.removeChild(copy);
            }

            return null;
        }
    }

    /**
     * localChange is passed to the node as propagate. A value of false marks a collapse caused by
     * an ancestor, which the node remembers so it re-expands with that ancestor. The target's
     * visible descendants must sit directly below row.
     */
    private void setExpanded(final int row,
                             final boolean expanded,
                             final boolean localChange)
    {
        final PropertyTableNode<T> target = fRows.get(row);
        if (expanded != target.isExpanded()) {
            target.setExpanded(expanded, localChange);
            if (!expanded) {
                int removedCount = 0;
                // Each pass collapses the next direct child, which removes that child's own
                // descendants, and then removes the child itself. Row + 1 therefore always holds
                // the next direct child. The DELETE event below covers only the direct children;
                // nested collapses fire their own events.
                for (int i=0; i < target.getChildren().size(); ++i, ++removedCount) {
                     setExpanded(row + 1, false, false);
                     fRows.remove(row + 1);
                }

                if (removedCount > 0) {
                    fireTableChanged(new PropertyTableModelEvent(this, row + 1, row + removedCount,
                                                                 PropertyTableModelEvent.DELETE));
                }
            } else {
                int addedCount = 0;
                int addIndex = 0;
                for (PropertyTableNode<T> child : target.getChildren()) {
                    final int rowCountBefore = fRows.size();
                    // A child remembered as expanded is re-expanded in place, and addIndex skips
                    // the rows this adds. Example: target at row 0 with children A and B, and A
                    // remembered expanded with two children. A goes to row 1, its children to rows
                    // 2 and 3, B to row 4, and the INSERT covers rows 1 to 4.
                    fRows.add(row + 1 + addIndex, child);
                    ++addIndex;
                    if (child.isExpandedOnParentExpand()) {
                        final int rowCountDuringExpand = fRows.size();
                        setExpanded(row + 1 + addIndex - 1, true, false);
                        addIndex += (fRows.size() - rowCountDuringExpand);
                    }

                    final int rowCountAfter = fRows.size();
                    addedCount += (rowCountAfter - rowCountBefore);
                }

                if (addedCount > 0) {
                    fireTableChanged(new PropertyTableModelEvent(this, row + 1, row + addedCount,
                                                                 PropertyTableModelEvent.INSERT));
                }
            }
        }
    }

    private boolean isValidRow(final int row)
    {
        return row >= 0 && row < fRows.size();
    }

    /**
     * Recursively searches the descendants of the given {@code node} for the existence of any
     * that are enabled and leaf nodes.
     *
     * @param node  The node to search.
     *
     * @return {@code true} if any enabled descendants are found;
     * {@code false} if they are not found.
     */
    private boolean hasAnyEnabledDescendants(final PropertyTableNode<T> node)
    {
        for (PropertyTableNode<T> child : node.getChildren()) {
            if (child.isLeaf()) {
                // Column 0 is skipped, so in a single-column table a group row is never enabled.
                for (int column=1; column < fColumns.size(); ++column) {
                    final T value = child.getValue(column);
                    if (fEnabledPredicate.accept(value)) {
                        return true;
                    }
                }
            } else {
                if (hasAnyEnabledDescendants(child)) {
                    return true;
                }
            }
        }

        return false;
    }
}
