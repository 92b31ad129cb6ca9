/*
 * Stand-in for the host comparison tool's find of a report (com.mathworks.comparisons.gui.hierarchical.find.
 * FindController): the find bar's next and previous move from the current place to the next or
 * previous matching place, which becomes the find result (an empty place when there is none).
 */
package com.mathworks.comparisons.gui.hierarchical.find;

import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.comparisons.util.SetableChangeNotifier;
import com.mathworks.toolbox.shared.computils.types.Retriever;

public final class FindController {
    private final ChangeNotifier<LocationPath> fCurrent;
    private final SetableChangeNotifier<LocationPath> fResult;
    private final Retriever<Navigable<LocationPath>> fPlaces;

    private FindController(ChangeNotifier<LocationPath> current, SetableChangeNotifier<LocationPath> result,
                           Retriever<Navigable<LocationPath>> places) {
        fCurrent = current;
        fResult = result;
        fPlaces = places;
    }

    public static FindController newInstance(ChangeNotifier<LocationPath> current,
                                             SetableChangeNotifier<LocationPath> result,
                                             ChangeNotifier<FindCriteria> criteria,
                                             Retriever<Navigable<LocationPath>> places) {
        return new FindController(current, result, places);
    }

    /** @return whether a next match was found. */
    public boolean findNext() {
        NextPrevious<LocationPath> cursor = fPlaces.get().newAt(fCurrent.get());
        fResult.set(cursor.hasNext() ? cursor.next() : new EmptyLocation());
        return fResult.get().length() > 0;
    }

    /** @return whether a previous match was found. */
    public boolean findPrevious() {
        NextPrevious<LocationPath> cursor = fPlaces.get().newAt(fCurrent.get());
        fResult.set(cursor.hasPrevious() ? cursor.previous() : new EmptyLocation());
        return fResult.get().length() > 0;
    }
}
