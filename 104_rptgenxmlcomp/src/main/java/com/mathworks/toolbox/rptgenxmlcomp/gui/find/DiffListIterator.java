/*
 * Moves forward and back through the differences of a hierarchical comparison, stopping only at
 * those a predicate accepts. The iterator keeps no cursor of its own: its position is whatever
 * difference the shared change notifier currently holds. Each query rebuilds the ordered list from
 * the retrieved graph model in pre-order, keeping only the children shown for the target side. It
 * then scans forward from the current difference's index, or does the same over a reversed copy to
 * go back. Moving the position is left to whoever sets the notifier, and the list cannot be
 * changed through the iterator.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.find;

import com.mathworks.comparisons.compare.TargetDeletionPredicate;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.GraphModel;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.difference.PreOrderGraphModelTraversal;
import com.mathworks.comparisons.gui.hierarchical.util.TargetTableUtils;
import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.collections15.Closure;
import org.apache.commons.collections15.Predicate;

public class DiffListIterator<S, D extends Difference<S> & Mergeable<S>> implements ListIterator<D>
{
    /**
     * Acts as the iterator's position; none of the methods here set it, so calling next() does not
     * advance anything.
     */
    private final ChangeNotifier<D> fCurrentDifferenceNotifier;
    private final Predicate<D> fIsDifferenceToStopAtPredicate;
    private final TargetDeletionPredicate<S, D> fTargetDeletionPredicate;
    private final Retriever<HierarchicalSideGraphModel<D>> fGraphModelRetriever;

    /**
     * Create a new instance of a ListIterator for a GraphModel of differences.
     *
     * @param currentDifferenceNotifier Where we can find out the difference that we're currently at.
     * @param isDifferenceToStopAtPredicate The predicate for judging whether we're interested in stopping at a node.
     * @param targetDeletionPredicate Predicate for whether deletions appear on target segments.
     * @param graphModelRetriever Supplies the graph model of differences to iterate over.
     */
    public DiffListIterator(final ChangeNotifier<D> currentDifferenceNotifier,
                            final Predicate<D> isDifferenceToStopAtPredicate,
                            final TargetDeletionPredicate<S, D> targetDeletionPredicate,
                            final Retriever<HierarchicalSideGraphModel<D>> graphModelRetriever)
    {
        fCurrentDifferenceNotifier = currentDifferenceNotifier;
        fIsDifferenceToStopAtPredicate = isDifferenceToStopAtPredicate;
        fTargetDeletionPredicate = targetDeletionPredicate;
        fGraphModelRetriever = graphModelRetriever;
    }

    @Override
    public boolean hasNext()
    {
        // Runs the full next() search and throws the result away; it has no side effects because
        // next() moves nothing.
        return next() != null;
    }

    @Override
    public boolean hasPrevious()
    {
        return previous() != null;
    }

    @Override
    public int nextIndex()
    {
        final List<D> orderedList = generateOrderedDiffList();
        final D nextDifference = getNextDifference(orderedList);
        // Example: with list [a, b, c, d], current b and a predicate that accepts only d, the next
        // difference is d and this returns 3.
        return nextDifference == null ? -1 : orderedList.indexOf(nextDifference);
    }

    @Override
    public int previousIndex()
    {
        final List<D> orderedList = generateOrderedDiffList();
        Collections.reverse(orderedList);
        final D nextDifference = getNextDifference(orderedList);
        return nextDifference == null ? -1 : orderedList.indexOf(nextDifference);
    }

    @Override
    public D next()
    {
        // Calling this twice with no change to the notifier returns the same difference both
        // times.
        return getNextDifference(generateOrderedDiffList());
    }

    @Override
    public D previous()
    {
        // With nothing selected there is nothing before the position, so hasPrevious() is false
        // until a difference is set.
        if (fCurrentDifferenceNotifier.get() == null)
        {
            return null;
        }
        final List<D> orderedList = generateOrderedDiffList();
        // Reversing turns the backward search into the same forward scan; it is done on a freshly
        // built list, so no shared order is changed.
        Collections.reverse(orderedList);
        return getNextDifference(orderedList);
    }

    private List<D> generateOrderedDiffList()
    {
        return generateOrderedDiffList(fTargetDeletionPredicate, fGraphModelRetriever.get());
    }

    private D getNextDifference(final List<D> orderedList)
    {
        return getNextDifferenceToStopAt(fCurrentDifferenceNotifier.get(),
                orderedList,
                fIsDifferenceToStopAtPredicate);
    }

    public static <S, D extends Difference<S> & Mergeable<S>> D getNextDifferenceToStopAt(final D current,
                                                                                          final List<D> orderedListOfDiffs,
                                                                                          final Predicate<D> isDifferenceToStopAtPredicate)
    {
        // A null current, or one not in the list, gives -1, so the scan starts at index 0 and
        // finds the first difference the predicate accepts.
        final int currentIndex = getCurrentIndex(current, orderedListOfDiffs);

        // The scan stops at the end without wrapping: with [a, b, c], current b and a predicate
        // that accepts only a, only index 2 is checked and null comes back.
        for (int i = currentIndex + 1; i < orderedListOfDiffs.size(); i++)
        {
            final D diff = orderedListOfDiffs.get(i);
            if (isDifferenceToStopAtPredicate.evaluate(diff))
            {
                return diff;
            }
        }
        return null;
    }

    private static <S, D extends Difference<S> & Mergeable<S>> int getCurrentIndex(final D current,
                                                                                   final List<D> orderedListOfDiffs)
    {
        return current == null ? -1 : orderedListOfDiffs.indexOf(current);
    }

    @Override
    public void remove()
    {
        // The list is rebuilt from the graph model on every call, so changes made through the
        // iterator could not last, and all three mutators refuse.
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(final D difference)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(final D difference)
    {
        throw new UnsupportedOperationException();
    }

    public static <S, D extends Difference<S> & Mergeable<S>> List<D> generateOrderedDiffList(
        final TargetDeletionPredicate<S, D> targetDeletionPredicate,
        final HierarchicalSideGraphModel<D> graphModel)
    {
        final List<D> diffsInPreOrder = new ArrayList<D>();
        // The traversal is given a view of the graph model whose children are filtered by
        // getChildrenToShow, so hidden subtrees are left out of the order along with their
        // descendants.
        new PreOrderGraphModelTraversal<D>(new GraphModel<D>()
        {
            @Override
            public Iterable<D> getRoots()
            {
                return graphModel.getRoots();
            }

            @Override
            public Iterable<D> getChildren(final D difference)
            {
                return TargetTableUtils.getChildrenToShow(difference, graphModel, targetDeletionPredicate);
            }
        }).traverse(new Closure<D>()
        {
            @Override
            public void execute(final D difference)
            {
                // The closure adds each difference in visit order, so a parent always comes before
                // its shown children in the result.
                diffsInPreOrder.add(difference);
            }
        });

        return diffsInPreOrder;
    }
}
