package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.three.BaseThreeSourceDifference;
import com.mathworks.comparisons.difference.three.ThreeWaySourceChoice;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

/**
 * Specialization of {@link com.mathworks.comparisons.difference.three.ThreeWayMergeDifference}s, whose snippets are of
 * type {@link LightweightNode}s.
 */
public class ThreeNodeDifference extends BaseThreeSourceDifference<LightweightNode> {
    /**
     * Sources are held here because the base class receives only snippets and change flags.
     */
    private final ComparisonSource fBaseSource;
    private final ComparisonSource fTheirsSource;
    private final ComparisonSource fMineSource;

    /**
     * Constructor that specializes in LightweightNodes and Sources.
     *
     * @param baseSnippet        Snippet with cause the difference; can be null.
     * @param theirsSnippet      Snippet with cause the difference; can be null.
     * @param mineSnippet        Snippet with cause the difference; can be null.
     * @param theirsBaseChanged  True if and only if the base and theirs snippets have changes.
     * @param mineBaseChanged    True if and only if the base and mine snippets have changes.
     * @param mineTheirsChanged  True if and only if the mine and theirs snippets have changes.
     * @param baseSource         Source represented by the base snippet.
     * @param theirsSource       Source represented by the theirs snippet.
     * @param mineSource         Source represented by the mine snippet.
     */
    public ThreeNodeDifference(LightweightNode baseSnippet, LightweightNode theirsSnippet, LightweightNode mineSnippet,
                               boolean theirsBaseChanged, boolean mineBaseChanged, boolean mineTheirsChanged,
                               ComparisonSource baseSource, ComparisonSource theirsSource, ComparisonSource mineSource) {
        // The three flags go to the base class in constructor order: theirs-base, mine-base,
        // mine-theirs.
        super(baseSnippet, theirsSnippet, mineSnippet, theirsBaseChanged, mineBaseChanged, mineTheirsChanged);
        fBaseSource = baseSource;
        fTheirsSource = theirsSource;
        fMineSource = mineSource;
    }

    /**
     * SideUtil maps the side onto base, theirs or mine. Any other choice returns null.
     */
    public ComparisonSource getSource(ComparisonSide side) {
        switch (SideUtil.getSrcChoice(side)) {
            case BASE:
                return fBaseSource;
            case THEIRS:
                return fTheirsSource;
            case MINE:
                return fMineSource;
            default:
                return null;
        }
    }

    /**
     * Copies snippet references, change flags and sources as they are, so nodes are shared with
     * the original. The getters name the flags in a different order (isBaseTheirsChanged for
     * theirsBaseChanged, and so on) but line up with the constructor's positions.
     */
    public ThreeNodeDifference copy() {
        return new ThreeNodeDifference(
                getSnippet(ThreeWaySourceChoice.BASE),
                getSnippet(ThreeWaySourceChoice.THEIRS),
                getSnippet(ThreeWaySourceChoice.MINE),
                isBaseTheirsChanged(), isBaseMineChanged(), isTheirsMineChanged(),
                fBaseSource, fTheirsSource, fMineSource);
    }
}
