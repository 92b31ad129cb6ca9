package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

/**
 * Decorates a lightweight node as highlightable or non-highlightable.
 *
 */
public class HighlightableLightweightNode extends NodeDecorator {

    private volatile boolean fCanHighlight = true; 
    
    public HighlightableLightweightNode(LightweightNode baseNode){
        super(baseNode);
    }

    @Override
    public HighlightableLightweightNode copy() {
        HighlightableLightweightNode copy = new HighlightableLightweightNode(getBaseNode().copy());
        copy.setHighlightable(fCanHighlight);
        return copy;
    }

    public boolean canHighlight() {
        return fCanHighlight;
    }

    /** Sets whether this node can be highlighted.
     * @param allow specifies whether the node can be highlighted
     */
    public void setHighlightable(boolean allow) { fCanHighlight = allow; } 
}
