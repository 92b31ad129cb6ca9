package com.mathworks.toolbox.coder.util;

import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.util.Converter;
import com.mathworks.util.tree.Visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A simple Interval tree data structure to support efficient spatial queries
 * on text location data. The tree is fully populated at construction time and
 * immutable thereafter.
 */
public class IntervalTree<T> {

    /**
     * Converts a span expression into an Interval observer view.
     */
    private final Converter<T, Interval> fIntervalConverter;

    /**
     * The root node of the tree which is populated on construction.
     */
    private final Node fRoot;

    /**
     * Sorters used when ordering intervals in arrays.
     */
    private final Comparator<T> fStartComparator;
    private final Comparator<T> fEndComparator;
    private final Comparator<T> fLengthComparator;

    /**
     * The whole tree is built here, and nothing changes it afterwards. The converter is called
     * repeatedly and must give a non-null Interval for every expression. An empty collection
     * yields a root with center 0, no expressions and no children.
     */
    public IntervalTree(Collection<T> exps,
                        Converter<T, Interval> intervalConverter) {

        fIntervalConverter = intervalConverter;

        fStartComparator = new Comparator<T>() {
            @Override
            public int compare(T left, T right) {
                return Integer.compare(start(left), start(right));
            }
        };

        fEndComparator = new Comparator<T>() {
            @Override
            public int compare(T left, T right) {
                return Integer.compare(end(left), end(right));
            }
        };

        fLengthComparator = new Comparator<T>() {
            @Override
            public int compare(T left, T right) {
                return Integer.compare(length(left), length(right));
            }
        };

        fRoot = new Node(exps);
    }

    /**
     * @return all expressions in the tree, collected by in-order traversal
     */
    public @NotNull List<T> getLocations() {
        // Each node adds its own expressions in start order, and nodes are visited left to right.
        // The result is grouped by node, not sorted by start overall.
        final List<T> result = new LinkedList<T>();
        traverseInOrder(fRoot, new Visitor<Node>() {
            @Override
            public void visit(Node node) {
                result.addAll(node.getExpStarts());
            }
        });
        return result;
    }

    /**
     * @param offset location
     * @return all expressions that intersect the given location
     */
    public @NotNull List<T> getLocations(int offset) {
        return fRoot.getExpressions(offset);
    }

    /**
     * @param offset location
     * @return all expressions that intersect the given location ordered by
     * narrowest to widest
     */
    public @NotNull List<T> getSortedLocations(int offset) {
        // Works on a copy so the node lists keep their order. The sort is stable, so equal lengths
        // keep query order.
        final List<T> sorted = new ArrayList<T>(getLocations(offset));
        Collections.sort(sorted, fLengthComparator);
        return sorted;
    }

    /**
     * @param offset location
     * @return narrowest expression at the given location
     */
    public @Nullable T getNarrowestLocation(int offset) {
        final List<T> sorted = getSortedLocations(offset);
        return  sorted.isEmpty() ? null : sorted.get(0);
    }

    /**
     * @param offset location
     * @return widest expression at the given location
     */
    public @Nullable T getWidestLocation(int offset) {
        final List<T> sorted = getSortedLocations(offset);
        return  sorted.isEmpty() ? null : sorted.get(sorted.size() - 1);
    }

    /**
     * @param exp expression to compare
     * @return start offset
     */
    private int start(T exp) {
        final Interval span = fIntervalConverter.convert(exp);
        return span != null ? span.getStart() : null;
    }

    /**
     * @param exp expression to compare
     * @return end offset
     */
    private int end(T exp) {
        return fIntervalConverter.convert(exp) != null ? fIntervalConverter.convert(exp).getEnd() : null;
    }

    /**
     * @param exp expression to compare
     * @return interval length
     */
    private int length(T exp) {
        final Interval span = fIntervalConverter.convert(exp);
        return span != null ? span.getLength() : null;
    }

    /**
     * Sorts the given expressions according to start / end and returns a new
     * sorted List.
     *
     * @param exps expressions to sort
     * @param start true for order by start; false for order by end
     * @return sorted list
     */
    private List<T> sort(Collection<T> exps, boolean start) {
        final List<T> sorted = new ArrayList<T>(exps);
        if (sorted.isEmpty()) {
            return sorted;
        }

        Collections.sort(sorted, start ? fStartComparator : fEndComparator);
        return sorted;
    }

    /**
     * @param exps expressions
     * @return average mid point of all given expressions
     */
    private int averageMidpoint(Collection<T> exps) {
        // Summing in double avoids int overflow and keeps half offsets. Example: start 0 length 4
        // and start 10 length 2 give midpoints 2 and 11, so 13 / 2 = 6.5, truncated to 6.
        double total = 0;
        for (T exp : exps) {
            // Offset to midpoint
            total += start(exp) + (length(exp) / 2.0);
        }

        return (int)(total / exps.size());
    }

