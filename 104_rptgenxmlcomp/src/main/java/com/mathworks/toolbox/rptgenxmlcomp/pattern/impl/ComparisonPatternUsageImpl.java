/*
 * Scores a pair of nodes with the pattern's node type for the first node, but only when the two
 * nodes pass compareTypeID. Otherwise the score is 0 and the threshold test fails.
 * Validate.notNull rejects null arguments with IllegalArgumentException.
 */
package com.mathworks.toolbox.rptgenxmlcomp.pattern.impl;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonNodeType;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonPattern;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonPatternUsage;

import org.apache.commons.lang.Validate;

public class ComparisonPatternUsageImpl implements ComparisonPatternUsage {

    private final ComparisonPattern fComparisonPattern;

    public ComparisonPatternUsageImpl(ComparisonPattern pattern){
        Validate.notNull(pattern);
        fComparisonPattern = pattern;
    }


    @Override
    public double score(ComparisonNode nodeX, ComparisonNode nodeY) {
        Validate.notNull(nodeX);
        Validate.notNull(nodeY);
        if(nodeX.compareTypeID(nodeY)){
            // After compareTypeID succeeds, the type is looked up from nodeX alone.
            return fComparisonPattern.getComparisonNodeType(nodeX).score(nodeX, nodeY);
        }
        return 0;  //Nodes of different types cannot match.
    }

    @Override
    public boolean scoreToThreshold(ComparisonNode nodeX, ComparisonNode nodeY) {
        Validate.notNull(nodeX);
        Validate.notNull(nodeY);
        if(nodeX.compareTypeID(nodeY)) {
            ComparisonNodeType type = fComparisonPattern.getComparisonNodeType(nodeX);
            // A score exactly equal to the threshold counts as a match.
            return type.score(nodeX,nodeY) >= type.getThreshold();
        }
        return false; //Nodes of different types cannot match.
    }
}
