/*
 * Supplies the colors and icons for the rows of a two-source node comparison tree and for their
 * parameters. The colors are read from the current color profile when the painter is created: a
 * modified color, a left-only (removed) color and a right-only (added) color, with the tree's
 * default row color for everything else. A node's color depends on whether it is inserted or
 * matched. A parameter's color depends on which sides hold a parameter of that name. paintNode
 * fills the given rectangle with the node color.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.node;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.gui.hierarchical.DiffTreeFactory;
import com.mathworks.comparisons.prefs.ColorProfile;
import com.mathworks.comparisons.util.SerializingColorManager;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.IconifiedLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

public class DefaultNodePainter implements NodePainter<TwoSourceDifference<LightweightNode>>  {

    /**
     * Read once per painter, so later profile changes are not seen by an existing painter.
     */
    private final ColorProfile fColorProfile =
        SerializingColorManager.getInstance().getCurrentProfile();

    private final Color fModifiedColor = fColorProfile.getColor("ModifiedLineColor");
    private final Color fRemovedColor = fColorProfile.getColor("LeftDifferenceColor");
    private final Color fAddedColor = fColorProfile.getColor("RightDifferenceColor");

    @Override
    public boolean canPaintNode(LightweightNode childNode) {
        return true; 
    }

    @Override
    public void paintNode(Graphics2D g2d, Rectangle rect,
                          LightweightNode node,
                          TwoSourceDifference<LightweightNode> difference) {
        g2d.setColor(getNodeColor(node, difference));
        g2d.fillRect(rect.x, rect.y, rect.width, rect.height);
    }

    @Override
    public Color getNodeColor(LightweightNode node, TwoSourceDifference<LightweightNode> difference) {
        Color nodeColor;
        if (LightweightNodeUtils.isInserted(node)) {
            // An inserted node with no right snippet exists only on the left, so it is shown as
            // removed; otherwise it is shown as added.
            nodeColor = (difference.getRightSnippet() == null) ? fRemovedColor : fAddedColor;
        } else if (LightweightNodeUtils.isMatched(node)) {
            nodeColor = fModifiedColor;
        } else {
            nodeColor = DiffTreeFactory.DEFAULT_ROW_COLOR;
        }
        return nodeColor;
    }

    @Override
    public ImageIcon getNodeImage(LightweightNode node, TwoSourceDifference<LightweightNode> difference) {
        // Only nodes decorated with IconifiedLightweightNode get an icon, built from that
        // decorator's image and description; other nodes return null.
        if (NodeDecorator.isDecoratedBy(node, IconifiedLightweightNode.class)) {
            IconifiedLightweightNode n = ((NodeDecorator) node).getDecoratorByClass(IconifiedLightweightNode.class);
            return new ImageIcon(n.getImage(), n.getDescription());
        }
        return null;
    }

    @Override
    public Color getParameterColor(TwoSourceDifference<LightweightNode> difference,
                                   String parameterName) {
        LightweightParameter leftParameter = getParameter(difference.getLeftSnippet(), parameterName);
        LightweightParameter rightParameter = getParameter(difference.getRightSnippet(), parameterName);

        Color color;
        // A parameter present on both sides counts as modified without its values being compared.
        // Left only gives removed, right only gives added, and neither side gives the default
        // color.
        if (areParametersMatched(leftParameter, rightParameter)) {
            color = fModifiedColor;
        } else if (leftParameter == null && rightParameter != null) {
            color = fAddedColor;
        } else if (rightParameter == null && leftParameter != null) {
            color = fRemovedColor;
        } else {
            color = DiffTreeFactory.DEFAULT_ROW_COLOR;
        }
        return color;
    }

    private static boolean areParametersMatched(LightweightParameter leftParameter,
                                                LightweightParameter rightParameter) {
        return leftParameter != null && rightParameter != null;
    }

    /**
     * Linear search by name that returns the first match; a null snippet, or a snippet with no
     * parameter of that name, yields null.
     */
    private static LightweightParameter getParameter(final LightweightNode node, final String parameterName) {
        if (node != null) {
            for (LightweightParameter parameter : node.getAllParameters()) {
                if (parameterName.equals(parameter.getName())) {
                    return parameter;
                }
            }
        }
        return null;
    }
}
