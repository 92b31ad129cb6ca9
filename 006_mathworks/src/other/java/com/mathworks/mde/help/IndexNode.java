package com.mathworks.mde.help;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Class specializing <code>DefaultMutableTreeNode</code> for
 * containing information associated with the index list model.
 */
class IndexNode extends DefaultMutableTreeNode
{
    private IndexItem fItem;
    /**
     * The child index assigned by insertChild when the node was added. It is not updated when
     * siblings are later inserted before it.
     */
    private int fPosition;

    /**
     * Constructor.
     * @param <code>item</code> representing the item contained by
     * of the node.
     */
    public IndexNode(IndexItem item)
    {
        fItem = item;
    }

    /**
     * Retrieve the string representation of the node that is displayed
     * to the user in the GUI list.
     * @return <code>String</code> representing the index list node.
     */
    public String toString()
    {
        // Includes the numbered target markers produced by IndexItem.toString.
        return fItem.toString();
    }

    /**
     * Retrieve the label of the underlying item that is contained
     * by the node.
     * @return <code>String</code> representing the index label.
     */
    public String getLabel()
    {
        return fItem.getLabel();
    }

    /**
     * Retrieve the product string for the node that is displayed
     * to the user in the GUI list.
     * @return <code>String</code> representing the index list node.
     */
    public String getProduct()
    {
        return fItem.getProductName();
    }

    /**
     * Retrieve the whether or not the product string for the node should
     * be displayed to the user in the GUI list.
     * @return <code>boolean</code> indicating whether or not product should be displayed.
     */
    public boolean shouldShowProductName()
    {
        return fItem.shouldShowProductName();
    }

    /**
     * Retrieve the <code>IndexItem</code> associated with this index node.
     * @return <code>IndexItem</code> representing the index item.
     */
    public Object getUserObject()
    {
        // The superclass user object is never set. This always returns fItem, whatever is passed
        // to setUserObject.
        return fItem;
    }

    /**
     * Set the position of the list. (Used for determining location
     * for inserting item in list.)
     * @param int <code>position</code> representing position.
     *
     */
    void setPosition(int position)
    {
        fPosition = position;
    }

    /**
     * Access index list position. (Used for determining location
     * for inserting item in list.)
     * @return <code>int</code> representing position.
     *
     */
    int getPosition()
    {
        return fPosition;
    }

}
