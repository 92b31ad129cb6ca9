/*
 * Stand-in for the host comparison tool's find in one kind of comparison
 * (com.mathworks.comparisons.gui.hierarchical.find.FindPlugin): the places of a comparison that match
 * the criteria.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

import com.mathworks.comparisons.util.ChangeNotifier;

public interface FindPlugin<C> {
    Navigable<LocationPath> create(C comparison, ChangeNotifier<FindCriteria> criteria);
}
