/*
 * Gives the aligned tree report its display for two-way comparisons of LightweightNode items. Node
 * labels and icons come from a NodeTransformer held by the plugin. Cross-comparison IDs are read
 * over the two choice sides.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.aligned;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.gui.hierarchical.TextandIcon;
import com.mathworks.comparisons.gui.hierarchical.plugin.TreeUIPlugin;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeDifferenceUtils;

import org.apache.commons.collections15.Transformer;

/**
 * A {@link TreeUIPlugin} for 2 {@link LightweightNode}s.
 * @param <T> The type of {@link Difference} being displayed.
 */
public class TwoLightweightNodeTreeUIPlugin<T extends Difference<LightweightNode> & Mergeable<LightweightNode>> implements TreeUIPlugin<LightweightNode, T> {

    /**
     * Created once with the plugin and reused for every node the tree asks about.
     */
    private final Transformer<LightweightNode, TextandIcon> fSnippetTextAndIcon = new LightweightNodeDisplay.NodeTransformer();

    @Override
    public TextandIcon getTextAndIcon(final LightweightNode node) {
        return fSnippetTextAndIcon.transform(node);
    }

    public Integer getCrossComparisonID(final T difference) {
        // TWO_CHOICE_SIDES limits the ID lookup to the two compared sides.
        return LightweightNodeDifferenceUtils.getCrossComparisonID(difference, SideUtil.TWO_CHOICE_SIDES);
    }
}
