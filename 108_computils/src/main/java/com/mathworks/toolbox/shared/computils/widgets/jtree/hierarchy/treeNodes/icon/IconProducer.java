package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.icon;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.util.Converter;

import javax.swing.Icon;

/**
 * Determines the icon for a {@link HierarchicalNode}.
 *
 * A Converter is used since it may return <tt>null</tt>.
 *
 */
public interface IconProducer extends Converter<HierarchicalNode<? extends Unique, ? extends Exception>, Icon>
{
}
