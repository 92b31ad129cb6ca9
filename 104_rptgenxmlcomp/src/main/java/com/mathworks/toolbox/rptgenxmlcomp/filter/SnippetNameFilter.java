/*
 * Keeps a difference when any of its snippets has a name containing the filter text. For example,
 * the name LineWidth matches the text Width.
 */
package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceUtils;
import com.mathworks.comparisons.filter.DifferenceFilter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import org.apache.commons.collections15.Predicate;

public class SnippetNameFilter<S extends LightweightParameter, D extends Difference<S>> implements DifferenceFilter<D> {

    private final String fName;
    
    public SnippetNameFilter(String name) {
        fName = name;
    }

    @Override
    public boolean include(D difference) {
        return DifferenceUtils.doesAnySnippetSatisfyCondition(difference, new Predicate<S>() {
            @Override
            public boolean evaluate(S parameter) {
                // The check is case-sensitive, so width does not match LineWidth.
                return parameter.getName().contains(fName);
            }
        });
    }

}
