/*
 * Stand-in for the host comparison tool's find services of a report
 * (com.mathworks.comparisons.gui.hierarchical.find.FindAppSet): what is looked for and where it was found last.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

import com.mathworks.comparisons.util.ChangeNotifier;

public interface FindAppSet {
    ChangeNotifier<FindCriteria> getCriteriaNotifier();

    ChangeNotifier<LocationPath> getResultNotifier();
}
