/*
 * Scores two comparison nodes by passing their text content to the item's compare function and
 * adding that score times the weight, out of the weight itself, to the CountPair; removeFromCache
 * does nothing.
 */
package com.mathworks.toolbox.rptgenxmlcomp.pattern.impl;

import com.mathworks.toolbox.rptgenxmlcomp.algorithms.scoring.CountPair;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

/**
 * a class that scores two nodes by comparing their text content
 */
public class Text extends MatchItemImpl<String>
{
    public Text(final double weight) {
        super(weight);
    }

    @Override public void score(final ComparisonNode left,
                                final ComparisonNode right,
                                final CountPair pair) {
        pair.add(getCompareFunction().score(left.getTextContent(), right.getTextContent()) * getWeight(), getWeight());
    }

    @Override public void removeFromCache(final ComparisonNode left, final ComparisonNode right) {
    }
}
