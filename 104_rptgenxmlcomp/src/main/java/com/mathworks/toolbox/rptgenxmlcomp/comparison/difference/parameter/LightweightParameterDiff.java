package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.two.BaseTwoWayDifference;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.Map;

/**
 * Represents the difference between two instances of the same logical parameter appearing within the children of the two files
 * supplied to an XML comparison. For example, if file A contains a child node <childNode> which has a parameter of name "foo" and
 * value "bar" while file B has the same child node name with the same parameter name but with the value "baz", this will be a
 * difference category produced.
 */

public class LightweightParameterDiff extends BaseTwoWayDifference<LightweightParameter> implements HasParent<TwoSourceDifference<LightweightNode>> {

    /**
     * The node-level difference that owns this parameter; copy() passes the same reference on.
     */
    private final TwoSourceDifference<LightweightNode> fParentNodeDifference;
    /**
     * Fixed at construction and returned by hasIntrinsicChanges whatever sides are asked about.
     */
    private final boolean fHasIntrinsicChanges;

    public LightweightParameterDiff(TwoSourceDifference<LightweightNode> nodeDifference,
                                    ComparisonSource leftSource,
                                    ComparisonSource rightSource,
                                    Map<Side, LightweightParameter> snippets, boolean hasIntrinsicChanges) {
        super(leftSource, rightSource, snippets);
        fParentNodeDifference = nodeDifference;
        fHasIntrinsicChanges = hasIntrinsicChanges;
    }

    /**
     * The left name wins. The right name is used when the parameter exists only on the right, and
     * null is returned when neither side has it.
     */
    public String getParameterName() {
        final LightweightParameter leftParameter = getLeftSnippet();
        if (leftParameter != null) {
            return leftParameter.getName();
        } else {
            final LightweightParameter rightParameter = getRightSnippet();
            if (rightParameter != null) {
                return rightParameter.getName();
            } else {
                return null;
            }
        }
    }

    public TwoSourceDifference<LightweightNode> getParent() {
        return fParentNodeDifference;
    }

    @Override
    public LightweightParameterDiff copy() {
        // The copy keeps the same parent node difference, both sources, the snippet map from
        // getSnippetMap() and the intrinsic-change flag.
        return new LightweightParameterDiff(fParentNodeDifference, getSource(Side.LEFT), getSource(Side.RIGHT), getSnippetMap(),
                fHasIntrinsicChanges);
    }

    /**
     * Both side arguments are ignored; the answer is always the flag given to the constructor.
     */
    public boolean hasIntrinsicChanges(ComparisonSide leftSide, ComparisonSide rightSide) {
        return fHasIntrinsicChanges;
    }
}
