/*
 * Stand-in for the host comparison tool's derivation of three-way states
 * (com.mathworks.comparisons.difference.three.ThreeWayDiffStates).
 */
package com.mathworks.comparisons.difference.three;

import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;

import java.util.ArrayList;
import java.util.Collection;

public final class ThreeWayDiffStates {
    private ThreeWayDiffStates() {
    }

    /**
     * The states consistent with the base, theirs and mine snippets and the base-theirs and
     * base-mine changes: the theirs-mine state follows unless both sides changed an element they
     * both hold, which leaves it open (same or modified).
     */
    public static Collection<ThreeSourceDifferenceState> deriveMineTheirs(Object base, Object theirs, Object mine,
                                                                          boolean theirsChanged, boolean minesChanged) {
        TwoSourceDifferenceState bt = TwoSourceDifferenceState.fromSnippets(base, theirs, theirsChanged);
        TwoSourceDifferenceState bm = TwoSourceDifferenceState.fromSnippets(base, mine, minesChanged);
        Collection<ThreeSourceDifferenceState> states = new ArrayList<>();
        if (base == null && theirs == null && mine == null) {
            states.add(new ThreeSourceDifferenceState(bt, bm, TwoSourceDifferenceState.SAME));
        } else if (theirs == null || mine == null) {
            states.add(new ThreeSourceDifferenceState(bt, bm,
                    TwoSourceDifferenceState.fromSnippets(theirs, mine, theirs != mine)));
        } else if (base != null && theirsChanged && minesChanged) {
            states.add(new ThreeSourceDifferenceState(bt, bm, TwoSourceDifferenceState.SAME));
            states.add(new ThreeSourceDifferenceState(bt, bm, TwoSourceDifferenceState.MODIFIED));
        } else if (base == null) {
            states.add(new ThreeSourceDifferenceState(bt, bm, TwoSourceDifferenceState.MODIFIED));
        } else {
            states.add(new ThreeSourceDifferenceState(bt, bm, theirsChanged || minesChanged
                    ? TwoSourceDifferenceState.MODIFIED : TwoSourceDifferenceState.SAME));
        }
        return states;
    }
}
