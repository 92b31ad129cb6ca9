package com.mathworks.toolbox.rptgenxmlcomp.gui.node;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

/**
 * Interface for painting nodes of a particular type. A NodePainter may not be able to
 * paint all nodes that it encounters, but it can paint nodes of a particular type.
 */
public interface NodePainter<T extends Difference<LightweightNode>> {
    /**
     * Checks to see if this NodePainter can paint the indicated node.
     *
     * @param node the node to check
     * @return true if this NodePainter can paint the indicated node;
     *         false if it cannot
     */
    boolean canPaintNode(LightweightNode node);

    /**
     * Gets the colour for the node within the given difference. MergeAwareNodePainter fills the
     * whole paint area with this colour and falls back to its delegate's value when the node is
     * not merged.
     */
    Color getNodeColor(LightweightNode node, T nodeDiff);

    /**
     * Paints the node.
     *
     * @param g the graphics context in which to paint
     * @param paintArea a rectangle that contains the entire area to paint
     * @param node the node to paint
     */
    void paintNode(Graphics2D g, Rectangle paintArea, LightweightNode node, T nodeDiff);

    /**
     * Gets the icon to show for the node.
     *
     * @param node the node to get the icon for
     * @param nodeDiff the difference the node belongs to
     * @return the icon for the node
     */
    ImageIcon getNodeImage(LightweightNode node, T nodeDiff);

    /**
     * Retrieves the color that should be used to represent the specified node difference. Can return {@code null} if
     * the difference is not one that is part of a parameter difference.
     *
     * @param referenceDifference a reference to the node or parameter difference
     * @param parameterName       the parameter name to look for in the source/target versions of each snippet
     *
     * @return a {@code Color} to use if a difference is detected, {@code null} otherwise
     */
    Color getParameterColor(T referenceDifference, String parameterName);
}
