/*
 * Turns a FilterDefinition into a DifferenceFilter for node differences by asking each snippet's
 * ComparisonAlgorithm whether the snippet's ID is filtered. A difference is kept if any listed
 * side has an unfiltered snippet. It is dropped only when some side's algorithm filters it and no
 * side keeps it.
 */
package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.filter.DifferenceFilter;
import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.ArrayList;
import java.util.Collection;

public class LegacyNodeFilter<D extends Difference<LightweightNode>> implements DifferenceFilter<D> {

    private final Collection<ComparisonSide> fSides;
    private final FilterDefinition fDelegate;
    
    public LegacyNodeFilter(Collection<ComparisonSide> sides, FilterDefinition delegate) {
        // Copies the sides, so later changes to the caller's collection do not alter this filter.
        fSides = new ArrayList<ComparisonSide>(sides);
        fDelegate = delegate;
    }

    @Override
    public boolean include(D difference) {
        // Stays true when no side has a snippet with a client, for example when both snippets are
        // null, so differences that cannot be judged are kept.
        boolean result = true;
        for (ComparisonSide side : fSides) {
            LightweightNode snippet = difference.getSnippet(side);
            if (snippet == null) {
                continue;
            }
            ComparisonAlgorithm client = snippet.getClient();
            if (client != null) {
                // One unfiltered side is enough to keep the difference, so the loop ends early.
                if (!client.isFiltered(snippet.<String>getID(), fDelegate)) {
                    return true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

}
