/*
 * Node of the in-memory metadata tree: holds optional metadata, the path element naming it, and
 * its children keyed by each child's path element.
 */
package com.mathworks.toolbox.slproject.project.metadata.memory;

import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.PathElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class InMemoryTreeNode {
    /**
     * Volatile so a change made by one thread is visible to others without a lock; the children
     * map has no such guarantee.
     */
    private volatile MetadataNode fNode;
    private volatile PathElement fPathElement;
    private Map<PathElement, InMemoryTreeNode> fChildren;

    public InMemoryTreeNode(final MetadataNode node, final PathElement pathElement) {
        fNode = node;
        fPathElement = pathElement;
        fChildren = new HashMap<PathElement, InMemoryTreeNode>();
    }

    /**
     * Changes only this node's own element, not the key under which a parent stores it, so callers
     * must remove the node from its parent before calling this and add it back afterwards.
     */
    public void set(PathElement pathElement) {
        fPathElement = pathElement;
    }

    public void addChild(InMemoryTreeNode child) {
        // Keyed by the child's element at the time of adding; a second child with an equal element
        // replaces the first.
        fChildren.put(child.fPathElement, child);
    }

    public void removeChild(PathElement pathElement) {
        fChildren.remove(pathElement);
    }

    public PathElement getPathElement() {
        return fPathElement;
    }

    public InMemoryTreeNode getChild(PathElement pathElement) {
        return fChildren.get(pathElement);
    }

    public void setData(MetadataNode newNode) {
        fNode = newNode;
    }

    public MetadataNode getData() {
        return fNode;
    }

    public Collection<InMemoryTreeNode> getChildren() {
        // A copy, so callers can iterate it while the tree changes.
        return new ArrayList<InMemoryTreeNode>(fChildren.values());
    }
}
