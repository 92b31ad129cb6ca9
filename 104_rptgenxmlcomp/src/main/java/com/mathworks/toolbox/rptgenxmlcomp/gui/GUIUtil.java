/*
 * Builds a Swing icon for a node from its IconifiedLightweightNode decorator, pairing the image
 * with the decorator's description. Nodes without that decorator get null, so callers must handle
 * a missing icon.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.IconifiedLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;

import javax.swing.ImageIcon;

public class GUIUtil {

    /** Non-constructible. */
    private GUIUtil() {
    }

    public static ImageIcon getNodeImage(LightweightNode node) {
        if (NodeDecorator.isDecoratedBy(node, IconifiedLightweightNode.class)) {
            IconifiedLightweightNode decoratorByClass = ((NodeDecorator) node).getDecoratorByClass(IconifiedLightweightNode.class);
            return new ImageIcon(decoratorByClass.getImage(), decoratorByClass.getDescription());
        }

        return null;
    }
}
