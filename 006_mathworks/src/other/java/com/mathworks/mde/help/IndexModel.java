/*
 * Adapts a tree of IndexNode objects to a two-column tree table whose column names and classes
 * come from parallel arrays. Child queries go straight to the node's own tree methods, column 0
 * yields the node itself, and column 1 yields its product name or an empty string.
 */
package com.mathworks.mde.help;

import com.mathworks.mwswing.AbstractTreeTableModel;
import com.mathworks.mwswing.TreeTableModel;

/**
 *  <code>TreeModel</code> extension encapsulating the view of an index list.
 */
class IndexModel extends AbstractTreeTableModel implements TreeTableModel
{
    protected String[] cNames = { HelpUtils.getLocalizedString("index.name_header"),
                                  HelpUtils.getLocalizedString("index.product_header")};
    /**
     * Must stay parallel to cNames; the TreeTableModel entry marks column 0 as the tree column.
     */
    protected Class[]  cTypes = {TreeTableModel.class, String.class};

    /**
     * Constructor.
     * @param <code>IndexNode</code> representing node from which to display children.
     */
    public IndexModel(IndexNode indexTree)
    {
        super(indexTree);
    }

    public int getChildCount(Object node)
    {
        return ((IndexNode)node).getChildCount();
    }

    public Object getChild(Object node, int index)
    {
        return ((IndexNode)node).getChildAt(index);
    }

    public int getColumnCount()
    {
        return cNames.length;
    }

    public String getColumnName(int column)
    {
        return cNames[column];
    }
    public Class getColumnClass(int column)
    {
        return cTypes[column];
    }

    public Object getValueAt(Object node, int column)
    {
        // Don't let a SecurityException propagate from here;
        // return null instead.
        try
        {
            IndexNode in = (IndexNode)node;
            switch(column)
            {
                case 0:
                    // The node itself is returned, so the tree column shows its toString, which
                    // adds markers such as " [1] [2]" for an item with several targets.
                    return in;
                case 1:
                    if (in.shouldShowProductName())
                    {
                        return in.getProduct();
                    }
                    else
                    {
                        return "";
                    }
            }
        }
        catch (SecurityException re) {}

        // Reached for any column other than 0 or 1, or after a SecurityException.
        return null;
    }
}
