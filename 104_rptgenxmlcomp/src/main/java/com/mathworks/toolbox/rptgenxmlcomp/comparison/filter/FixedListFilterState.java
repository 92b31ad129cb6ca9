/*
 * Holds a fixed list of filter definitions plus the collections of visible and enabled ones,
 * answering queries by membership in those collections. The Builder gathers definitions in add
 * order, with ImmutableSet dropping duplicates, and build hands its collections to the constructor
 * as they are. In a built instance the definition list and visible set are immutable sets, while
 * the enabled collection is a synchronized ArrayList, so setEnabled can toggle filters but the
 * list and visibility cannot change.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.filter;

import com.google.common.collect.ImmutableSet;
import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.filter.user.ComparisonFilterState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class FixedListFilterState implements ComparisonFilterState {
  private final Collection<FilterDefinition> fFilterDefinitions;
  private final Collection<FilterDefinition> fVisibleFilters;
  /**
   * Kept free of duplicates by the contains checks in addFilter and setEnabled, so one remove call
   * fully disables a filter.
   */
  private final Collection<FilterDefinition> fEnabledFilters;

  public FixedListFilterState(Collection<FilterDefinition> filterDefinitions, Collection<FilterDefinition> visibleFilters, Collection<FilterDefinition> enabledFilters) {
    fFilterDefinitions = filterDefinitions;
    fVisibleFilters = visibleFilters;
    fEnabledFilters = enabledFilters;
  }

  @Override
  public Collection<FilterDefinition> getFilters() {
    return fFilterDefinitions;
  }

  @Override
  public boolean isEnabled(FilterDefinition filterDefinition) {
    return fEnabledFilters.contains(filterDefinition);
  }

  public void setEnabled(FilterDefinition filterDefinition, boolean isEnabled) {
    // Definitions outside the fixed list, compared by equals, are rejected with an
    // IllegalArgumentException before the enabled collection is touched.
    if(!fFilterDefinitions.contains(filterDefinition)) {
      throw new IllegalArgumentException("Unknown filter" + filterDefinition);
    }
    if(isEnabled) {
      if(!fEnabledFilters.contains(filterDefinition)) {
        fEnabledFilters.add(filterDefinition);
      }
    } else {
      fEnabledFilters.remove(filterDefinition);
    }
  }

  @Override
  public boolean isVisible(FilterDefinition filterDefinition) {
    return fVisibleFilters.contains(filterDefinition);
  }

  /**
   * The builder for creating an instance of the FixedListFilterState
   *
   * Not thread safe
   */
  public static class Builder {
    private final ImmutableSet.Builder<FilterDefinition> fFilterListBuilder = new ImmutableSet.Builder<FilterDefinition>();
    private final Collection<FilterDefinition> fEnabledFilters = Collections.synchronizedCollection(new ArrayList<FilterDefinition>());
    private final ImmutableSet.Builder<FilterDefinition> fVisibleFilters =  new ImmutableSet.Builder<FilterDefinition>();

    public void addFilter(FilterDefinition filterDefinition, boolean isEnabled, boolean isVisible) {
      fFilterListBuilder.add(filterDefinition);
      // A filter added twice with isEnabled true is stored once here; the ImmutableSet builders
      // drop such duplicates on their own.
      if (isEnabled && !fEnabledFilters.contains(filterDefinition)) {
        fEnabledFilters.add(filterDefinition);
      }
      if (isVisible) {
        fVisibleFilters.add(filterDefinition);
      }
    }

    public ComparisonFilterState build() {
      // The enabled collection is passed on unfrozen, which keeps setEnabled usable on the result.
      return new FixedListFilterState(fFilterListBuilder.build(), fVisibleFilters.build(), fEnabledFilters);
    }
  }
}
