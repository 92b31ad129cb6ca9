/*
 * Attaches a node-type string to a node and leaves all delegated behaviour unchanged. Callers read
 * it back through getNodeType, and copies carry the same type.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

/**
 * A {@link NodeDecorator} that attaches a node type to a node.
 *
 */
public class NodeTypeLightweightNode extends NodeDecorator {

    private final String fNodeType;

    public NodeTypeLightweightNode(LightweightNode baseNode, String nodeType) {
        super(baseNode);
        fNodeType = nodeType;
    }

    @Override
    public NodeTypeLightweightNode copy() {
        return new NodeTypeLightweightNode(getBaseNode().copy(), fNodeType);
    }

    public String getNodeType() {
        return fNodeType;
    }
}
