/*
 * Lets a component be given the NodePainter it paints with, typed to the same kind of difference.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.node;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

/**
 * Allows a NodePainter to be set
 */
public interface NodePainterSetable<T extends Difference<LightweightNode>> {

    public void setNodePainter(NodePainter<T> painter);

}
