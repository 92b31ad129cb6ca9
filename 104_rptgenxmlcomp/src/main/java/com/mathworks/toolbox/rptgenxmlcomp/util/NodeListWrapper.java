package com.mathworks.toolbox.rptgenxmlcomp.util;

import java.util.AbstractList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A read-only List view of a DOM NodeList.
 */
public class NodeListWrapper<T extends Node> extends AbstractList<T> {

    private final NodeList fNodeList;

    public NodeListWrapper(final NodeList nodeList) {
        fNodeList = nodeList;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get(final int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        return (T) fNodeList.item(index);
    }

    @Override
    public int size() {
        return fNodeList.getLength();
    }
}