    /**
     * Searches the given start-ordered list for the given point and returns the
     * index of the next largest element relative to the point. Ie, if the given
     * point is between elements at index 2 and 3, this method will return 3:
     *
     * ..expressions..
     * 0 1 2 3 4 5 6 7
     *        ^
     *  given start
     *
     * @param start starting interval
     * @param starts element list sorted by starting offset
     * @return index of the next largest element, may be the size of the list
     */
    private int searchByStart(int start, List<T> starts) {
        // Returns the number of elements whose start is at most the given point. Example: starts
        // 1,3,3,7 with point 3 give 3.
        if (starts.isEmpty()) {
            return 0;
        }

        int low = 0;
        int high = starts.size() - 1;
        while (low <= high) {
            int mid = low + (high - low) / 2;
            if (start(starts.get(mid)) <= start) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return Math.min(Math.max(0, low), starts.size());
    }

    /**
     * Searches the given end-ordered list for the given point and returns the
     * index of the next largest element relative to the point. Ie, if the given
     * point is between elements at index 2 and 3, this method will return 3:
     *
     * ..expressions..
     * 0 1 2 3 4 5 6 7
     *        ^
     *  given end
     *
     * @param end ending interval
     * @param ends element list sorted by ending offset
     * @return index of the next largest element, may be the size of the list
     */
    private int searchByEnd(int end, List<T> ends) {
        // Returns the first index whose end exceeds the given point. Example: ends 2,5,5,9 with
        // point 5 give 3, so only the element ending at 9 follows.
        int low = 0;
        int high = ends.size() - 1;
        while (low <= high) {
            int mid = low + (high - low) / 2;
            if (end(ends.get(mid)) > end) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        return Math.min(Math.max(0, low), ends.size());
    }

    /**
     * Traverses the tree in depth first, in order traversal.
     *
     * @param root the root of the tree
     * @param visitor invoked on each tree node
     */
    private void traverseInOrder(Node root, Visitor<Node> visitor) {
        // Uses an explicit stack, so depth is not limited by the call stack. The visit order is
        // left subtree, node, right subtree.
        final Stack<Node> stack = new Stack<Node>();
        Node top = root;

        while (!stack.isEmpty() || top != null) {
            if (top != null) {
                stack.push(top);
                top = top.getLeft();
            } else {
                top = stack.pop();
                visitor.visit(top);
                top = top.getRight();
            }
        }
    }

    /**
     * The bulk of the work is done at the node level. Each node splits its
     * incoming expressions about the node center and populates its split
     * expressions, and child nodes.
     */
    private class Node {

        /**
         * Expressions ordered by start.
         */
        private final List<T> fExpStarts;

        /**
         * Expressions ordered by end.
         */
        private final List<T> fExpEnds;

        /**
         * The average midpoint of all expressions. Used to split the input
         * expressions into left, center and right expressions.
         */
        private final int fCenter;

        private final Node fLeft;
        private final Node fRight;

        /**
         * Creates the tree root node from all expressions.
         */
        Node(Collection<T> exps) {
            this(exps, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }

        private Node(Collection<T> exps, int min, int max) {
            // The bounds come from the parent and keep a child's center strictly on its own side
            // of the parent's center.
            fCenter = Math.max(min, Math.min(max, averageMidpoint(exps)));

            // Split expressions that fall to the left and right of fCenter
            final Collection<T> left = new LinkedList<T>();
            final Collection<T> centers = new LinkedList<T>();
            final Collection<T> right = new ArrayList<T>();
            for (T exp : exps) {
                // These expressions are never stored, so no query returns them.
                if (length(exp) <= 0) {
                    // Skip expression that begin and end at the same offset
                    continue;
                }

                // An end equal to fCenter goes left, while a start equal to fCenter stays at this
                // node. Example with center 10: [4,10) goes left, [10,15) stays, [11,15) goes
                // right.
                if (end(exp) <= fCenter) {
                    left.add(exp);
                } else if (start(exp) > fCenter) {
                    right.add(exp);
                } else {
                    centers.add(exp);
                }
            }

            fExpStarts = sort(centers, true);
            fExpEnds = sort(centers, false);
            fLeft = !left.isEmpty() ? new Node(left, Integer.MIN_VALUE, fCenter - 1) : null;
            fRight = !right.isEmpty() ? new Node(right, fCenter + 1, Integer.MAX_VALUE) : null;
        }

        /**
         * @param offset location
         * @return expressions that intersect offset
         */
        @NotNull List<T> getExpressions(int offset) {
            return getExpressions(offset, new LinkedList<T>());
        }

        private List<T> getExpressions(int offset, List<T> intersections) {
            // For offset equal to fCenter only this node is searched; the left subtree ends at or
            // before its center.
            if (offset < fCenter && fLeft != null) {
                fLeft.getExpressions(offset, intersections);
            }

            List<T> sources;
            int start = 0;
            int end = 0;

            // Every expression here has start <= fCenter < end. For offset <= fCenter only start
            // <= offset needs checking; otherwise only end > offset. Matches are therefore start
            // <= offset < end, in left, node, right order.
            if (offset <= fCenter) {
                // Find first element with start above offset
                sources = fExpStarts;
                start = 0;
                end = searchByStart(offset, sources);
            } else {
                // Find first element with end above offset
                sources = fExpEnds;
                start = searchByEnd(offset, sources);
                end = sources.size();
            }

            // Add intersecting elements to result set
            intersections.addAll(sources.subList(start, end));

            if (offset > fCenter && fRight != null) {
                fRight.getExpressions(offset, intersections);
            }

            return intersections;
        }

        Node getRight() {
            return fRight;
        }

        Node getLeft() {
            return fLeft;
        }

        List<T> getExpStarts() {
            return fExpStarts;
        }
    }
}
