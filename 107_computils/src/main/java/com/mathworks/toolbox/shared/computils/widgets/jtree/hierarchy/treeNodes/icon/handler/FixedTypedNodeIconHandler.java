/*
 * Gives one icon, set at construction, to every node whose runtime class is exactly the given
 * type. The matching comes from TypedNodeIconHandler, and this class only supplies the icon.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.icon.handler;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import javax.swing.Icon;

public class FixedTypedNodeIconHandler<T extends HierarchicalNode<? extends Unique, ? extends Exception>>
        extends TypedNodeIconHandler<T>
{
    private final Icon fIcon;

    public FixedTypedNodeIconHandler(Class<T> type, Icon icon) {
        super(type);
        fIcon = icon;
    }

    @Override
    public Icon transform(T hier) {
        // The node is ignored, so all matched nodes share this same Icon instance.
        return fIcon;
    }
}
