/*
 * Turns FilterDefinitions into a DifferenceFilter for parameter differences, deciding each side
 * through the ComparisonAlgorithm of the parent node's snippet. A parameter is hidden if the
 * optional node filter hides it as a node, or if the parameter filter hides its name under the
 * parent's ID. One unfiltered side keeps the difference; it is dropped only when some side is
 * filtered and none is kept.
 */
package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.filter.DifferenceFilter;
import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.HasParent;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.ParameterDecorator;

import java.util.ArrayList;
import java.util.Collection;

public class LegacyParameterFilter<D extends Difference<LightweightParameter>> implements DifferenceFilter<D> {

    private final Collection<ComparisonSide> fSides;
    private final FilterDefinition fDelegate;
    private final FilterDefinition fNodeFilter;
    
    public LegacyParameterFilter(Collection<ComparisonSide> sides, FilterDefinition delegate, FilterDefinition nodeFilter) {
        fSides = new ArrayList<ComparisonSide>(sides);
        fDelegate = delegate;
        fNodeFilter = nodeFilter;
    }

    @Override
    public boolean include(D difference) {
        // A difference with no snippets cannot be judged, so it is kept.
        if (difference.getSnippets().isEmpty()) {
            return true;
        }
        // Without a parent difference there is no node to take an algorithm from, so the
        // difference is kept.
        if (!(difference instanceof HasParent<?>)) {
            return true;
        }
        boolean result = true;
        for (ComparisonSide side : fSides) {
            LightweightParameter snippet = difference.getSnippet(side);
            if (snippet == null) {
                continue;
            }
            // Takes the parent difference's snippet on the same side as a LightweightNode; its
            // client judges this parameter.
            LightweightNode snippet1 = (LightweightNode) ((Difference<?>) ((HasParent<?>) difference).getParent()).getSnippet(side);
            ComparisonAlgorithm algorithm;
            if (snippet1 == null) {
                algorithm = null;
            } else {
                algorithm = snippet1.getClient();
            }
            if (algorithm != null) {
                boolean filteredByNode = false;
                // The node filter is optional. When it is set, it only applies to parameters that
                // resolve to a node with a client.
                if (fNodeFilter != null) {
                    ComparisonAlgorithm comparisonAlgorithm = getComparisonAlgorithm(snippet);
                    if (comparisonAlgorithm != null) {
                        filteredByNode = comparisonAlgorithm.isFiltered(snippet.<String>getID(), fNodeFilter);
                    }
                }
                // Short-circuits: a parameter already hidden by the node filter skips the name
                // check against the parent's ID.
                boolean filteredByParameter = filteredByNode || algorithm.isFiltered(snippet.getName(), snippet1.<String>getID(), fDelegate);
                if (!filteredByParameter) {
                    return true;
                }
                // Records the filtered side but keeps scanning, because a later side may still
                // keep the difference.
                result = false;
            }
        }
        return result;
    }

    /**
     * Unwraps a ParameterDecorator to reach the inner parameter before the node check, so
     * decorated nodes still yield their client.
     */
    private static ComparisonAlgorithm getComparisonAlgorithm(LightweightParameter parameter) {
        LightweightParameter parameter1 = parameter;
        if (ParameterDecorator.isDecoratedBy(parameter, ParameterDecorator.class)) {
            parameter1 = ParameterDecorator.getDecoratedParameter(parameter, ParameterDecorator.class).getInnerParameter();
        }
        return getComparisonAlgorithmFromNode(parameter1);
    }

    /**
     * Returns null for plain parameters, which the caller treats as not filtered by node.
     */
    private static ComparisonAlgorithm getComparisonAlgorithmFromNode(LightweightParameter parameter) {
        if (parameter instanceof LightweightNode) {
            return ((LightweightNode) parameter).getClient();
        }
        return null;
    }
}
