package com.mathworks.widgets.grouptable;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Converter;
import com.mathworks.util.Log;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

/**
 * A set of utilities for users of the grouping table class
 */
public final class GroupingTableUtils
{
    /**
     * Static helpers only; no instances.
     */
    private GroupingTableUtils()
    {
    }

    /**
     * Refresh a row and all of its children recursively
     *
     * @param row The row to refresh
     */
    static <T> void refreshRecursively(final GroupingTableRow<T> row)
    {
        // A null row is ignored. A parent's context is refreshed before its children.
        if (row != null) {
            final ExpansionContext<T> context = row.getExpansionContext();
            if (context != null) {
                context.refresh();
            }

            final List<GroupingTableRow<T>> children = row.getCastedChildren();
            if (children != null) {
                for (final GroupingTableRow<T> child : children) {
                    refreshRecursively(child);
                }
            }
        }
    }

    /**
     * Applies a single ADD of the context's child placeholder to target; no children are loaded.
     */
    static <T> void populateFirstChild(final ExpansionContext<T> context,
                                       final GroupingTableTransaction.Target<T> target)
    {
        final GroupingTableTransaction<T> transaction = new GroupingTableTransaction<T>();
        transaction.add(GroupingTableTransaction.Type.ADD, context.createChildPlaceholder());
        transaction.apply(target);
    }

    static <T> void populate(final GroupingTablePopulator<T> populator,
                             final ExpansionContext<T> context,
                             final GroupingTableTransaction.Target<T> target)
    {
        populate(
            populator,
            context,
            target,
            null);
    }

    /**
     * Receives children asynchronously and sends each one as its own ADD transaction. Returning
     * false from receive stops delivery once the model overflows.
     */
    static <T> void populate(final GroupingTablePopulator<T> populator,
                             final ExpansionContext<T> context,
                             final GroupingTableTransaction.Target<T> target,
                             final Runnable finishCode)
    {
        context.getChildrenAsynchronously(new AsyncReceiver<T>()
        {
            int count = 0;

            public boolean receive(T x)
            {
                count++;
                // count is raised before the check, so the item that passes the limit is not
                // added. With a maximum of 100, the 101st item triggers overflow handling.
                if (populator.getModel().inOverflowState() || count > populator.getModel().getMaxTableEntries()) {
                    if (finishCode != null) {
                        finishCode.run();
                    }
                    // detectOverflow is run on the event dispatch thread.
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            populator.getModel().detectOverflow(count);
                        }
                    });
                    return false;
                }

                final GroupingTableTransaction<T> transaction = new GroupingTableTransaction<T>();
                transaction.add(GroupingTableTransaction.Type.ADD, x);
                populator.requestTransaction(transaction, target);

                GroupingTableColumn<T> fSortCol = populator.getTable().getConfiguration().getSortColumn();
                if (fSortCol != null) {
                    fSortCol.getValue(x);
                }

                GroupingTableColumn<T> fGroupCol = populator.getTable().getConfiguration().getGroupColumn();
                if (fGroupCol != null) {
                    fGroupCol.getValue(x);
                }

                return true;
            }

