/*
 * Shared base for tree menu items whose nodes hold categories. It fixes the value type to Category
 * and gives subclasses a helper that casts a node's contents to Category.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;

/**
 * Abstract base class for {@link HierarchicalNodeMenuItem}s working on {@link Category}s
 */
public abstract class CategoryInstanceMenuItem implements
    HierarchicalNodeMenuItem<Category, ProjectException> {

    @Override
    public Class<Category> getValueType() {
        return Category.class;
    }

    protected static Category getCategory(HierarchicalNode<?, ProjectException> node) {
        // Unchecked cast: a node whose contents are not a Category makes this throw
        // ClassCastException.
        return (Category) node.getContents();
    }
}
