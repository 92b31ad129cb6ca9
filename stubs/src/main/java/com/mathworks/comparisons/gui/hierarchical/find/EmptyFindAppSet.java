/*
 * Stand-in for the host comparison tool's find services of a report that has no find
 * (com.mathworks.comparisons.gui.hierarchical.find.EmptyFindAppSet).
 */
package com.mathworks.comparisons.gui.hierarchical.find;

import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.comparisons.util.SettableAlwaysNotify;

public class EmptyFindAppSet implements FindAppSet {
    private final ChangeNotifier<FindCriteria> fCriteria = new SettableAlwaysNotify<>(null);
    private final ChangeNotifier<LocationPath> fResult = new SettableAlwaysNotify<LocationPath>(new EmptyLocation());

    /** Nothing is looked for. */
    @Override
    public ChangeNotifier<FindCriteria> getCriteriaNotifier() {
        return fCriteria;
    }

    /** Nothing is found. */
    @Override
    public ChangeNotifier<LocationPath> getResultNotifier() {
        return fResult;
    }
}