            public void finished()
            {
                if (finishCode != null) {
                    finishCode.run();
                }
            }
        });
    }

    /**
     * Returns a suitable gradient for use when painting the header of a group.
     *
     * @param header The rectangle to which the (possibly vertical) gradient will be applied.
     * @return The gradient to paint to the given area.
     */
    public static GradientPaint getGroupHeaderGradient(final Rectangle header)
    {
        // High-contrast mode keeps the flat "control" color. Otherwise the gradient runs from
        // white to a light color mapped into the current color scheme.
        final Color control = UIManager.getColor("control");
        Color top = control;
        Color bottom = control;
        if (!MJUtilities.isHighContrast()) {
            top = Color.WHITE;
            bottom = ColorUtils.convertToCurrentColorScheme(new Color(242, 241, 246), control);
        }

        // Both points share the same x, so the gradient runs vertically from the top edge to the
        // bottom edge.
        return new GradientPaint(
            new Point2D.Double(header.getX(), header.getY()),
            top,
            new Point2D.Double(header.getX(), header.getY() + header.getHeight()),
            bottom);
    }

    /**
     * Returns a new list; the argument is not changed.
     */
    public static <T> List<Group<T>> getNonEmptyGroups(final List<Group<T>> argGroups)
    {
        final List<Group<T>> result = new Vector<Group<T>>();
        for (final Group<T> next : argGroups) {
            if (next.size() > 0) {
                result.add(next);
            }
        }
        return result;
    }

    public static <T> List<Group<T>> generateDirectGrouping(final List<T> argDocuments,
                                                            final Converter<T, String> argDocumentToGroupName)
    {
        return generateDirectGrouping(
            null,
            argDocuments,
            argDocumentToGroupName);
    }

    public static <T> List<Group<T>> generateDirectGrouping(final Icon argIcon,
                                                            final List<T> argDocuments,
                                                            final Converter<T, String> argDocumentToGroupName)
    {
        // Names are compared ignoring case. "Data" and "data" share one group, named by the
        // spelling seen first, and groups come out in that order. A null group name throws
        // NullPointerException.
        final Map<String, Group<T>> groups =
            new TreeMap<String, Group<T>>(new Comparator<String>()
            {
                public int compare(String x, String y)
                {
                    return x.compareToIgnoreCase(y);
                }
            });

        for (final T next : argDocuments) {
            final String groupName = argDocumentToGroupName.convert(next);
            Group<T> group = groups.get(groupName);
            if (group == null) {
                group = new Group<T>(groupName, groupName, argIcon);
                groups.put(groupName, group);
            }
            group.addItem(next);
        }

        return new Vector<Group<T>>(groups.values());
    }

    /**
     * A fixed column gets min, max, preferred and current width all equal to its size. Any other
     * column gets a width derived from its header text.
     */
    static <T> void restoreColumnSizes(final Converter<String, Integer> textWidthCalculator,
                                       final GroupingTableConfiguration<T> configuration,
                                       final Map<GroupingTableColumn<T>, TableColumn> columns)
    {
        for (final GroupingTableColumn<T> next : columns.keySet()) {
            // getColumnSize must return a value for every column in the map.
            final GroupingTableConfiguration.ColumnSize configuredSize = configuration.getColumnSize(next);
            if (configuredSize.isFixed()) {
                columns.get(next).setMinWidth(configuredSize.getSize());
                columns.get(next).setMaxWidth(configuredSize.getSize());
                columns.get(next).setPreferredWidth(configuredSize.getSize());
                columns.get(next).setWidth(configuredSize.getSize());
            } else {
                int configuredWidth;
                // With a configured size and the minimum ignored, the configured size is used as
                // is.
                if (configuredSize.isConfigured() && configuration.getIgnoreMinColWidth())
                    configuredWidth = configuredSize.getSize();
                else {
                    // The minimum is the name's text width plus one "M" of padding. With a 60 px
                    // name and a 10 px "M" it is 70; a configured 50 becomes 70, and an
                    // unconfigured column gets 140.
                    int minWidth = textWidthCalculator.convert(next.getName()).intValue()
                         + textWidthCalculator.convert("M").intValue();
                    configuredWidth = minWidth;
                    if (configuredSize.isConfigured())
                        configuredWidth = Math.max(minWidth, configuredSize.getSize());
                    else {
                        configuredWidth *= 2;
                    }
                }

                columns.get(next).setPreferredWidth(configuredWidth);
                columns.get(next).setWidth(configuredWidth);
            }
        }
    }

    /**
     * When grouped, top-level rows are groups and their order is kept; only their children are
     * reversed.
     */
    public static <T> void reverseOrderRecursively(final List<GroupingTableRow<T>> rows, final boolean isGrouped)
    {
        if (!isGrouped) {
            Collections.reverse(rows);
        }

        for (final GroupingTableRow<T> row : rows) {
            reverseOrderRecursively(row);
        }
    }

    public static <T> void reverseOrderRecursively(final GroupingTableRow<T> row)
    {
        final List<GroupingTableRow<T>> children = row.getCastedChildren();
        if (children != null) {
            Collections.reverse(children);
            row.setChildren(children);
            for (final GroupingTableRow<T> child : children) {
                reverseOrderRecursively(child);
            }
        }
    }

    /**
     * Sort a list of rows using a comparator and recursively sort all
     * of the children.
     *
     * @param rows The rows to sort
     * @param comparator The comparator with which to sort
     */
    static <T> void sortRecursively(final List<GroupingTableRow<T>> rows,
                                    final Comparator<T> comparator)
    {
        // Top-level rows are sorted first, then each child list in turn.
        Collections.sort(rows, new RowComparator<T>(comparator));
        for (final GroupingTableRow<T> row : rows) {
            sortRecursively(row, comparator);
        }
    }

    /**
     * Sort a row's children with a comparator and recursively
     * sort all of the grandchildren.
     *
     * @param row The root
     * @param comparator The comparator to use
     */
    static <T> void sortRecursively(final GroupingTableRow<T> row,
                                    final Comparator<T> comparator)
    {
        final List<GroupingTableRow<T>> children = row.getCastedChildren();
        if (children != null) {
            Collections.sort(children, new RowComparator<T>(comparator));
            row.setChildren(children);
            for (final GroupingTableRow<T> child : children) {
                sortRecursively(child, comparator);
            }
        }
    }

    /**
     * Sort a list of rows with a sorter, but do not recursively sort their children.
     *
     * @param rows The rows to sort
     * @param comparator The comparator that should be used
     * @param isReverseOrder Whether to sort in reverse order
     */
    static <T> void sortNonRecursively(final List<GroupingTableRow<T>> rows,
                                       final Comparator<T> comparator,
                                       final boolean isReverseOrder)
    {
        // A null comparator leaves the order unchanged.
        if (comparator != null) {
            final Comparator<GroupingTableRow<T>> c = new RowComparator<T>(comparator);
            try {
                // The comparator is reversed instead of the result. Collections.sort is stable, so
                // equal rows keep their relative order.
                Collections.sort(rows, isReverseOrder ? Collections.<GroupingTableRow<T>>reverseOrder(c) : c);
            } catch (IllegalArgumentException ex) {
                // Sorting fails if the comparator violates its contract; the failure is only logged.
                Log.logException(ex);
            }
        }
    }

    /**
     * Given a list of rows, convert them to a list of items.  This function ignores
     * rows which correspond to categories.
     *
     * @param rows The rows to convert to items
     * @return A list of items
     */
    static <T> List<T> rowsToItems(final List<GroupingTableRow<T>> rows)
    {
        // Rows without an item, such as categories, are skipped.
        final List<T> result = new ArrayList<T>(rows.size());
        for (final GroupingTableRow<T> row : rows) {
            if (row.getItem() != null) {
                result.add(row.getItem());
            }
        }
        return result;
    }

    /**
     * Get a map which reports the position of items in the model
     *
     * @param rows The list of rows in the model
     * @return A map which returns the list index of items
     */
    static <T> Map<T, Integer> getRowIndices(final List<GroupingTableRow<T>> rows)
    {
        final Map<T, Integer> result = new HashMap<T, Integer>();
        for (int i = 0; i < rows.size(); i++) {
            // Rows without an item all map to the null key, and duplicate items share one key; in
            // both cases the last index wins.
            result.put(rows.get(i).getItem(), i);
        }
        return result;
    }

    /**
     * Given a list of rows, some of which are categories and some of which are items,
     * get a list of items if all of the category nodes is eliminated.  The categories
     * are modified to reflect a parent-less list of their children.
     *
     * @param rows A list of rows that contains both items and categories
     * @return A flattened list of items and orphaned rows
     */
    static <T> List<GroupingTableRow<T>> flattenGroups(final List<GroupingTableRow<T>> rows)
    {
        // Only one level is flattened. Category rows are dropped and their children detached;
        // grandchildren stay under their parents.
        final List<GroupingTableRow<T>> result = new ArrayList<GroupingTableRow<T>>();
        for (final GroupingTableRow<T> row : rows) {
            if (row.getItem() != null) {
                result.add(row);
            } else {
                final List<GroupingTableRow<T>> children = row.getCastedChildren();
                if (children != null) {
                    // The children are copied before removeAllChildren, so they survive even if
                    // the returned list is live.
                    final List<GroupingTableRow<T>> copy = new ArrayList<GroupingTableRow<T>>(children);
                    row.removeAllChildren();
                    for (final GroupingTableRow<T> child : copy) {
                        result.add(child);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Given a list of rows, return the row which contains the given item.  The entire
     * tree is searched.
     *
     * @param rootLevelRows The collection of rows to search.
     * @param item The item to find.
     * @return The row which contains the item, or null if there is none.
     */
    static <T> GroupingTableRow<T> findRowRecursively(final List<GroupingTableRow<T>> rootLevelRows, final T item)
    {
        // The whole current level is checked before any descent, so a match here wins over a
        // deeper one under an earlier row.
        for (final GroupingTableRow<T> row : rootLevelRows) {
            if (row.getItem() != null && row.getItem().equals(item)) {
                return row;
            }
        }

        for (final GroupingTableRow<T> row : rootLevelRows) {
            final List<GroupingTableRow<T>> children = row.getCastedChildren();
            if (children != null) {
                final GroupingTableRow<T> result = findRowRecursively(children, item);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Given a list, return the same list with any placeholders removed.
     *
     * @param rows A list of rows
     * @return A list of the same rows with no placeholders
     */
    static <T> List<GroupingTableRow<T>> withoutPlaceholders(final List<GroupingTableRow<T>> rows)
    {
        // Returns a new list; the argument is not changed.
        final List<GroupingTableRow<T>> result = new ArrayList<GroupingTableRow<T>>();
        for (final GroupingTableRow<T> next : rows) {
            if (!next.isPlaceholder()) {
                result.add(next);
            }
        }
        return result;
    }
}
