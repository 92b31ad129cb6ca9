/*
 * Stand-in for the host comparison tool's find services of a report
 * (com.mathworks.comparisons.gui.hierarchical.find.ImmutableFindAppSet): its find controller, what is
 * looked for and where it was found last.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

import com.mathworks.comparisons.util.ChangeNotifier;

public class ImmutableFindAppSet implements FindAppSet {
    private final FindController fController;
    private final ChangeNotifier<LocationPath> fResult;
    private final ChangeNotifier<FindCriteria> fCriteria;

    public ImmutableFindAppSet(FindController controller, ChangeNotifier<LocationPath> result,
                               ChangeNotifier<FindCriteria> criteria) {
        fController = controller;
        fResult = result;
        fCriteria = criteria;
    }

    public FindController getFindController() {
        return fController;
    }

    @Override
    public ChangeNotifier<FindCriteria> getCriteriaNotifier() {
        return fCriteria;
    }

    @Override
    public ChangeNotifier<LocationPath> getResultNotifier() {
        return fResult;
    }
}
