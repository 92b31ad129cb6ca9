/*
 * Adapts a comparison tree node into the text-and-icon form that the hierarchical comparison view
 * displays. A Transformer wraps each node on demand. The icon is looked up through GUIUtil on
 * every call instead of being stored, so it always reflects the node's current image.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.aligned;

import com.mathworks.comparisons.gui.hierarchical.TextandIcon;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.GUIUtil;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.collections15.Transformer;

public class LightweightNodeDisplay implements TextandIcon {
    private final LightweightNode fLightweightNode;

    public LightweightNodeDisplay(LightweightNode lightweightNode) {
        fLightweightNode = lightweightNode;
    }

    public String getIconDescription() {
        final ImageIcon icon = GUIUtil.getNodeImage(fLightweightNode);
        // When GUIUtil finds no image, the description falls back to an empty string, so callers
        // never get null from this method.
        return icon != null ? icon.getDescription() : "";
    }

    public Icon getIcon() {
        return GUIUtil.getNodeImage(fLightweightNode);
    }

    public String getText() {
        // A null node gives empty text rather than a NullPointerException.
        return fLightweightNode == null ? "" : fLightweightNode.getDisplayString();
    }

    public static class NodeTransformer implements Transformer<LightweightNode, TextandIcon> {
        @Override
        public TextandIcon transform(LightweightNode lightweightNode) {
            // Each call builds a fresh wrapper around the node, and no wrappers are cached.
            return new LightweightNodeDisplay(lightweightNode);
        }
    }
}
