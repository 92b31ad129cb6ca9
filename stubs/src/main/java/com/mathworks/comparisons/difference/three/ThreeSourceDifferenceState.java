/*
 * Stand-in for the host comparison tool's state of a three-way difference
 * (com.mathworks.comparisons.difference.three.ThreeSourceDifferenceState): the two-way state
 * between each pair of sides.
 */
package com.mathworks.comparisons.difference.three;

import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;

import java.util.EnumMap;
import java.util.Map;

public final class ThreeSourceDifferenceState {
    private final Map<ThreeWaySourceChoice, Map<ThreeWaySourceChoice, TwoSourceDifferenceState>> fStates =
            new EnumMap<>(ThreeWaySourceChoice.class);

    public ThreeSourceDifferenceState(TwoSourceDifferenceState baseTheirs, TwoSourceDifferenceState baseMine,
                                      TwoSourceDifferenceState theirsMine) {
        put(ThreeWaySourceChoice.BASE, ThreeWaySourceChoice.THEIRS, baseTheirs);
        put(ThreeWaySourceChoice.BASE, ThreeWaySourceChoice.MINE, baseMine);
        put(ThreeWaySourceChoice.THEIRS, ThreeWaySourceChoice.MINE, theirsMine);
    }

    private void put(ThreeWaySourceChoice from, ThreeWaySourceChoice to, TwoSourceDifferenceState state) {
        fStates.computeIfAbsent(from, k -> new EnumMap<>(ThreeWaySourceChoice.class)).put(to, state);
        fStates.computeIfAbsent(to, k -> new EnumMap<>(ThreeWaySourceChoice.class)).put(from, reverse(state));
    }

    private static TwoSourceDifferenceState reverse(TwoSourceDifferenceState state) {
        if (state == TwoSourceDifferenceState.INSERTED) {
            return TwoSourceDifferenceState.DELETED;
        }
        if (state == TwoSourceDifferenceState.DELETED) {
            return TwoSourceDifferenceState.INSERTED;
        }
        return state;
    }

    /** The two-way state going from the first side to the second. */
    public TwoSourceDifferenceState getTwoSourceState(ThreeWaySourceChoice from, ThreeWaySourceChoice to) {
        return from == to ? TwoSourceDifferenceState.SAME : fStates.get(from).get(to);
    }

    public boolean isConflicted() {
        TwoSourceDifferenceState theirs = getTwoSourceState(ThreeWaySourceChoice.BASE, ThreeWaySourceChoice.THEIRS);
        TwoSourceDifferenceState mine = getTwoSourceState(ThreeWaySourceChoice.BASE, ThreeWaySourceChoice.MINE);
        return theirs != TwoSourceDifferenceState.SAME && mine != TwoSourceDifferenceState.SAME
                && getTwoSourceState(ThreeWaySourceChoice.THEIRS, ThreeWaySourceChoice.MINE) != TwoSourceDifferenceState.SAME;
    }

    @Override
    public String toString() {
        return fStates.toString();
    }
}
