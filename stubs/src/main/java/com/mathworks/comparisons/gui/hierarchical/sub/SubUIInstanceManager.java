/*
 * Stand-in for the host comparison tool's keeper of the views of a report's sub-comparisons
 * (com.mathworks.comparisons.gui.hierarchical.sub.SubUIInstanceManager): the view of a difference's
 * sub-comparison in the parent comparison's current result, made once by the factory of the
 * sub-comparison's kind.
 */
package com.mathworks.comparisons.gui.hierarchical.sub;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.gui.hierarchical.color.ColorHandlersStore;
import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.comparisons.gui.util.UIChangeNotifier;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.register.ComparisonType;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public class SubUIInstanceManager<S, T> {
    private final Map<ComparisonType, SubUIFactory<? extends Comparison<?>>> fFactories;
    private final UIChangeNotifier<? extends SubUIInstanceData<? extends Comparison<?>>> fParent;
    private final Map<Comparison<?>, SubComparisonUI> fViews = new WeakHashMap<>();

    public SubUIInstanceManager(Map<ComparisonType, SubUIFactory<? extends Comparison<?>>> factories,
            ComparisonServiceSet serviceSet, UIServiceSet uiServiceSet,
            UIChangeNotifier<? extends SubUIInstanceData<? extends Comparison<?>>> parent,
            ColorHandlersStore<S, T, ?> colorHandlers, Collection<ComparisonSide> sides) {
        fFactories = factories;
        fParent = parent;
    }

    /** The view of the difference's sub-comparison; null where it has none or its kind has no factory. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized SubComparisonUI getUI(T difference) {
        DiffResult<?, ?> result = (DiffResult<?, ?>) ComparisonUtils.getResultOrEmpty((Comparison) fParent.get().getComparison());
        Comparison<?> subComparison = result.getSubComparisons().get(difference);
        if (subComparison == null) {
            return null;
        }
        SubUIFactory factory = fFactories.get(subComparison.getType());
        if (factory == null) {
            return null;
        }
        return fViews.computeIfAbsent(subComparison, factory::createUI);
    }
}
