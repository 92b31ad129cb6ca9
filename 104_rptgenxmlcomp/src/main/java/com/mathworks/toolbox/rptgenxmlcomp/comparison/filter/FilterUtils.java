package com.mathworks.toolbox.rptgenxmlcomp.comparison.filter;

import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.filter.user.ComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.filter.XMLFilterDefinition;

import java.util.Collection;

import org.apache.commons.collections15.Transformer;

public class FilterUtils {
  private FilterUtils() {

  }

  /**
   * Creates a filter state object to support filtering proposes for the XML Comparison viewer.
   * @param attributeFilters the filters used for attributes
   * @param elementFilters the filters used for elements
   * @return a new XMLCompFilterState object initialized with the specified filters
   * @see XMLCompFilterState
   */
  public static XMLCompFilterState createStateForXMLFilters(Collection<String> attributeFilters, Collection<String> elementFilters) {
    // Each id added below starts out enabled and visible in the new state.
    XMLCompFilterState filterState = new XMLCompFilterState();

    for (String string : attributeFilters) {
      filterState.addAttributeFilter(string);
    }

    for (String string : elementFilters) {
      filterState.addElementFilter(string);
    }

    return filterState;
  }


  /**
   * Linear search that returns the first definition whose ID equals id, or null if none matches.
   * id must not be null.
   */
  public static FilterDefinition getFilterByID(String id, Iterable<FilterDefinition> filterDefinitions) {
    for(FilterDefinition def : filterDefinitions) {
      if(id.equals(def.getID())) {
        return def;
      }
    }
    return null;
  }

  /**
   * Lists every filter of filterState with its current enabled flag and always as visible. The
   * transformer turns each id into the definition's display name.
   */
  public static ComparisonFilterState createFilterViewState(XMLComparisonFilterState filterState, Transformer<String,String> idTransformer) {
    FixedListFilterState.Builder builder = new FixedListFilterState.Builder();
    for (String id : filterState.getFilters()) {
      builder.addFilter(new XMLFilterDefinition(id, idTransformer.transform(id)), filterState.isEnabled(id), true);
    }
    return builder.build();
  }

}
