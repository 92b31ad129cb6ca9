/*
 * Wraps a lightweight node without adding any behaviour, so every call falls through to
 * NodeDecorator's delegation to the base node.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

/**
 * A simple decorator that does not decorate.
 */
public class DefaultNodeDecorator extends NodeDecorator {
    
    public DefaultNodeDecorator(LightweightNode baseNode) {
        super(baseNode);
    }

    @Override
    public DefaultNodeDecorator copy() {
        // The copy wraps a fresh copy of the base node.
        return new DefaultNodeDecorator(getBaseNode().copy());
    }
}
