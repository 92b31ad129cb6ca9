/*
 * A difference filter that keeps a difference only when at least one of its parameter snippets is
 * visible.
 */
package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceUtils;
import com.mathworks.comparisons.filter.difference.DifferenceFilter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import org.apache.commons.collections15.Predicate;

/**
 * Filter class to hide differences whose parameters are all not visible.
 */
public class HiddenParameterFilter<D extends Difference<LightweightParameter>> implements DifferenceFilter<D> {
    public boolean include(final D difference) {
        // The predicate tests visibility one snippet at a time. A single visible snippet makes
        // include return true, and a difference whose snippets are all hidden returns false and is
        // dropped.
        return DifferenceUtils.doesAnySnippetSatisfyCondition(difference, new Predicate<LightweightParameter>() {
            public boolean evaluate(final LightweightParameter object) {
                return object.isVisible();
            }
        });
    }
}
