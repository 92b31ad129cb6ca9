/*
 * Converts a hierarchical node to the Swing Icon it is shown with, by way of the Converter
 * contract.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.util.Converter;

import javax.swing.Icon;

public interface IconProducer extends Converter<HierarchicalNode<? extends Unique, ? extends Exception>, Icon>
{

}
