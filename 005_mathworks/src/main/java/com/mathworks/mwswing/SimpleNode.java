package com.mathworks.mwswing;

/**
 * A node of the light-weight, read-only XML tree that SimpleDOMParser builds.
 */
public class SimpleNode {
    private SimpleNode fParent;
    private final SimpleNodeList fChildren = new SimpleNodeList();

    void addChildNode(SimpleNode child) {
        child.fParent = this;
        fChildren.add(child);
    }

    public SimpleNode getParentNode() {
        return fParent;
    }

    public SimpleNodeList getChildNodes() {
        return fChildren;
    }

    public SimpleNode getFirstChild() {
        return fChildren.isEmpty() ? null : fChildren.get(0);
    }

    public boolean hasChildNodes() {
        return !fChildren.isEmpty();
    }

    public String getNodeName() {
        return null;
    }

    public String getNodeValue() {
        return null;
    }
}
