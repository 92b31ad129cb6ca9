/*
 * Stand-in for the host comparison tool's colourings of the sides of a report table
 * (com.mathworks.comparisons.gui.hierarchical.color.ColorHandlersStore): one made by the factory for
 * each side, kept for the table's life.
 */
package com.mathworks.comparisons.gui.hierarchical.color;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.gui.hierarchical.sub.SubUIInstanceData;
import com.mathworks.comparisons.gui.util.UIChangeNotifier;
import com.mathworks.comparisons.merge.AttachableMetricsListener;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ColorHandlersStore<S, T, C> {
    private final Map<ComparisonSide, ColorHandlers<S, T>> fHandlers = new LinkedHashMap<>();

    public ColorHandlersStore(ColorHandlersFactory<S, T> factory,
                              UIChangeNotifier<? extends SubUIInstanceData<C>> comparisonNotifier,
                              Collection<ComparisonSide> sides, AttachableMetricsListener metricsListener) {
        for (ComparisonSide side : sides) {
            fHandlers.put(side, factory.create(side));
        }
    }

    public ColorHandlers<S, T> getColorHandlers(ComparisonSide side) {
        return fHandlers.get(side);
    }
}
