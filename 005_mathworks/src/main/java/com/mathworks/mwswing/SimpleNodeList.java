package com.mathworks.mwswing;

import java.util.ArrayList;

/**
 * The children of a SimpleNode, in document order, read like a DOM NodeList.
 */
public class SimpleNodeList extends ArrayList<SimpleNode> {
    public int getLength() {
        return size();
    }

    public SimpleNode item(int index) {
        return get(index);
    }

    /** The same as item, in the form of a Vector's accessor. */
    public SimpleNode elementAt(int index) {
        return get(index);
    }

    /** The first node of the list, or null when it is empty. */
    public SimpleNode firstElement() {
        return getLength() == 0 ? null : item(0);
    }
}
