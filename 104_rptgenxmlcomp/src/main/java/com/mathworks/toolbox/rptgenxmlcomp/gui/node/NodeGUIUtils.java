/*
 * Chooses which parameters a GUI should list for a node. It returns the user-visible subset when
 * the node is decorated by UserVisibleParameterNodeDecorator, and all of its parameters otherwise.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.node;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.UserVisibleParameterNodeDecorator;

import java.util.ArrayList;
import java.util.Collection;

public class NodeGUIUtils {
    private NodeGUIUtils() {}

    public static Collection<LightweightParameter> getVisibleParameters(LightweightNode node) {
        // A null node gives a new empty list rather than null, so callers can iterate without a
        // check.
        if (node == null)
            return new ArrayList<LightweightParameter>();
        return NodeDecorator.isDecoratedBy(node, UserVisibleParameterNodeDecorator.class) ?
                NodeDecorator.getDecoratedNode(node, UserVisibleParameterNodeDecorator.class).getUserVisibleParameters() :
                node.getAllParameters();
    }
}
