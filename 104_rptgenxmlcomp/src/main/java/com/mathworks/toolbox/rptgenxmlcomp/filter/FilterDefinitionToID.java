/*
 * A Guava Function that maps each FilterDefinition to the string returned by its getID.
 */
package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.google.common.base.Function;
import com.mathworks.comparisons.filter.definitions.FilterDefinition;

public class FilterDefinitionToID implements Function<FilterDefinition, String> {

    @Override
    public String apply(FilterDefinition filterDefinition) {
        return filterDefinition.getID();
    }

}
