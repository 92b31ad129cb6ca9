package com.mathworks.hg.peer;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a figure's uitree: it holds the engine's object for the node (its value) and shows
 * its name.
 */
public class UITreeNode extends DefaultMutableTreeNode {
    private final String fName;

    public UITreeNode(Object value, String name) {
        super(value);
        fName = name;
    }

    /** The engine's object that this node stands for. */
    public Object getValue() {
        return getUserObject();
    }

    public String toString() {
        return fName;
    }
}
