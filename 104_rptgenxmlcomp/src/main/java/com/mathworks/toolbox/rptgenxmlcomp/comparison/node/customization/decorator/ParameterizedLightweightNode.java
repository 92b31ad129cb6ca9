/*
 * Marks a node so that a ParameterizationAwareLightweightNode parent treats it as a parameter. Its
 * display string is its name, and its equality is based on the inner node so that it matches other
 * wrappers of the same node.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

/**
 * Decorator on nodes to relegate nodes to be parameters rather than nodes.
 */
public class ParameterizedLightweightNode extends NodeDecorator {

    public ParameterizedLightweightNode(LightweightNode baseNode) {
        super(baseNode);
    }

    @Override
    public ParameterizedLightweightNode copy() {
        return new ParameterizedLightweightNode(getBaseNode().copy());
    }

    @Override
    public String getDisplayString() {
        return getName();
    }

    /**
     * A node argument has any node decorators stripped before its inner node is compared. Any
     * other parameter is unwrapped from parameter decorators and then asked whether it equals this
     * inner node. Anything else, including null, is not equal.
     */
    @Override
    public boolean equals(Object o) {
        if((o != null) && (o instanceof LightweightParameter)) {

            if(o instanceof LightweightNode) {
                LightweightNode node = (LightweightNode)o;

                if(o instanceof NodeDecorator) {
                    node = ((NodeDecorator)o).getInnerNode();
                }

                return getInnerNode().equals(node);
            } else {
                LightweightParameter parameter = (LightweightParameter)o;

                if(o instanceof ParameterDecorator) {
                    parameter = ((ParameterDecorator)o).getInnerParameter();
                }

                return parameter.equals(getInnerNode());
            }
        }

        return false;
    }

    /**
     * Overridden together with equals, but it keeps the NodeDecorator hash.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
