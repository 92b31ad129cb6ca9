/*
 * Supplies visibility parameters by asking the shared FilterManager which of the given node and
 * attribute filter definitions are active, and returns their indices. The filter iterables are
 * held as passed and queried again on every call, so results follow the manager's state at call
 * time. Both match-state getters return fresh empty EnumSets.
 */
package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonAttribute;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.main.FilterManager;

import java.util.EnumSet;
import java.util.List;

public class DefaultVisibilityParameterSet implements VisibilityParameterSet {

    private final FilterManager fFilterManager;
    private final Iterable<FilterDefinition> fNodeFilters;
    private final Iterable<FilterDefinition> fAttributeFilters;
    
    public DefaultVisibilityParameterSet(FilterManager filterManager, Iterable<FilterDefinition> nodeFilters, Iterable<FilterDefinition> attributeFilters) {
        fFilterManager = filterManager;
        fNodeFilters = nodeFilters;
        fAttributeFilters = attributeFilters;
    }

    @Override
    public List<Integer> getActiveNodeFilterIndices() {
        // Indices come from the manager, not from this object, so two calls may differ if filters
        // are toggled in between.
        return fFilterManager.getActiveElementFilterIndexList(fNodeFilters);
    }

    @Override
    public List<Integer> getActiveAttributeFilterIndices() {
        return fFilterManager.getActiveAttributeFilterIndexList(fAttributeFilters);
    }

    @Override
    public EnumSet<ComparisonNode.MatchState> getNodeMatchStates() {
        // A new empty set on each call, so a caller that adds to it does not change what later
        // calls return.
        return EnumSet.noneOf(ComparisonNode.MatchState.class);
    }

    @Override
    public EnumSet<ComparisonAttribute.MatchState> getAttributeMatchStates() {
        return EnumSet.noneOf(ComparisonAttribute.MatchState.class);
    }
}
