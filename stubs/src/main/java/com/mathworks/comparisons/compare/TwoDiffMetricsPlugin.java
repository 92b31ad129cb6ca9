/*
 * Stand-in for the host comparison tool's difference counts of any two-way result
 * (com.mathworks.comparisons.compare.TwoDiffMetricsPlugin).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;

import java.util.EnumMap;
import java.util.Map;

public class TwoDiffMetricsPlugin implements TwoDifferenceMetricsPlugin<DiffResult<?, ? extends TwoSourceDifference<?>>> {
    @Override
    public TwoDifferenceMetrics getMetrics(DiffResult<?, ? extends TwoSourceDifference<?>> result) {
        Map<TwoSourceDifferenceState, Integer> counts = new EnumMap<>(TwoSourceDifferenceState.class);
        for (TwoSourceDifferenceState state : TwoSourceDifferenceState.values()) {
            counts.put(state, 0);
        }
        for (TwoSourceDifference<?> difference : result.getDifferences()) {
            counts.merge(TwoSourceDifferenceState.fromDifference(difference), 1, Integer::sum);
        }
        return counts::get;
    }
}
