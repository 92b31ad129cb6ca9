/*
 * Three-way difference for one parameter, carrying base, theirs and mine snippets plus the three
 * pairwise change flags. It is linked to the three-way difference of the node that owns the
 * parameter. Sources are resolved through that node difference rather than stored here.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.three.BaseThreeSourceDifference;
import com.mathworks.comparisons.difference.three.ThreeSourceDifference;
import com.mathworks.comparisons.difference.three.ThreeWaySourceChoice;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import org.apache.commons.lang.Validate;

public class ThreeParameterDifference extends BaseThreeSourceDifference<LightweightParameter> implements
        ThreeSourceParameterDifference {

    private final ThreeSourceDifference<LightweightNode> fNodeDifference;

    public ThreeParameterDifference(ThreeSourceDifference<LightweightNode> nodeDifference,
                                    LightweightParameter baseSide, LightweightParameter theirsSide, LightweightParameter mineSide,
                                    boolean baseTheirsChanged, boolean baseMineChanged, boolean theirsMineChanged) {
        super(baseSide, theirsSide, mineSide, baseTheirsChanged, baseMineChanged, theirsMineChanged);
        fNodeDifference = nodeDifference;
    }

    /**
     * Validate.notNull throws IllegalArgumentException for a null side. A side has a source only
     * if the parent node exists there; otherwise null is returned without consulting the parent's
     * source.
     */
    public ComparisonSource getSource(final ComparisonSide choice) {
        Validate.notNull(choice);
        if (fNodeDifference.getSnippet(choice) == null) {
            return null;
        }
        return fNodeDifference.getSource(choice);
    }

    @Override
    public ThreeSourceDifference<LightweightNode> getParent() {
        return fNodeDifference;
    }

    /**
     * Rebuilds with the same parent, snippets and flags; the parent node difference is shared, not
     * copied.
     */
    @Override
    public Difference<LightweightParameter> copy() {
        return new ThreeParameterDifference(fNodeDifference, getSnippet(ThreeWaySourceChoice.BASE), getSnippet(ThreeWaySourceChoice.THEIRS),
                getSnippet(ThreeWaySourceChoice.MINE), isBaseTheirsChanged(), isBaseMineChanged(), isTheirsMineChanged());
    }

}
