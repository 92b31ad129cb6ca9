/*
 * Wraps a node so that getValue returns the string given at construction instead of the wrapped
 * node's value, and keeps that node as the base node.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

public class FixedValueLightweightNode extends NodeDecorator
{

    private final String fValue;

    public FixedValueLightweightNode(final LightweightNode node, final String value)
    {
        super(node);
        fValue = value;
    }

    @Override
    public String getValue()
    {
        return fValue;
    }

    @Override
    public NodeDecorator copy()
    {
        // The copy wraps the base node's own copy and keeps the same fixed value.
        return new FixedValueLightweightNode(getBaseNode().copy(), fValue);
    }

}
