package com.mathworks.toolbox.rptgenxmlcomp.comparison.filter;

import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.comparisons.filter.MutableFilterState;
import com.mathworks.comparisons.prefs.PreferenceAware;
import com.mathworks.comparisons.util.Restorable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * XMLComparison Filter State management interface.
 */
public interface XMLComparisonFilterState extends MutableFilterState, Restorable, PreferenceAware, Serializable {

    /**
     * @param theFilter XML Attribute Filter definition to be added to filter group
     */
    public void addAttributeFilter(FilterDefinition theFilter);

    /**
     * @param theFilters Collection of Attribute Filter definitions to be added to filter group
     */
    public void addAttributeFilters(Collection<FilterDefinition> theFilters);

    /**
     * @param theFilter XML Element/Content Filter definition to be added to filter group
     */
    public void addElementFilter(FilterDefinition theFilter);

    /**
     * @param theFilters Collection of Element/Content Filter definitions to be added to filter group
     */
    public void addElementFilters(Collection<FilterDefinition> theFilters);

    /**
     * @return A Collection of FilterDefinitions associated with XML Tag attributes
     */
    public Collection<FilterDefinition> getAttributeFilters();

    /**
     * @return A Collection of FilterDefinitions associated with XML elements/content
     */
    public Collection<FilterDefinition> getElementFilters();

    /**
     * @return XML Filter Visibility state map
     */
    public Map<FilterDefinition, Boolean> getFilterVisibility();

    /**
     * @return XML Filter enabled state map
     */
    public Map<FilterDefinition, Boolean> getFilterStates();
}
