/*
 * Supplies the comparison that runs for each matched pair of lightweight nodes: every pair is
 * accepted, and start wraps it in a TwoNodeComparison that compares the nodes' parameters. The
 * parameter dispatcher handed to that comparison is built per pair from the instance's function,
 * and it is preceded by any dispatchers in the static PARAMETER_COMPARISON_DISPATCHERS list. That
 * list is shared by every instance in the JVM, so additions to it affect all later start calls.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.difference.SubComparisonDispatcher;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.CompoundAnyDispatcher;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.FalseSubComparisonDispatcher;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.TwoNodeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A simple SubComparisonDispatcher that is used by the API for comparing matched nodes.
 */
public class DefaultNodeSubComparisonDispatcher implements SubComparisonDispatcher<TwoSourceDifference<LightweightNode>> {
    private final CustomizationHandler<TwoSourceDifference<LightweightNode>> fCustomizationHandler;
    private final ComparisonServiceSet fComparisonServiceSet;
    private final ComparisonType fComparisonType;
    /**
     * Called once per start call with the parent difference, so the parameter dispatcher can
     * depend on the specific node pair.
     */
    private final Function<TwoSourceDifference<LightweightNode>, SubComparisonDispatcher<TwoSourceDifference<LightweightParameter>>> fParameterComparisonDispatcher;

    /**
     * Global registry of extra parameter dispatchers; CopyOnWriteArrayList lets callers add
     * entries while another thread is copying the list in getNodeDifferenceComparator.
     */
    public static final Collection<SubComparisonDispatcher<TwoSourceDifference<LightweightParameter>>> PARAMETER_COMPARISON_DISPATCHERS =
            new CopyOnWriteArrayList<>();

    public DefaultNodeSubComparisonDispatcher(final CustomizationHandler<TwoSourceDifference<LightweightNode>> customizationHandler,
                                              final ComparisonServiceSet comparisonServiceSet,
                                              final ComparisonType comparisonType,
                                              final Function<TwoSourceDifference<LightweightNode>,
                                                      SubComparisonDispatcher<TwoSourceDifference<LightweightParameter>>> parameterComparisonDispatcher) {
        fCustomizationHandler = customizationHandler;
        fComparisonServiceSet = comparisonServiceSet;
        fComparisonType = comparisonType;
        fParameterComparisonDispatcher = parameterComparisonDispatcher;
    }

    /**
     * Convenience form for callers with no parameter-specific dispatcher of their own.
     */
    public DefaultNodeSubComparisonDispatcher(final CustomizationHandler<TwoSourceDifference<LightweightNode>> customizationHandler,
                                              final ComparisonServiceSet comparisonServiceSet,
                                              final ComparisonType comparisonType) {
        fCustomizationHandler = customizationHandler;
        fComparisonServiceSet = comparisonServiceSet;
        fComparisonType = comparisonType;
        // Ignores the difference and builds a new FalseSubComparisonDispatcher on every call.
        fParameterComparisonDispatcher = difference -> new FalseSubComparisonDispatcher<>();
    }

    @Override
    public boolean canCompare(final TwoSourceDifference<LightweightNode> parent, final ComparisonParameterSet parameters) {
        // All nodes can be compared - any actual differences will be found by the difference generators, not this method
        return true;
    }

    /**
     * A new TwoNodeComparison is returned on every call, sharing this dispatcher's service set,
     * customization handler and comparison type.
     */
    @Override
    public Comparison<?> start(final TwoSourceDifference<LightweightNode> parent, final ComparisonParameterSet parameters) throws ComparisonException {
        // Compares the parameters of the two nodes
        return new TwoNodeComparison(parent,
                fComparisonServiceSet, fCustomizationHandler, getNodeDifferenceComparator(parent), fComparisonType);
    }

    /**
     * Returns the per-pair dispatcher alone when nothing is registered; otherwise it combines the
     * registered dispatchers with it.
     */
    private SubComparisonDispatcher<TwoSourceDifference<LightweightParameter>> getNodeDifferenceComparator(
            TwoSourceDifference<LightweightNode> parent) {
        SubComparisonDispatcher<TwoSourceDifference<LightweightParameter>> parameterComparisonDispatcher =
                fParameterComparisonDispatcher.apply(parent);
        // Skips building a compound wrapper in the common case where nothing is registered.
        if (PARAMETER_COMPARISON_DISPATCHERS.isEmpty()) {
            return parameterComparisonDispatcher;
        } else {
            // Copies the shared list so that adding the per-pair dispatcher below leaves the
            // static registry unchanged. For example, with two registered entries this copy holds
            // three after the add, while the registry still holds two.
            Collection<SubComparisonDispatcher<TwoSourceDifference<LightweightParameter>>> dispatchers =
                    new ArrayList<>(PARAMETER_COMPARISON_DISPATCHERS);
            // The per-pair dispatcher is placed after every registered one.
            dispatchers.add(parameterComparisonDispatcher);
            // A new compound is built on every call and sees only the entries registered at the
            // time of the copy.
            return new CompoundAnyDispatcher<>(dispatchers);
        }
    }
}
