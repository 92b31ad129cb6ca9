/*
 * Wires a find session to one two-way comparison, either as the navigable registered by a
 * comparison type's find plugin or as one of the navigables nested under a difference.
 * Construction builds a delegate from the current find criteria, and newInstance then subscribes
 * to criteria changes so the delegate is rebuilt each time. For string criteria the delegate walks
 * the comparison's differences in pre-order from DiffListIterator and steps into a difference's
 * sub-comparison through that sub-comparison's own find plugin. The three public navigation
 * methods only forward to whichever delegate is current when they run.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.find;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.TargetDeletionPredicate;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.gui.hierarchical.TextandIcon;
import com.mathworks.comparisons.gui.hierarchical.find.DualNextPrevious;
import com.mathworks.comparisons.gui.hierarchical.find.EmptyNavigable;
import com.mathworks.comparisons.gui.hierarchical.find.FindCriteria;
import com.mathworks.comparisons.gui.hierarchical.find.FindPlugin;
import com.mathworks.comparisons.gui.hierarchical.find.LocationPath;
import com.mathworks.comparisons.gui.hierarchical.find.Navigable;
import com.mathworks.comparisons.gui.hierarchical.find.NavigableListAdapter;
import com.mathworks.comparisons.gui.hierarchical.find.NextPrevious;
import com.mathworks.comparisons.gui.hierarchical.find.StringDifferenceMatcher;
import com.mathworks.comparisons.gui.hierarchical.find.StringFindCriteria;
import com.mathworks.comparisons.util.ChangeNotifier;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections15.Transformer;

public class DiffFindNavigable<S, D extends Difference<S> & Mergeable<S>> implements Navigable<LocationPath>
{
    private final TargetDeletionPredicate<S, D> fDeletionPredicate;
    private final Comparison<DiffResult<S, D>> fComparison;
    private final Transformer<S, TextandIcon> fNodeToTextTransformer;
    private final ChangeNotifier<FindCriteria> fFindCriteriaChangeNotifier;
    /**
     * Holds the delegate the public methods forward to; the criteria listener swaps it out whole,
     * and each forwarding call reads it once.
     */
    private final AtomicReference<Navigable<LocationPath>> fNavigable = new AtomicReference<Navigable<LocationPath>>(null);

    private DiffFindNavigable(final TargetDeletionPredicate<S, D> targetDeletionPredicate,
                              final Comparison<DiffResult<S, D>> comparison,
                              final Transformer<S, TextandIcon> textToNodeTransformer,
                              final ChangeNotifier<FindCriteria> findCriteriaChangeNotifier)
    {
        fDeletionPredicate = targetDeletionPredicate;
        fComparison = comparison;
        fNodeToTextTransformer = textToNodeTransformer;
        fFindCriteriaChangeNotifier = findCriteriaChangeNotifier;
        // createNavigable never returns null, so once this runs the forwarding methods always have
        // a delegate, even before any criteria are set.
        updateNavigable();
    }

    private void listenToCriteriaChanges()
    {
        // The listener is never removed here, so the notifier keeps this instance reachable and
        // keeps rebuilding its delegate for as long as the notifier lives.
        fFindCriteriaChangeNotifier.addListener(new ChangeNotifier.ChangeListener()
        {
            public void changed()
            {
                updateNavigable();
            }
        });
    }

    private void updateNavigable()
    {
        fNavigable.set(createNavigable(fFindCriteriaChangeNotifier.get()));
    }

    public static <S, D extends Difference<S> & Mergeable<S>> DiffFindNavigable<S, D> newInstance(
            final TargetDeletionPredicate<S, D> targetDeletionPredicate,
            final Comparison<DiffResult<S, D>> comparison,
            final Transformer<S, TextandIcon> textToNodeTransformer,
            final ChangeNotifier<FindCriteria> findCriteriaChangeNotifier)
    {
        final DiffFindNavigable<S, D> navigable = new DiffFindNavigable<S, D>(targetDeletionPredicate,
                                                                              comparison,
                                                                              textToNodeTransformer,
                                                                              findCriteriaChangeNotifier);
        // The constructor is private, so every instance comes through here and is subscribed
        // exactly once, after all fields are assigned.
        navigable.listenToCriteriaChanges();
        return navigable;
    }

    private Navigable<LocationPath> createNavigable(final FindCriteria findCriteria)
    {
        // A null criteria fails instanceof as well, so a session with no search yet, or with any
        // other criteria type, yields an empty navigable.
        if (findCriteria instanceof StringFindCriteria)
        {
            // The difference list is a snapshot taken when the criteria change, so a new
            // comparison result is not walked until the criteria change again.
            final List<D> orderedListOfAllDifferences = getOrderedListOfAllDifferences();
            final Navigable<D> navigable = NavigableListAdapter.fromByListIndex(orderedListOfAllDifferences);

            // The dual navigable steps through the list, stops at differences the string matcher
            // accepts, and uses the transformer to open a nested navigable inside each difference
            // it visits.
            return new DualNextPrevious.DualNavigable<D>(navigable,
                                        new StringDifferenceMatcher<S, D>(fNodeToTextTransformer,
                                                (StringFindCriteria)findCriteria),
                                        new Transformer<D, Navigable<LocationPath>>() {
                                            @Override
                                            public Navigable<LocationPath> transform(final D difference)
                                            {
                                                return getSubNextPreviousForDiff(difference);
                                            }
                                        });
        }
        return new EmptyNavigable<LocationPath>();
    }

    public NextPrevious<LocationPath> newAtStart()
    {
        return fNavigable.get().newAtStart();
    }

    private Navigable<LocationPath> getSubNextPreviousForDiff(final D diff)
    {
        final DiffResult<S, D> result = ComparisonUtils.getResultOrEmpty(fComparison);

        // Only differences that own a sub-comparison can be searched into; any other difference
        // gives an empty nested navigable.
        if (result.getSubComparisons().containsKey(diff))
        {
            final Comparison<?> subComparison = result.getSubComparisons().get(diff);

            final FindPlugin plugin = subComparison.getType().getPlugin(FindPlugin.class);
            if (plugin != null)
            {
                // The nested navigable gets the same criteria notifier, so it rebuilds on the same
                // change that rebuilds this one.
                return plugin.create(subComparison, fFindCriteriaChangeNotifier);
            }

            return new EmptyNavigable<LocationPath>();
        }

        return new EmptyNavigable<LocationPath>();
    }

    private List<D> getOrderedListOfAllDifferences()
    {
        final DiffResult<S, D> result = ComparisonUtils.getResultOrEmpty(fComparison);
        final HierarchicalSideGraphModel<D> graphModel = result.getDifferenceGraphModel();

        // The order matches the pre-order that DiffListIterator builds from the same deletion
        // predicate, so find and plain iteration agree on sequence.
        return DiffListIterator.generateOrderedDiffList(fDeletionPredicate, graphModel);
    }

    @Override
    public NextPrevious<LocationPath> newAt(final LocationPath currentEntity)
    {
        return fNavigable.get().newAt(currentEntity);
    }

    @Override
    public NextPrevious<LocationPath> newAtEnd()
    {
        return fNavigable.get().newAtEnd();
    }
}
