/*
 * Builds one parameter difference for each parameter name found on a node difference.
 * generateDifferences gathers the names from the node's snippet on each configured comparison
 * side. It merges them into one set, so a name present on several sides yields a single entry.
 * Each name is then handed to the supplied factory, which creates the actual difference object;
 * the generator only supplies names.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter;

import com.mathworks.comparisons.difference.ArrayBackedDifferenceSet;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceGenerator;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ParameterDifferenceGenerator<T extends Difference<LightweightParameter>, U extends Difference<LightweightNode>> implements
        DifferenceGenerator<LightweightParameter, T> {

    public interface ParameterDifferenceFactory<T extends Difference<LightweightParameter>> {

        T createDifference(String parameterName);

    }

    /**
     * Node difference whose snippets supply the parameter names; it is read again on every
     * generateDifferences call.
     */
    private final U fNodeDifference;
    private final ParameterDifferenceFactory<T> fParameterDifferenceFactory;
    private final Iterable<? extends ComparisonSide> fComparisonSides;

    public ParameterDifferenceGenerator(U nodeDifference, Iterable<? extends ComparisonSide> comparisonSides,
                                        ParameterDifferenceFactory<T> parameterDifferenceFactory) {
        fNodeDifference = nodeDifference;
        fComparisonSides = comparisonSides;
        fParameterDifferenceFactory = parameterDifferenceFactory;
    }

    /**
     * For a left node with parameters a and b and a right node with b and c, the names are a, b
     * and c, so three differences are added, in HashSet order rather than document order.
     */
    public DifferenceSet<LightweightParameter, T> generateDifferences() {
        final DifferenceSet<LightweightParameter, T> result = new ArrayBackedDifferenceSet<LightweightParameter, T>();
        for (final String parameterName : getParameterNames(fNodeDifference)) {
            result.add(fParameterDifferenceFactory.createDifference(parameterName));
        }
        return result;
    }

    private Set<String> getParameterNames(Difference<LightweightNode> difference) {
        final Set<String> result = new HashSet<String>();
        for (final ComparisonSide comparisonSide : fComparisonSides) {
            final LightweightNode lightweightNode = difference.getSnippet(comparisonSide);
            // A side where the node is absent has no snippet and contributes no names; with no
            // sides configured the result is empty.
            if (lightweightNode != null) {
                result.addAll(getParameterNames(lightweightNode));
            }
        }
        return result;
    }

    private static Collection<String> getParameterNames(LightweightNode lightweightNode) {
        final Collection<String> result = new ArrayList<String>();
        for (final LightweightParameter lightweightParameter : lightweightNode.getAllParameters()) {
            result.add(lightweightParameter.getName());
        }
        return result;
    }
}
