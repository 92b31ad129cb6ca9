/*
 * Stand-in for the host comparison tool's single filter definition made from the filters that a
 * filter state applies (com.mathworks.comparisons.filter.tree.UIFilterStateFilterDefinitionBuilder).
 */
package com.mathworks.comparisons.filter.tree;

import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.filter.user.ComparisonFilterState;
import com.mathworks.comparisons.filter.user.FilterMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UIFilterStateFilterDefinitionBuilder {
    private UIFilterStateFilterDefinitionBuilder() {
    }

    /** The enabled filters of the state, applied in the mode. */
    public static FilterDefinition buildDefinition(ComparisonFilterState state, FilterMode mode) {
        List<FilterDefinition> enabled = new ArrayList<>();
        for (FilterDefinition definition : state.getFilters()) {
            if (state.isEnabled(definition)) {
                enabled.add(definition);
            }
        }
        return new AppliedFilters(Collections.unmodifiableList(enabled), mode);
    }

    /** The filters that apply, and whether they hide or show what they match. */
    public static final class AppliedFilters implements FilterDefinition {
        private final List<FilterDefinition> fFilters;
        private final FilterMode fMode;

        AppliedFilters(List<FilterDefinition> filters, FilterMode mode) {
            fFilters = filters;
            fMode = mode;
        }

        public List<FilterDefinition> getFilters() {
            return fFilters;
        }

        public FilterMode getMode() {
            return fMode;
        }

        @Override
        public String getID() {
            return "UIFilterState" + fFilters;
        }
    }
}
