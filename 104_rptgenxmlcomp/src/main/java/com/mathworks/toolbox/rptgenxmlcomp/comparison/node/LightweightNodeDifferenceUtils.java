/*
 * Derives an Integer key for a difference from the cross-comparison ids of its snippets on the
 * given sides. It takes one snippet per side, collects their ids, sorts them and hashes the sorted
 * list, so the same snippets give the same key whatever order the sides arrive in.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class LightweightNodeDifferenceUtils {

    private LightweightNodeDifferenceUtils() {
    }

    public static <T extends Difference<LightweightNode>> Integer getCrossComparisonID(final T difference,
                                                                                       final Iterable<ComparisonSide> sides) {
        List<String> ids = new ArrayList<>();
        Iterable<LightweightNode> snippets = getSrcSnippets(difference, sides);
        for (LightweightNode node : snippets) {
            ids.add(node.getCrossComparisonID());
        }
        // Sorting makes the key independent of side order; a null id among two or more ids makes
        // the String ordering throw NullPointerException.
        Collections.sort(ids);
        return generateHashCode(ids);
    }
    
    private static <T extends Difference<LightweightNode>> Iterable<LightweightNode> getSrcSnippets(
                                                                               final T difference,
                                                                               final Iterable<ComparisonSide> sides) {
        // Maps each side, in order, to the difference's snippet on that side.
        return ListTransformer.transform(sides,
                new SafeTransformer<ComparisonSide, LightweightNode>() {
                    @Override
                    public LightweightNode transform(ComparisonSide side) {
                        return difference.getSnippet(side);
                    }
                });
    }

    /**
     * Starts at 17 and, for each id, multiplies by 37 and adds the id's hash, a null id adding
     * nothing; with no ids the result is 17.
     */
    private static Integer generateHashCode(final Iterable<String> ids) {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 37);
        for (String id : ids) {
            hashCodeBuilder.append(id);
        }
        return hashCodeBuilder.toHashCode();
    }
}
