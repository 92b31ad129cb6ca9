package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.Comparator;

/**
 * Representation of a comparator that takes two {@link Difference} objects and their {@link LightweightNode}'s
 * tag names and determines which difference comes "before" the other.
 */

public class NodeDifferenceTagNameComparator<T extends Difference<LightweightNode>> implements Comparator<T> {
    /**
     * Takes two {@link Difference} objects and determines which comes first based on their
     * LightweightNode's tag names. (They are compared as if they were strings.)
     *
     * @param diff1 First difference to be compared.
     * @param diff2 Second difference to be compared.
     * @return -1, 0, and 1 based on whether the first parameter is less than, equal to, or greater than
     *         the second parameter.
     */
    public int compare(T diff1, T diff2) {
        int comp = getCompareString(diff1).compareTo(getCompareString(diff2));
        // Reduces String.compareTo's signed distance to exactly -1, 0 or 1.
        return comp == 0 ? 0 : (comp < 0 ? -1 : 1);
    }

    private String getCompareString(T diff) {
        // Only the first snippet in the collection's iteration order is used. Differences with no
        // snippets compare as an empty tag name and sort ahead of any difference with a non-empty
        // one.
        return diff.getSnippets().isEmpty() ? "" : diff.getSnippets().iterator().next().getTagName();
    }
}
