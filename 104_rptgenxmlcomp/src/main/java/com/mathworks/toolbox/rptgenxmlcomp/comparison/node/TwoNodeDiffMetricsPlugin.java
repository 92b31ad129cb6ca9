/*
 * Counts the differences in a two-way parameter diff result per TwoSourceDifferenceState and wraps
 * the counts in a metrics object that exposes only lookups by state.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.TwoDifferenceMetrics;
import com.mathworks.comparisons.compare.TwoDifferenceMetricsPlugin;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;

import java.util.EnumMap;
import java.util.Map;

public class TwoNodeDiffMetricsPlugin implements  TwoDifferenceMetricsPlugin<DiffResult<LightweightParameter, TwoSourceDifference<LightweightParameter>>> {

    @Override
    public TwoDifferenceMetrics getMetrics(DiffResult<LightweightParameter, TwoSourceDifference<LightweightParameter>> pDifferenceResult) {
        Map<TwoSourceDifferenceState,Integer> stateCountMap = new EnumMap<>(TwoSourceDifferenceState.class);
        // Seeding every state with zero lets countDifferences return 0 for a state with no
        // differences instead of failing to unbox a null.
        for(TwoSourceDifferenceState state : TwoSourceDifferenceState.values()){
            stateCountMap.put(state, 0);
        }
        
        for(TwoSourceDifference<LightweightParameter> diff : pDifferenceResult.getDifferences()){
            // Each difference is classed by fromDifference; for example three differences in one
            // state and one in another give counts 3 and 1, and 0 for every other state.
            TwoSourceDifferenceState twoState = TwoSourceDifferenceState.fromDifference(diff);
            int count = stateCountMap.get(twoState);
            stateCountMap.put(twoState, count + 1);
        }
        return new ImmutableTwoDiffMetrics(stateCountMap);
    }

    private static class ImmutableTwoDiffMetrics implements TwoDifferenceMetrics {

        final Map<TwoSourceDifferenceState, Integer> fDifferenceMetrics;

        private ImmutableTwoDiffMetrics(Map<TwoSourceDifferenceState, Integer> diffMetrics) {
            // Stores the map as given; getMetrics builds it locally and keeps no other reference,
            // so the counts stay fixed once the object exists.
            fDifferenceMetrics = diffMetrics;
        }

        @Override
        public int countDifferences(TwoSourceDifferenceState state) {
            return fDifferenceMetrics.get(state);
        }
    }
}
