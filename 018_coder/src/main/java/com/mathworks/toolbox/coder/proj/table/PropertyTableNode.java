/*
 * Holds one row of a property tree: either a group header with a label and no values, or a leaf
 * with one value per value column, plus its children, parent link, depth and expansion flags. Each
 * constructor given a parent appends the new node to that parent's children, so a subtree is built
 * just by creating each node with its parent. Nest level is set at construction and recomputed for
 * a subtree only by replaceChild. The model reads the expansion flags to decide which descendants
 * to insert into or drop from its flat row list.
 */
package com.mathworks.toolbox.coder.proj.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Represents a row within the table model.
 * Each row has a value for each column.
 *
 */
public final class PropertyTableNode<T>
{
    private final String fGroupLabel;
    private final boolean fPrimaryGroupNode;
    private final boolean fFinite;
    private final List<T> fColumnValues;
    private final List<PropertyTableNode<T>> fChildren;

    /**
     * Not final because replaceChild reassigns it on the replacement node.
     */
    private PropertyTableNode<T> fParent;
    private int fNestLevel;

    private boolean fExpanded;
    /**
     * True only when an ancestor's collapse closed this open node, so the model reopens it when
     * that ancestor is expanded again.
     */
    private boolean fExpandOnParentExpand;

    /**
     * Creates a new node that represents a visual group header.
     *
     * @param parent  The parent of the node.
     * @param primaryGroup  If {@code true}, a root-level group is placed at nest level 0
     *                      rather than 1.
     * @param groupLabel  The label placed at the head of the group.
     */
    public PropertyTableNode(final PropertyTableNode<T> parent,
                             final boolean primaryGroup,
                             final String groupLabel)
    {
        fParent = parent;
        fNestLevel = calculateNestLevel(parent, primaryGroup);
        fPrimaryGroupNode = primaryGroup;
        fGroupLabel = groupLabel;
        // The empty value list is what makes isLeaf false for group headers.
        fColumnValues = new ArrayList<T>(0);
        fFinite = false;
        fChildren = new ArrayList<PropertyTableNode<T>>();

        if (parent != null) {
            parent.addChild(this);
        }
    }

    public PropertyTableNode(final PropertyTableNode<T> parent,
                             final boolean finite,
                             final List<T> values)
    {
        fParent = parent;
        fFinite = finite;
        fNestLevel = calculateNestLevel(parent, false);
        fColumnValues = new ArrayList<T>(values);
        fChildren = new ArrayList<PropertyTableNode<T>>();
        fGroupLabel = null;
        fPrimaryGroupNode = false;

        if (parent != null) {
            parent.addChild(this);
        }
    }

    /**
     * Copies the template's values, label, depth and flags but not its children or expansion
     * state; the model's search filter builds pruned copies this way. Depth comes from the
     * template, not from the new parent.
     */
    public PropertyTableNode(final PropertyTableNode<T> parent,
                             final PropertyTableNode<T> template)
    {
        fParent = parent;
        fNestLevel = template.getNestLevel();
        fGroupLabel = template.getGroupLabel();
        fPrimaryGroupNode = template.isPrimaryGroupNode();
        fFinite = template.isFinite();
        fColumnValues = new ArrayList<T>(template.getColumnValues());
        fChildren = new ArrayList<PropertyTableNode<T>>();

        if (parent != null) {
            parent.addChild(this);
        }
    }

    public int getNestLevel()
    {
        return fNestLevel;
    }

    public String getGroupLabel()
    {
        return fGroupLabel;
    }

    public boolean isPrimaryGroupNode()
    {
        return fPrimaryGroupNode;
    }

    public boolean hasMatchingText(final PropertyTableSearchPredicate<T> finder,
                                   final String searchText)
    {
        for (T value : fColumnValues) {
            if (finder.accept(value, searchText)) {
                return true;
            }
        }

        return false;
    }

    private void addChild(final PropertyTableNode<T> child)
    {
        fChildren.add(child);
    }

    public void replaceChild(final PropertyTableNode<T> existing,
                             final PropertyTableNode<T> replacement)
    {
        // The existing node must be a direct child: otherwise indexOf gives -1 and set throws. The
        // replacement's whole subtree then gets its nest levels recomputed from this node.
        final int index = fChildren.indexOf(existing);
        fChildren.set(index, replacement);

        replacement.fParent = this;
        adjustNestLevel(replacement, this, false);
    }

    public void removeChild(final PropertyTableNode<T> child)
    {
        fChildren.remove(child);
    }

