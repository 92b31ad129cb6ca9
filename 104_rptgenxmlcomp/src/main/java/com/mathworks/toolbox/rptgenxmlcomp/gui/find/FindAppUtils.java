/*
 * Builds the find components for a two-way comparison of lightweight nodes and keeps the selected
 * location and the selected difference in step. createFindAppSet creates a fresh criteria notifier
 * and result notifier, copies each find result into the shared current location, and gives the
 * find controller a retriever that asks the filtered comparison's find plugin for a navigable.
 * syncCurrentLocationWithCurrentDifference joins the location and difference notifiers with a pair
 * of listeners, so a change on either side is reflected on the other.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.find;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.difference.two.TwoWayMergeDifference;
import com.mathworks.comparisons.gui.hierarchical.find.EmptyLocation;
import com.mathworks.comparisons.gui.hierarchical.find.FindAppSet;
import com.mathworks.comparisons.gui.hierarchical.find.FindController;
import com.mathworks.comparisons.gui.hierarchical.find.FindCriteria;
import com.mathworks.comparisons.gui.hierarchical.find.FindPlugin;
import com.mathworks.comparisons.gui.hierarchical.find.ImmutableFindAppSet;
import com.mathworks.comparisons.gui.hierarchical.find.ImmutableLocation;
import com.mathworks.comparisons.gui.hierarchical.find.LocationPath;
import com.mathworks.comparisons.gui.hierarchical.find.Navigable;
import com.mathworks.comparisons.gui.util.SetableUIChangeNotifier;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.comparisons.util.SetableChangeNotifier;
import com.mathworks.comparisons.util.SettableNotifyOnChange;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.shared.computils.types.Retriever;

public class FindAppUtils
{
    private FindAppUtils()
    {
    }

    public static FindAppSet createFindAppSet(final SetableChangeNotifier<LocationPath> currentLocationNotifier,
                                              final SetableUIChangeNotifier<MergeDiffComparison<LightweightNode, TwoWayMergeDifference<LightweightNode>>> filteredComparisonNotifier)
    {
        // Criteria start out null, so the navigable returned by the plugin has nothing to match
        // until a search is entered.
        final SettableNotifyOnChange<FindCriteria> findCriteria =
                new SettableNotifyOnChange<FindCriteria>(null);
        // Results start at an empty location rather than null, so listeners that read the location
        // get an object with no segments.
        final SetableChangeNotifier<LocationPath> findResult =
                new SettableNotifyOnChange<LocationPath>(new EmptyLocation());

        findResult.addListener(new ChangeNotifier.ChangeListener()
        {
            public void changed()
            {
                // The controller writes its matches into findResult; this copy is what makes a
                // match move the shared selection.
                currentLocationNotifier.set(findResult.get());
            }
        });

        final FindController controller = FindController.newInstance(
                currentLocationNotifier,
                findResult,
                findCriteria,
                new Retriever<Navigable<LocationPath>>()
                {
                    @Override
                    public Navigable<LocationPath> get()
                    {
                        // The comparison is read each time the controller asks, so a search
                        // follows whatever filtered comparison is current at that moment, not the
                        // one present at setup.
                        final Comparison<?> diffComparison = filteredComparisonNotifier.get();

                        return diffComparison.getType().getPlugin(FindPlugin.class).create(
                                diffComparison,
                                findCriteria);
                    }
                });

        return new ImmutableFindAppSet(controller, findResult, findCriteria);
    }

    public static void syncCurrentLocationWithCurrentDifference(
            final SetableChangeNotifier<TwoWayMergeDifference<LightweightNode>> currentDifferenceNotifier,
            final SetableChangeNotifier<LocationPath> currentLocationNotifier)
    {
        currentLocationNotifier.addListener(new ChangeNotifier.ChangeListener()
        {
            public void changed()
            {
                // The difference is taken from the root of the location path, so selecting a
                // location deep inside a sub-comparison still selects its top-level difference.
                currentDifferenceNotifier.set(getDifferenceLocation(currentLocationNotifier));
            }
        });

        currentDifferenceNotifier.addListener(new ChangeNotifier.ChangeListener()
        {
            public void changed()
            {
                if (currentDifferenceNotifier.get() == null)
                {
                    // Clearing the difference clears the location to an empty path rather than
                    // leaving a stale one.
                    currentLocationNotifier.set(new EmptyLocation());
                }
                else
                {
                    // When the location's first segment already equals the difference, the
                    // location is left alone, so a longer path into a sub-comparison is not cut
                    // back to a single segment.
                    if (!currentDifferenceNotifier.get().equals(currentLocationNotifier.get().getSegment(0)))
                    {
                        currentLocationNotifier.set(new ImmutableLocation(currentDifferenceNotifier.get()));
                    }
                }
            }
        });
    }

    public static TwoWayMergeDifference<LightweightNode> getDifferenceLocation(
            final SetableChangeNotifier<LocationPath> currentLocationNotifier)
    {
        final LocationPath locationPath = currentLocationNotifier.get();

        // A null location maps to a null difference, which the difference listener above then
        // turns back into an empty location.
        return locationPath == null ? null : (TwoWayMergeDifference<LightweightNode>)locationPath.root();
    }
}
