/*
 * Adds merge awareness to a node customization by wrapping whatever the parent decoration returns
 * in a MergeAwareLightweightNode.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.AbstractNodeCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.MergeAwareLightweightNode;

public abstract class MergeableNodeCustomization extends AbstractNodeCustomization {
    
    @Override
    public LightweightNode decorate(LightweightNode node) {
        // The parent decoration runs first, so the merge-aware wrapper is always the outermost
        // layer.
        LightweightNode decoratedNode = super.decorate(node);
        return new MergeAwareLightweightNode(decoratedNode);
    }

}