    public PropertyTableNode<T> getParent()
    {
        return fParent;
    }

    public PropertyTableNode<T> getRoot()
    {
        PropertyTableNode<T> parent = this;
        while (parent.getParent() != null) {
            parent = parent.getParent();
        }

        return parent;
    }

    /**
     * Walks up the parent chain, so this is true for any descendant, not only direct children. A
     * node is never its own child, and a null argument yields false because the loop stops before
     * comparing a null parent.
     */
    public boolean isChildOf(final PropertyTableNode<T> node)
    {
        boolean childOf = false;
        PropertyTableNode<T> parent = this;
        while (parent.getParent() != null) {
            if (parent.getParent() == node) {
                childOf = true;
                break;
            }

            parent = parent.getParent();
        }

        return childOf;
    }

    /**
     * Leaf means having column values, not lacking children; a value node that has children still
     * counts as a leaf.
     */
    public boolean isLeaf()
    {
        return !fColumnValues.isEmpty();
    }

    public List<T> getColumnValues()
    {
        return new ArrayList<T>(fColumnValues);
    }

    public boolean isFinite()
    {
        return fFinite;
    }

    /**
     * Clamps at both ends. With three values: column 0 and column 1 give index 0, column 2 gives
     * index 1, and column 9 gives index 2. A single-value node returns that value for every
     * column.
     */
    public T getValue(final int column)
    {
        if (fColumnValues.isEmpty()) {
            return null;
        }

        // There is one column for the name, so column 1 corresponds to value 0.
        return fColumnValues.get(Math.min(fColumnValues.size() - 1, Math.max(0, column - 1)));
    }

    public boolean isExpanded()
    {
        return fExpanded;
    }

    public void setExpanded(final boolean expanded,
                            final boolean propagate)
    {
        // Example: when an open child is collapsed during its ancestor's collapse (propagate
        // false), the flag becomes true; a later direct expand or collapse clears it.
        fExpandOnParentExpand = !propagate && fExpanded && !expanded;
        fExpanded = expanded;
    }

    public boolean isExpandedOnParentExpand()
    {
        return fExpandOnParentExpand;
    }

    public List<PropertyTableNode<T>> getChildren()
    {
        // Read-only view, so the structure changes only through addChild, removeChild,
        // replaceChild, setChildren and addBelow.
        return Collections.unmodifiableList(fChildren);
    }

    /**
     * Replaces the list contents without touching the new children's parent links or nest levels;
     * the model's sort hands back the same nodes in a new order.
     */
    public void setChildren(final List<PropertyTableNode<T>> children)
    {
        fChildren.clear();
        fChildren.addAll(children);
    }

    public PropertyTableNode<T> addBelow(final PropertyTableNode<T> node,
                                         final T value)
    {
        final PropertyTableNode<T> newNode = new PropertyTableNode<T>(this, false, Arrays.asList(value));
        // The constructor has already appended newNode at the end, so it is moved to the slot
        // right after node. If node is not a child, indexOf gives -1 and the new node goes first.
        fChildren.remove(newNode);
        fChildren.add(fChildren.indexOf(node) + 1, newNode);
        return newNode;
    }

    /**
     * Counts every descendant but not this node: two children with one child each give 4.
     */
    public int getRecursiveChildrenCount()
    {
        int total = fChildren.size();
        for (PropertyTableNode<T> child : fChildren) {
            total += child.getRecursiveChildrenCount();
        }

        return total;
    }

    /**
     * Root group headers sit at level 0 and other root nodes at 1, so a root value row lines up
     * with a root group's children; a node with a parent is one level deeper.
     */
    private static <T> int calculateNestLevel(final PropertyTableNode<T> parent,
                                              final boolean asGroupHeader)
    {
        if (parent == null) {
            return asGroupHeader ? 0 : 1;
        } else {
            return parent.getNestLevel() + 1;
        }
    }

    /**
     * Updates the nest levels of the given {@code node}.
     *
     * @param node  The node in need of nest level adjustment.
     * @param parent  The parent of the given node.
     * @param group  {@code true} iff the node represents a group.
     */
    private static <T> void adjustNestLevel(final PropertyTableNode<T> node,
                                            final PropertyTableNode<T> parent,
                                            final boolean group)
    {
        node.fNestLevel = calculateNestLevel(parent, group);
        for (PropertyTableNode<T> child : node.getChildren()) {
            // Descendants are always recomputed as non-group nodes under their parents.
            adjustNestLevel(child, node, false);
        }
    }
}
