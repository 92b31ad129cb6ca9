/*
 * Tree node that delegates its text, label, product and display flag to the wrapped IndexItem;
 * getUserObject returns that item, which insertChild relies on when casting.
 */
package com.mathworks.mde.help;

import javax.swing.tree.DefaultMutableTreeNode;

class IndexNode extends DefaultMutableTreeNode
{
    private IndexItem fItem;

    public IndexNode(IndexItem item)
    {
        fItem = item;
    }

    public String toString()
    {
        return fItem.toString();
    }

    public String getLabel()
    {
        return fItem.getLabel();
    }

    public String getProduct()
    {
        return fItem.getProductName();
    }

    public boolean shouldShowProductName()
    {
        return fItem.shouldShowProductName();
    }

    public Object getUserObject()
    {
        return fItem;
    }
}
